/*
 * Repeats PlaceOrderRequest's fields except items, and adds an id, with status and created_at kept
 * as plain strings.
 */
package com.example.data.api

data class RemoteOrder(
    val id: Int,
    val user_id: Int,
    val store_id: Int,
    val customer_name: String,
    val customer_email: String,
    val customer_phone: String,
    val customer_address: String,
    val products_text: String,
    val total: Double,
    val status: String,
    val created_at: String
)
