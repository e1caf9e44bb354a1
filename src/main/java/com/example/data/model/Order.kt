/*
 * Immutable record of one order, holding its user, total, status and creation time.
 */
package com.example.data.model

data class Order(
    val id: Int,
    val user_id: Int,
    val total: Double,
    val status: String,
    val created_at: String
)
