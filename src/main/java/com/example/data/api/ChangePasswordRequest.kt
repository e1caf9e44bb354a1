/*
 * JSON body for changePassword; property names become the JSON keys as written.
 */
package com.example.data.api

data class ChangePasswordRequest(
    val user_id: Int,
    val current_password: String,
    val new_password: String
)
