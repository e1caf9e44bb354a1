/*
 * Pairs an email and a code with the new password to set.
 */
package com.example.data.api

data class ResetPasswordRequest(
    val email: String,
    val code: String,
    val new_password: String
)
