/*
 * Defines a Room table of store records keyed by store id.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Owner name and email are stored in each store row.
 */
@Entity(tableName = "cached_stores")
data class CachedStore(
    @PrimaryKey val id: Int,
    val ownerId: Int,
    val storeName: String,
    val description: String?,
    val logo: String?,
    val banner: String?,
    val status: String,
    val ownerName: String?,
    val ownerEmail: String?,
    val createdAt: String?
)
