package com.example.data.api

/**
 * Body for auth/login.php; property names are the JSON keys.
 */
data class LoginRequest(
    val email: String,
    val password: String
)
