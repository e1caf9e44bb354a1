/*
 * Payload returned by placeOrder: the new order's id and status.
 */
package com.example.data.api

data class OrderResult(
    val id: Int,
    val status: String
)
