package com.example.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.ApiClient
import com.example.data.db.AppDatabase
import com.example.data.db.CacheDao
import com.example.data.db.CartItem
import com.example.data.db.LocalOrder
import com.example.data.model.AdminDashboardStats
import com.example.data.model.Product
import com.example.data.model.Store
import com.example.data.model.User
import com.example.data.pref.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Each piece of UI state is a private MutableStateFlow, exposed only as a read-only StateFlow, so
 * only this class can change it.
 */
class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val apiClient = ApiClient(application)
    private val cacheDao = AppDatabase.getDatabase(application).cacheDao()

    // Auth Flow
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    // Data Flows
    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products.asStateFlow()

    private val _stores = MutableStateFlow<List<Store>>(emptyList())
    val stores: StateFlow<List<Store>> = _stores.asStateFlow()

    private val _productDetails = MutableStateFlow<Product?>(null)
    val productDetails: StateFlow<Product?> = _productDetails.asStateFlow()

    private val _vendorProducts = MutableStateFlow<List<Product>>(emptyList())
    val vendorProducts: StateFlow<List<Product>> = _vendorProducts.asStateFlow()

    private val _adminStores = MutableStateFlow<List<Store>>(emptyList())
    val adminStores: StateFlow<List<Store>> = _adminStores.asStateFlow()

    private val _adminUsers = MutableStateFlow<List<User>>(emptyList())
    val adminUsers: StateFlow<List<User>> = _adminUsers.asStateFlow()

    private val _adminStats = MutableStateFlow<AdminDashboardStats?>(null)
    val adminStats: StateFlow<AdminDashboardStats?> = _adminStats.asStateFlow()

    // Connection Configuration
    private val _apiUrl = MutableStateFlow("")
    val apiUrl: StateFlow<String> = _apiUrl.asStateFlow()

    // Cart & Orders Flows
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    val cartItems: StateFlow<List<CartItem>> = _cartItems.asStateFlow()

    private val _localOrders = MutableStateFlow<List<LocalOrder>>(emptyList())
    val localOrders: StateFlow<List<LocalOrder>> = _localOrders.asStateFlow()

    private val _vendorOrders = MutableStateFlow<List<LocalOrder>>(emptyList())
    val vendorOrders: StateFlow<List<LocalOrder>> = _vendorOrders.asStateFlow()

    init {
        // Read from the session before the collectors below start, so their first emission already
        // has the restored user.
        _currentUser.value = sessionManager.getUser()
        _apiUrl.value = sessionManager.apiUrl

        viewModelScope.launch {
            // Keeps cartItems in step with the database for the life of viewModelScope. The whole
            // list is replaced on each emission.
            cacheDao.getAllCartItemsFlow().collect { items ->
                _cartItems.value = items
            }
        }
        
        // Watch session changes to automatically load role-specific data
        viewModelScope.launch {
            // A StateFlow hands its current value to a new collector at once, so this runs for the
            // user restored from the session and again on every later change. A null user, any
            // other role, or a vendor without storeId loads nothing.
            _currentUser.collect { user ->
                if (user != null) {
                    if (user.role == "user") {
                        loadUserOrders(user.id)
                    } else if (user.role == "vendor" && user.storeId != null) {
                        loadStoreOrders(user.storeId)
                    }
                }
            }
        }

        viewModelScope.launch {
            _currentUser.collect { user ->
                if (user != null) {
                    if (user.role == "user") {
                        loadUserOrders(user.id)
                    } else if (user.role == "vendor" && user.storeId != null) {
                        loadStoreOrders(user.storeId)
                    }
                }
            }
        }
    }

    // --- Public Side Queries ---

    fun loadUserOrders(userId: Int) {
        // Each call starts its own coroutine. Overlapping calls can finish in any order, and
        // whichever finishes last sets the list.
        viewModelScope.launch {
            try {
                val response = apiClient.getApiService().getUserOrders(userId)
                // If success is false or data is null, the previous list stays as it is; it is not
                // cleared.
                if (response.success && response.data != null) {
                    // Copies each remote order field by field into LocalOrder. The result only
                    // goes into the flow; cacheDao is not written here.
                    val mappedOrders = response.data.map { remote ->
                        LocalOrder(
                            id = remote.id,
                            userId = remote.user_id,
                            customerName = remote.customer_name,
                            customerEmail = remote.customer_email,
                            customerPhone = remote.customer_phone,
                            customerAddress = remote.customer_address,
                            storeId = remote.store_id,
                            productsText = remote.products_text,
                            total = remote.total,
                            createdAt = remote.created_at,
                            status = remote.status
                        )
                    }
                    _localOrders.value = mappedOrders
                }
            } catch (e: Exception) {
                Log.e("MarketplaceVM", "Failed to load user orders from MySQL: ${e.message}")
            }
        }
    }

    /**
     * Works like loadUserOrders, but fills vendorOrders and keeps them apart from localOrders.
     */
    fun loadStoreOrders(storeId: Int) {
        viewModelScope.launch {
            try {
                val response = apiClient.getApiService().getStoreOrders(storeId)
                if (response.success && response.data != null) {
                    val mappedOrders = response.data.map { remote ->
                        LocalOrder(
                            id = remote.id,
                            userId = remote.user_id,
                            customerName = remote.customer_name,
                            customerEmail = remote.customer_email,
                            customerPhone = remote.customer_phone,
                            customerAddress = remote.customer_address,
                            storeId = remote.store_id,
                            productsText = remote.products_text,
                            total = remote.total,
                            createdAt = remote.created_at,
                            status = remote.status
                        )
                    }
                    _vendorOrders.value = mappedOrders
                }
            } catch (e: Exception) {
                Log.e("MarketplaceVM", "Failed to load store orders from MySQL: ${e.message}")
            }
        }
    }

}
