package com.example.data.db

/**
 * Price is a Double, so sums like 0.1 + 0.2 round inexactly.
 */
data class CartItem(
    val productId: Int,
    val storeId: Int,
    val title: String,
    val price: Double,
    val quantity: Int,
    val image: String?,
    val storeName: String?
)
