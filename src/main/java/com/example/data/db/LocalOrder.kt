package com.example.data.db

/**
 * Omitting id gives 0 and status gives "Placed"; every other field is required.
 */
data class LocalOrder(
    val id: Int = 0,
    val userId: Int,
    val customerName: String,
    val customerEmail: String,
    val customerPhone: String,
    val customerAddress: String,
    val storeId: Int,
    val productsText: String,
    val totalAmount: Double,
    val dateCreated: String,
    val status: String = "Placed"
)
