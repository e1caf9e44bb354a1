package com.example.viewmodel

private suspend fun MarketplaceViewModel.updateCartItemQuantity(productId: Int, newQuantity: Int) {
    // Zero or a negative quantity deletes the row instead of storing it.
    if (newQuantity <= 0) {
        cacheDao.deleteCartItem(productId)
    } else {
        val list = cacheDao.getCartItemsSnapshot()
        val item = list.find { it.productId == productId }
        // A product not in the cart is ignored.
        if (item != null) {
            cacheDao.insertCartItem(item.copy(quantity = newQuantity))
        }
    }
}
