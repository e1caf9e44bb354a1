/*
 * Counts of stores in each of the three statuses: pending, active and suspended.
 */
package com.example.data.model

data class StoreStatusBreakdown(
    val pending: Int,
    val active: Int,
    val suspended: Int
)
