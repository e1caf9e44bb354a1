/*
 * Carries an order's customer details, a products text, a total and its item list together.
 */
package com.example.data.api

data class PlaceOrderRequest(
    val user_id: Int,
    val store_id: Int,
    val customer_name: String,
    val customer_email: String,
    val customer_phone: String,
    val customer_address: String,
    val products_text: String,
    val total: Double,
    val items: List<OrderItemRequest>
)
