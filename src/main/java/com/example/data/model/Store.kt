/*
 * Immutable store record linked to its owner by owner_id; owner_name, owner_email and created_at
 * are null unless supplied.
 */
package com.example.data.model

data class Store(
    val id: Int,
    val owner_id: Int,
    val store_name: String,
    val description: String?,
    val logo: String?,
    val banner: String?,
    val status: String, // "pending", "active", "suspended"
    val owner_name: String? = null,
    val owner_email: String? = null,
    val created_at: String? = null
)
