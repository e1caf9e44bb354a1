/*
 * JSON body for deleteProduct, naming only the product to remove.
 */
package com.example.data.api

data class DeleteProductRequest(
    val product_id: Int
)
