/*
 * JSON body for deleteStore, naming only the store to remove.
 */
package com.example.data.api

data class DeleteStoreRequest(
    val store_id: Int
)
