/*
 * JSON body for adminUpdateUserRole, giving the user id and the new role.
 */
package com.example.data.api

data class AdminUpdateUserRoleRequest(
    val user_id: Int,
    val role: String
)
