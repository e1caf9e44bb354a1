/*
 * JSON body for adminUpdateStoreStatus, giving the store id and its new status.
 */
package com.example.data.api

data class AdminUpdateStoreStatusRequest(
    val store_id: Int,
    val status: String
)
