package com.example.viewmodel

import com.example.data.api.OrderItemRequest
import com.example.data.api.PlaceOrderRequest
import com.example.data.db.CartItem
import com.example.data.model.User

private suspend fun MarketplaceViewModel.placeOrders(
    user: User,
    customName: String,
    customPhone: String,
    customAddress: String
) {
    // The finally block resets this even on the empty-cart early return.
    _isLoading.value = true
    try {
        val currentCart = cacheDao.getCartItemsSnapshot()
        if (currentCart.isEmpty()) {
            showError("Your cart is empty.")
            return
        }

        // Group by store to create store-wise orders
        val groupedByStore = currentCart.groupBy { it.storeId }
        
        val api = apiClient.apiService
        // One request per store. A failed request throws and ends the loop, so the cart is kept
        // and earlier stores' orders are already sent.
        for ((storeId, items) in groupedByStore) {
            // For example, price 5 with quantity 2 plus price 3 with quantity 1 gives 13.
            val totalAmt = items.sumOf { it.price * it.quantity }
            val itemsDescription = items.joinToString(", ") { "${it.quantity}x ${it.title}" }
            val orderItems = items.map { OrderItemRequest(it.productId, it.quantity) }

            val anonymousEmail = user.email
            
            val request = PlaceOrderRequest(
                user_id = user.id,
                store_id = storeId,
                customer_name = customName.trim(),
                customer_email = anonymousEmail,
                customer_phone = customPhone.trim(),
                customer_address = customAddress.trim(),
                items = itemsDescription,
                total_amount = totalAmt,
                order_items = orderItems
            )
            
            val placed = api.placeOrder(request)
            if (!placed.success) {
                throw Exception(placed.message)
            }
        }

        // Clear local shopping cart after checkout
        cacheDao.clearCart()

        // These reloads run only after every store's order has succeeded.
        loadUserOrders(user.id)
        user.store_id?.let { loadStoreOrders(it) }
        // Refresh products catalog
        loadProducts()
        user.store_id?.let { loadVendorProducts(it) }

        showSuccess("Successfully checked out! Placed orders across ${groupedByStore.size} store(s).")
    } catch (e: Exception) {
        showError("Checkout failed: ${e.message}")
    } finally {
        _isLoading.value = false
    }
}
