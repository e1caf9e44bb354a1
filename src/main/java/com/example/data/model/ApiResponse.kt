/*
 * Wraps a success flag and message around an optional payload, which is null unless given.
 */
package com.example.data.model

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T? = null
)
