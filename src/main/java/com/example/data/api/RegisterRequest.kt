/*
 * Holds a full name, an email, a password and a role for registering a user.
 */
package com.example.data.api

data class RegisterRequest(
    val fullname: String,
    val email: String,
    val password: String,
    val role: String
)
