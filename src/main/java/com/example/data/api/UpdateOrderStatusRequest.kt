/*
 * Names one order by its id together with the status string to give it.
 */
package com.example.data.api

data class UpdateOrderStatusRequest(
    val order_id: Int,
    val status: String
)
