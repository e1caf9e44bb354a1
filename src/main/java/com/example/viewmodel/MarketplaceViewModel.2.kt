package com.example.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.ApiClient
import com.example.data.api.CartCheckoutItem
import com.example.data.api.CheckoutRequest
import com.example.data.api.RegisterRequest
import com.example.data.api.UpdateOrderStatusRequest
import com.example.data.db.CacheDao
import com.example.data.db.CartItem
import com.example.data.db.LocalDatabase
import com.example.data.model.Product
import com.example.data.model.User
import com.example.data.pref.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val apiClient = ApiClient(sessionManager)
    private val cacheDao: CacheDao = LocalDatabase.getDatabase(application).cacheDao()

    // Persistent State
    private val _currentUser = MutableStateFlow<User?>(sessionManager.userSession)
    private val _isOffline = MutableStateFlow(false)
    private val _isLoading = MutableStateFlow(false)
    private val _apiUrl = MutableStateFlow<String>(sessionManager.getApiUrl())

    // Loading & Error Feedback
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _successMessage = MutableStateFlow<String?>(null)

    // Adds to the quantity of an existing cart line, or inserts a new line for the product
    fun addToCart(product: Product, quantity: Int) {
        viewModelScope.launch {
            val currentCart = cacheDao.getCartItemsSnapshot()
            val exist = currentCart.find { it.productId == product.id }
            if (exist != null) {
                // Quantities add up: a line holding 2 plus a request for 3 is written back as 5.
                cacheDao.insertCartItem(exist.copy(quantity = exist.quantity + quantity))
            } else {
                cacheDao.insertCartItem(
                    CartItem(
                        product.id,
                        product.store_id,
                        product.title,
                        product.price,
                        quantity,
                        product.image,
                        product.store_name ?: "Authorized Vendor"
                    )
                )
            }
            showSuccess("Added ${product.title} to cart.")
        }
    }

    fun updateCartItemQuantity(productId: Int, newQuantity: Int) {
        viewModelScope.launch {
            // Zero or a negative quantity removes the line instead of storing it.
            if (newQuantity <= 0) {
                cacheDao.deleteCartItem(productId)
            } else {
                val currentCart = cacheDao.getCartItemsSnapshot()
                val item = currentCart.find { it.productId == productId }
                // A product not already in the cart is ignored here; this method never creates a
                // line.
                if (item != null) {
                    cacheDao.insertCartItem(item.copy(quantity = newQuantity))
                }
            }
        }
    }

    fun removeFromCart(productId: Int) {
        viewModelScope.launch {
            cacheDao.deleteCartItem(productId)
            showSuccess("Item removed from cart.")
        }
    }

    /**
     * Sign-in and the blank checks run before any coroutine starts, so a rejected order never
     * toggles the loading flag. A field of only spaces counts as empty, but the untrimmed text is
     * what gets sent.
     */
    fun placeOrders(customName: String, customPhone: String, customAddress: String) {
        // The user is read once here, so the whole checkout uses this id even if the session
        // changes while the request is in flight.
        val user = _currentUser.value
        if (user == null) {
            showError("Please sign in to place orders.")
            return
        }

        if (customName.trim().isEmpty() || customPhone.trim().isEmpty() || customAddress.trim().isEmpty()) {
            showError("Please fill out customer name, contact phone, and delivery address.")
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val itemizedItems = cacheDao.getCartItemsSnapshot() // Gets list of cart entities

                if (itemizedItems.isEmpty()) {
                    showError("Your shopping cart is empty.")
                    // Returning from inside the try still runs the finally block, so loading is
                    // reset on an empty cart too.
                    return@launch
                }

                val apiService = apiClient.getApiService()
                val request = CheckoutRequest(
                    customerId = user.id,
                    customerName = customName,
                    customerPhone = customPhone,
                    customerAddress = customAddress,
                    cartItems = itemizedItems.map { entry ->
                        CartCheckoutItem(
                            productId = entry.productId,
                            storeId = entry.storeId,
                            title = entry.title,
                            price = entry.price,
                            quantity = entry.quantity,
                            storeName = entry.storeName
                        )
                    }
                )

                val response = apiService.checkout(request)
                if (response.success) {
                    // Clear local cart on successful backend transmission
                    cacheDao.clearCart()
                    showSuccess(response.message)
                    loadUserOrders(user.id)
                    loadAllProducts()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Checkout failed: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // Updates an order's status on the server and reloads the user's and store's order lists
    fun updateOrderStatus(orderId: Int, newStatus: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = apiClient.getApiService().updateOrderStatus(
                    UpdateOrderStatusRequest(orderId, newStatus)
                )
                if (response.success) {
                    showSuccess("Order status updated to $newStatus successfully.")
                    _currentUser.value?.let { loadUserOrders(it.id) }
                    // Store orders are reloaded only for a user that has a store id.
                    _currentUser.value?.store_id?.let { loadStoreOrders(it) }
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Update failed: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // --- API Config & Helpers ---

    fun updateApiUrl(url: String) {
        sessionManager.saveApiUrl(url)
        // The flow takes the value read back from the session manager, not the raw argument, so it
        // shows what was actually saved.
        _apiUrl.value = sessionManager.getApiUrl()
        showSuccess("API Server Host IP updated successfully.")
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun clearSuccess() {
        _successMessage.value = null
    }

    fun showError(msg: String) {
        _errorMessage.value = msg
        // Errors are also logged, while success messages are only kept in state.
        Log.e("MarketplaceVM", msg)
    }

    private fun showSuccess(msg: String) {
        _successMessage.value = msg
    }

    fun register(fullname: String, email: String, role: String, pass: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _isOffline.value = false
            clearError()
            try {
                val response = apiClient.getApiService().register(
                    RegisterRequest(fullname, email, pass, role)
                )
                // Success also needs a non-null payload; otherwise the server message is shown as
                // an error and onSuccess is not called.
                if (response.success && response.data != null) {
                    showSuccess(response.message)
                    onSuccess()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                // Every exception gets this fixed text; the exception's own message is not shown.
                showError("Registration failed: Could not connect to host. Please verify PHP server is active.")
            } finally {
                _isLoading.value = false
            }
        }
    }
}
