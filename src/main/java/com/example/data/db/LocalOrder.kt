/*
 * Defines a Room table of orders saved on the device.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room generates the id on insert when it is left at 0, and status defaults to Placed.
 */
@Entity(tableName = "local_orders")
data class LocalOrder(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val userId: Int,
    val customerName: String,
    val customerEmail: String,
    val customerPhone: String,
    val customerAddress: String,
    val storeId: Int,
    val productsText: String,
    val totalAmount: Double,
    val dateCreated: String,
    val status: String = "Placed"
)
