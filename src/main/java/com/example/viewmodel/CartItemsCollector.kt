/*
 * Flow collector that copies each emitted cart list straight into the view model's cart state.
 */
package com.example.viewmodel

import com.example.data.db.CartItem

import kotlinx.coroutines.flow.FlowCollector

internal class CartItemsCollector(
    private val viewModel: MarketplaceViewModel
) : FlowCollector<List<CartItem>> {
    override suspend fun emit(value: List<CartItem>) {
        viewModel._cartItems.value = value
    }
}
