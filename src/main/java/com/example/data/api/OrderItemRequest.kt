/*
 * One product line of an order request: product id and quantity wanted.
 */
package com.example.data.api

data class OrderItemRequest(
    val product_id: Int,
    val quantity: Int
)
