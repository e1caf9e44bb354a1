/*
 * Immutable product record tied to its store by store_id; store_name and store_status are null
 * unless supplied.
 */
package com.example.data.model

data class Product(
    val id: Int,
    val store_id: Int,
    val title: String,
    val description: String?,
    val category: String,
    val price: Double,
    val quantity: Int,
    val image: String?,
    val store_name: String? = null,
    val store_status: String? = null
)
