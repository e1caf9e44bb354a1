/*
 * Turns each emitted user into an order load keyed by that user's id.
 */
package com.example.viewmodel

import com.example.data.model.User

import kotlinx.coroutines.flow.FlowCollector

internal class LocalOrdersCollector(
    private val viewModel: MarketplaceViewModel
) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        if (value != null) {
            viewModel.loadUserOrders(value.id)
        } else {
            // A null user gets no load; the local order list is set to empty.
            viewModel._localOrders.value = emptyList()
        }
    }
}
