package com.example.data.model

/**
 * role is "user", "vendor" or "admin"; the store fields stay null until a vendor has a store.
 */
data class User(
    val id: Int,
    val fullname: String,
    val email: String,
    val role: String,
    val store_id: Int? = null,
    val store_name: String? = null,
    val store_status: String? = null
)
