/*
 * Turns each emitted user into a load of orders for their store_id.
 */
package com.example.viewmodel

import com.example.data.model.User

import kotlinx.coroutines.flow.FlowCollector

internal class VendorOrdersCollector(
    private val viewModel: MarketplaceViewModel
) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        if (value != null && value.store_id != null) {
            viewModel.loadStoreOrders(value.store_id)
        } else {
            // Reached for a null user or one lacking store_id.
            viewModel._vendorOrders.value = emptyList()
        }
    }
}
