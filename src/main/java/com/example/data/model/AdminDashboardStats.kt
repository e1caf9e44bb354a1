/*
 * Holds overall user, store, product and order counts and total sales, with store counts split by
 * status.
 */
package com.example.data.model

data class AdminDashboardStats(
    val total_users: Int,
    val total_stores: Int,
    val total_products: Int,
    val total_orders: Int,
    val total_sales: Double,
    val stores_count: StoreStatusBreakdown
)
