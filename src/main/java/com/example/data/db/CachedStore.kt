package com.example.data.db

/**
 * Equality compares every field, so a changed logo alone makes copies unequal.
 */
data class CachedStore(
    val id: Int,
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
