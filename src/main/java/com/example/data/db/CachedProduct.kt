/*
 * One cached product row keyed by id, where storeId ties it to a store and the nullable columns
 * may be absent.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_products")
data class CachedProduct(
    @PrimaryKey val id: Int,
    val storeId: Int,
    val title: String,
    val description: String?,
    val category: String,
    val price: Double,
    val quantity: Int,
    val image: String?,
    val storeName: String?,
    val storeStatus: String?
)
