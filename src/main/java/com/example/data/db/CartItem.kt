/*
 * Defines a Room table of cart lines.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key is productId, so there is one row per product, and quantity counts its units.
 */
@Entity(tableName = "cart_items")
data class CartItem(
    @PrimaryKey val productId: Int,
    val storeId: Int,
    val title: String,
    val price: Double,
    val quantity: Int,
    val image: String?,
    val storeName: String?
)
