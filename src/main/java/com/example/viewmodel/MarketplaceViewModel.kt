/*
 * Holds the UI state of a marketplace app in StateFlows and runs each user action as a coroutine
 * in viewModelScope. Actions call the remote API through apiClient, keep the signed-in user in
 * sessionManager and keep a local cache through cacheDao. A successful load replaces the matching
 * flow. When the catalogue, store or vendor-inventory request throws, the loader sets isOffline
 * and falls back to rows cached by earlier successful loads. Cart changes are written only to the
 * database and reach cartItems through a collector started in init, while the order lists follow
 * currentUser through two more collectors. Successful writes reload the lists they affect by
 * calling the load methods, which launch their own coroutines, and each action reports through
 * isLoading, errorMessage and successMessage.
 */
package com.example.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.AdminUpdateStoreStatusRequest
import com.example.data.api.AdminUpdateUserRoleRequest
import com.example.data.api.ApiClient
import com.example.data.api.ChangePasswordRequest
import com.example.data.api.DeleteProductRequest
import com.example.data.api.LoginRequest
import com.example.data.api.OrderItemRequest
import com.example.data.api.PlaceOrderRequest
import com.example.data.api.RegisterRequest
import com.example.data.api.ResetPasswordRequest
import com.example.data.api.UpdateOrderStatusRequest
import com.example.data.db.AppDatabase
import com.example.data.db.CacheDao
import com.example.data.db.CachedProduct
import com.example.data.db.CachedStore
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
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Extends AndroidViewModel so the Application is at hand at construction to build the session
 * manager, the API client and the database.
 */
class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each helper is built once per view model. The API service, by contrast, is fetched again
     * from apiClient.getApiService() for every request rather than stored in a field.
     */
    private val sessionManager = SessionManager(application)
    private val apiClient = ApiClient(application)
    /**
     * Backs the cart, the cached products and the cached stores. No API call in this class reads
     * or writes the cart; it exists only through this DAO.
     */
    private val cacheDao = AppDatabase.getDatabase(application).cacheDao()

    // Auth Flow
    private val _currentUser = MutableStateFlow<User?>(null)
    /**
     * Starts null and is filled from the saved session in init. login, createStore and updateStore
     * assign it, logout sets it back to null, and changePassword and placeOrders read it to know
     * who is signed in. Every new value reaches the two order collectors launched in init.
     */
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    private val _isOffline = MutableStateFlow(false)
    /**
     * Set true when a catalogue, store or inventory request throws and the cache is tried;
     * loadProductDetails sets it only when a cached product was found. Successful catalogue, store
     * and inventory loads clear it, and so do login and register at their start.
     */
    val isOffline: StateFlow<Boolean> = _isOffline.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    /**
     * One boolean shared by every action, not a counter, so it reflects whichever action last set
     * or cleared it. The order loaders and the cart methods never touch it.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Holds only the most recent error. showError replaces any earlier text rather than queueing
     * it, and clearError, which most actions call at their start, empties it.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    /**
     * Only ever replaced by the actions, never cleared by them, so the same text stays in the flow
     * until the UI calls clearSuccess.
     */
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    // Data Flows
    private val _products = MutableStateFlow<List<Product>>(emptyList())
    /**
     * The buyer catalogue, filled by loadProducts from the server or from the cache.
     * loadProductDetails also searches this list when the server cannot be reached.
     */
    val products: StateFlow<List<Product>> = _products.asStateFlow()

    private val _stores = MutableStateFlow<List<Store>>(emptyList())
    val stores: StateFlow<List<Store>> = _stores.asStateFlow()

    private val _productDetails = MutableStateFlow<Product?>(null)
    /**
     * Reset to null at the start of each loadProductDetails call, so the previous product is not
     * shown while the next one loads or after it fails.
     */
    val productDetails: StateFlow<Product?> = _productDetails.asStateFlow()

    private val _vendorProducts = MutableStateFlow<List<Product>>(emptyList())
    /**
     * The signed-in vendor's inventory. logout empties it; the admin lists and stats below are not
     * cleared there.
     */
    val vendorProducts: StateFlow<List<Product>> = _vendorProducts.asStateFlow()

    private val _adminStores = MutableStateFlow<List<Store>>(emptyList())
    val adminStores: StateFlow<List<Store>> = _adminStores.asStateFlow()

    private val _adminUsers = MutableStateFlow<List<User>>(emptyList())
    val adminUsers: StateFlow<List<User>> = _adminUsers.asStateFlow()

    private val _adminStats = MutableStateFlow<AdminDashboardStats?>(null)
    /**
     * Filled only by adminLoadStats, which adminUpdateStoreStatus and adminDeleteUser call again
     * after a successful change.
     */
    val adminStats: StateFlow<AdminDashboardStats?> = _adminStats.asStateFlow()

    // Connection Configuration
    private val _apiUrl = MutableStateFlow("")
    /**
     * Starts empty and takes the session's stored value in init. After that, only updateApiUrl
     * changes it.
     */
    val apiUrl: StateFlow<String> = _apiUrl.asStateFlow()

    // Cart & Orders Flows. Internal, as the collectors in this package write them too.
    internal val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    /**
     * Mirrors the cart rows in the database. No cart method assigns _cartItems; each one relies on
     * the collector launched in init to emit after its database write.
     */
    val cartItems: StateFlow<List<CartItem>> = _cartItems.asStateFlow()

    internal val _localOrders = MutableStateFlow<List<LocalOrder>>(emptyList())
    val localOrders: StateFlow<List<LocalOrder>> = _localOrders.asStateFlow()

    internal val _vendorOrders = MutableStateFlow<List<LocalOrder>>(emptyList())
    /**
     * Filled both by loadStoreOrders and by VendorOrdersCollector as currentUser changes, so
     * either source may overwrite the other.
     */
    val vendorOrders: StateFlow<List<LocalOrder>> = _vendorOrders.asStateFlow()

    init {
        // Assigned before the collectors below are launched, so when a saved session exists their
        // first value is that user and not the constructor's null.
        _currentUser.value = sessionManager.getUser()
        _apiUrl.value = sessionManager.getApiUrl()

        viewModelScope.launch {
            cacheDao.getAllCartItemsFlow().collect(CartItemsCollector(this@MarketplaceViewModel))
        }
        
        // Watch session changes to automatically load role-specific data
        viewModelScope.launch {
            // A StateFlow hands its current value to a new collector at once, so this runs for the
            // user restored from the session and again on every later change. A null user empties
            // the orders, so the next account does not see the previous one's.
            _currentUser.collect(LocalOrdersCollector(this@MarketplaceViewModel))
        }

        // Collecting a StateFlow never returns, so each collection needs its own launch. A second
        // collect placed after the first in the same coroutine would never start.
        viewModelScope.launch {
            _currentUser.collect(VendorOrdersCollector(this@MarketplaceViewModel))
        }
    }

    // --- Public Side Queries ---

    fun loadUserOrders(userId: Int) {
        viewModelScope.launch {
            try {
                // Runs without the loading flag or clearError. A refused response leaves
                // _localOrders as it was, and an exception is only logged, so the UI is not told
                // of the failure.
                val response = apiClient.getApiService().getUserOrders(userId)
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
                            totalAmount = remote.total,
                            dateCreated = remote.created_at,
                            status = remote.status
                        )
                    }
                    // Replaces the whole list, so orders missing from the reply vanish here too,
                    // and an empty data list empties the screen.
                    _localOrders.value = mappedOrders
                }
            } catch (e: Exception) {
                Log.e("MarketplaceVM", "Failed to load user orders from MySQL: ${e.message}")
            }
        }
    }

    fun loadStoreOrders(storeId: Int) {
        viewModelScope.launch {
            try {
                // Same mapping as loadUserOrders, but it fetches one store's incoming orders and
                // writes them to _vendorOrders. Failures are handled the same silent way.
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
                            totalAmount = remote.total,
                            dateCreated = remote.created_at,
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

    // Adds to the quantity of an existing cart line, or inserts a new line for the product
    fun addToCart(product: Product, quantity: Int) {
        viewModelScope.launch {
            // The lookup uses a fresh database snapshot rather than the cartItems flow.
            val currentCart = cacheDao.getCartItemsSnapshot()
            val existing = currentCart.find { it.productId == product.id }
            if (existing != null) {
                // Adds to the stored amount: a line holding 2 with quantity 3 becomes a row with
                // 5. The copied row keeps every other field of the existing line.
                cacheDao.insertCartItem(existing.copy(quantity = existing.quantity + quantity))
            } else {
                // Positional arguments in the order of CartItem's constructor. A product without
                // store_name is stored under "Authorized Vendor". The quantity is taken as given,
                // with no check against zero, negatives or stock.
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
            // Reported as soon as the write returns. A database exception in this coroutine is not
            // caught by this method.
            showSuccess("Added ${product.title} to cart.")
        }
    }

    fun updateCartItemQuantity(productId: Int, newQuantity: Int) {
        viewModelScope.launch {
            // Zero or below removes the line, so a quantity of 1 reduced to 0 deletes it. A
            // positive quantity for a product that is not in the cart changes nothing.
            if (newQuantity <= 0) {
                cacheDao.deleteCartItem(productId)
            } else {
                val currentCart = cacheDao.getCartItemsSnapshot()
                val item = currentCart.find { it.productId == productId }
                if (item != null) {
                    cacheDao.insertCartItem(item.copy(quantity = newQuantity))
                }
            }
        }
    }

    fun removeFromCart(productId: Int) {
        viewModelScope.launch {
            cacheDao.deleteCartItem(productId)
            // Shown whether or not a row with that id existed, since the delete's outcome is not
            // checked.
            showSuccess("Item removed from cart.")
        }
    }

    /**
     * Sign-in and the blank checks run before any coroutine starts, so a rejected order never
     * toggles the loading flag. A field of only spaces counts as empty, and the text is sent
     * trimmed.
     */
    fun placeOrders(customName: String, customPhone: String, customAddress: String) {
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
            clearError()
            // Kotlin resolves this call to the private suspend overload because its first argument
            // is a User. The strings are passed on as received.
            placeOrders(user, customName, customPhone, customAddress)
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
                    // Both reloads start their own coroutines and are not awaited. The store
                    // orders reload only when the user has a store_id, so a buyer with no store
                    // refreshes only their own orders.
                    _currentUser.value?.let { loadUserOrders(it.id) }
                    _currentUser.value?.store_id?.let { loadStoreOrders(it) }
                } else {
                    // A refused update shows the server's message and reloads nothing.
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
        // The flow takes what the session manager returns after saving, not the argument itself,
        // so it always matches the stored value. The URL is not validated here.
        _apiUrl.value = sessionManager.getApiUrl()
        showSuccess("API Server Host IP updated successfully.")
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun clearSuccess() {
        _successMessage.value = null
    }

    /**
     * Public, so screens can push their own errors into the same flow. Each message is also
     * written to the log.
     */
    fun showError(msg: String) {
        _errorMessage.value = msg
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
                // Success needs both the flag and returned data. The new account is not signed in
                // here, since neither the session nor currentUser is touched.
                if (response.success && response.data != null) {
                    showSuccess(response.message)
                    onSuccess()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                // Every exception, whatever its cause, shows this same connection message.
                showError("Registration failed: Could not connect to host. Please verify PHP server is active.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // --- Auth Actions ---

    fun login(email: String, pass: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _isOffline.value = false
            clearError()
            try {
                val apiService = apiClient.getApiService()
                val response = apiService.login(LoginRequest(email, pass))
                if (response.success && response.data != null) {
                    val user = response.data
                    // The session is written before currentUser changes, so the saved user is
                    // already in place when the collectors launched in init react to the new
                    // value.
                    sessionManager.saveSession(user)
                    _currentUser.value = user
                    showSuccess("Logged in successfully!")
                    onSuccess()
                } else {
                    // A refused login and an exception show the same text, so the server's message
                    // is not passed on.
                    showError("login faild")
                }
            } catch (e: Exception) {
                showError("login faild")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun logout(onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                val apiService = apiClient.getApiService()
                apiService.logout()
            } catch (e: Exception) {
                // The local session is cleared even if the server call fails
            }
            // Local cleanup runs once the server call has finished or thrown. Setting currentUser
            // to null lets the collectors in init react, and vendorProducts is the only other list
            // reset here; onSuccess always runs.
            sessionManager.logout()
            _currentUser.value = null
            _vendorProducts.value = emptyList()
            showSuccess("Logged out successfully.")
            onSuccess()
        }
    }

    fun changePassword(currentPass: String, newPass: String, onSuccess: () -> Unit) {
        // The user is read once, before launching, so the request carries the id of whoever was
        // signed in at the call even if the session changes while it runs.
        val loggedInUser = _currentUser.value
        if (loggedInUser == null) {
            showError("You must be logged in to change your password.")
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val apiService = apiClient.getApiService()
                val response = apiService.changePassword(
                    ChangePasswordRequest(user_id = loggedInUser.id, currentPass, newPass)
                )
                if (response.success) {
                    showSuccess(response.message)
                    onSuccess()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Unable to update password. Network or connection failure.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun resetPassword(email: String, code: String, newPass: String, onSuccess: () -> Unit) {
        // Needs no signed-in user. The email, code and new password are sent together, and the
        // server's success flag alone decides which callback path runs.
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val apiService = apiClient.getApiService()
                val response = apiService.resetPassword(
                    ResetPasswordRequest(email, code, newPass)
                )
                if (response.success) {
                    showSuccess(response.message)
                    onSuccess()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Unable to reset password. Network or connection failure.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Syncs products from the remote server.
     * Caches results locally inside the Room Database cache for offline browsing.
     * Falls back to local search/filter if offline!
     */
    fun loadProducts(category: String = "All", query: String = "") {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.getApiService().getProducts(
                    category = if (category == "All") null else category,
                    search = if (query.isEmpty()) null else query
                )

                if (response.success && response.data != null) {
                    _products.value = response.data
                    _isOffline.value = false
                    // Save products locally to Room DB cache
                    cacheProductsLocal(response.data)
                } else {
                    // A reply with success false is not treated as offline. It shows the server's
                    // message and keeps the previous products.
                    showError(response.message)
                }
            } catch (e: Exception) {
                // Server is likely offline. Fall back to local Room Cache
                _isOffline.value = true
                showError("Server offline. Loading cached products locally.")
                loadProductsFromLocalCache(category, query)
            } finally {
                _isLoading.value = false
            }
        }
    }

    private suspend fun cacheProductsLocal(prods: List<Product>) {
        try {
            // Clearing before inserting makes the cache hold exactly the last successful result.
            // After a search for "lamp" that returns 3 products, offline browsing and the vendor
            // fallback see only those 3 rows.
            cacheDao.clearProducts()
            val cachedList = prods.map { p ->
                CachedProduct(
                    id = p.id,
                    storeId = p.store_id,
                    title = p.title,
                    description = p.description,
                    category = p.category,
                    price = p.price,
                    quantity = p.quantity,
                    image = p.image,
                    storeName = p.store_name,
                    storeStatus = p.store_status
                )
            }
            cacheDao.insertProducts(cachedList)
        } catch (e: Exception) {
            Log.e("MarketplaceVM", "Fail to save products to Room: ${e.message}")
        }
    }

    private suspend fun loadProductsFromLocalCache(category: String, query: String) {
        try {
            val localList = when {
                // The query wins over the category. With category "Home" and query "lamp", only
                // searchProducts("lamp") runs, while the server request would have filtered by
                // both.
                query.isNotEmpty() -> cacheDao.searchProducts(query)
                // An empty category counts like "All" and lists every cached product.
                category != "All" && category.isNotEmpty() -> cacheDao.getProductsByCategory(category)
                else -> cacheDao.getAllProducts()
            }
            _products.value = localList.map { cp ->
                Product(
                    id = cp.id,
                    store_id = cp.storeId,
                    title = cp.title,
                    description = cp.description,
                    category = cp.category,
                    price = cp.price,
                    quantity = cp.quantity,
                    image = cp.image,
                    store_name = cp.storeName,
                    store_status = cp.storeStatus
                )
            }
        } catch (e: Exception) {
            Log.e("MarketplaceVM", "Fail to load Room products cache: ${e.message}")
        }
    }

    fun loadProductDetails(id: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _productDetails.value = null
            clearError()
            try {
                // If network offline, try to find the details in cached products list in memory
                var serverOnline = false
                try {
                    val resp = apiClient.getApiService().getProductDetails(id)
                    if (resp.success && resp.data != null) {
                        _productDetails.value = resp.data
                    } else {
                        showError(resp.message)
                    }
                    // Set after any reply, success or not, so only an exception leads to the
                    // cached fallback. A refusal from the server shows its message instead.
                    serverOnline = true
                } catch (e: Exception) {
                    // Server is offline
                }
                if (!serverOnline) {
                    // The fallback searches the in-memory catalogue, not the database. It finds
                    // the product only if the current, possibly filtered, products list holds it.
                    val localCached = _products.value.find { it.id == id }
                    if (localCached != null) {
                        _productDetails.value = localCached
                        _isOffline.value = true
                    } else {
                        showError("Could not retrieve product details. Server is offline.")
                    }
                }
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadStores(query: String = "") {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                // Only active stores are requested. An empty query becomes null through ifEmpty,
                // so no search filter is sent.
                val resp = apiClient.getApiService().listStores(search = query.ifEmpty { null }, status = "active")
                if (resp.success && resp.data != null) {
                    _stores.value = resp.data
                    _isOffline.value = false
                    // Cache stores locally
                    cacheStoresLocal(resp.data)
                } else {
                    showError(resp.message)
                }
            } catch (e: Exception) {
                // Load from offline Room cache
                _isOffline.value = true
                showError("Server offline. Loading cached stores locally.")
                // The cached fallback returns every stored store and ignores the query. Those are
                // the stores from the last successful load, because caching clears the table
                // first.
                loadStoresFromLocalCache()
            } finally {
                _isLoading.value = false
            }
        }
    }

    private suspend fun cacheStoresLocal(storesList: List<Store>) {
        try {
            // Uses the same clear-then-insert pattern as the product cache. Failures are logged
            // and swallowed so a successful store load is kept.
            cacheDao.clearStores()
            val entities = storesList.map {
                CachedStore(
                    id = it.id,
                    ownerId = it.owner_id,
                    storeName = it.store_name,
                    description = it.description,
                    logo = it.logo,
                    banner = it.banner,
                    status = it.status,
                    ownerName = it.owner_name,
                    ownerEmail = it.owner_email,
                    createdAt = it.created_at
                )
            }
            cacheDao.insertStores(entities)
        } catch (e: Exception) {
            Log.e("MarketplaceVM", "Fail to save stores to Room: ${e.message}")
        }
    }

    private suspend fun loadStoresFromLocalCache() {
        try {
            val localList = cacheDao.getAllStores()
            _stores.value = localList.map {
                Store(
                    id = it.id,
                    owner_id = it.ownerId,
                    store_name = it.storeName,
                    description = it.description,
                    logo = it.logo,
                    banner = it.banner,
                    status = it.status,
                    owner_name = it.ownerName,
                    owner_email = it.ownerEmail,
                    created_at = it.createdAt
                )
            }
        } catch (e: Exception) {
            Log.e("MarketplaceVM", "Fail to load Room stores cache: ${e.message}")
        }
    }

    // Load Vendor Products
    fun loadVendorProducts(storeId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.getApiService().getProducts(storeId)
                if (response.success && response.data != null) {
                    _vendorProducts.value = response.data
                    _isOffline.value = false
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                _isOffline.value = true
                showError("Server offline. Displaying cached inventory.")
                // Fall back to Room database cached products
                try {
                    // Product rows are cached only by loadProducts, so the offline inventory is
                    // limited to this store's products that were in the last catalogue result.
                    val localProds = cacheDao.getProductsByStore(storeId)
                    _vendorProducts.value = localProds.map {
                        Product(
                            id = it.id,
                            store_id = it.storeId,
                            title = it.title,
                            description = it.description,
                            category = it.category,
                            price = it.price,
                            quantity = it.quantity,
                            image = it.image,
                            store_name = it.storeName,
                            store_status = it.storeStatus
                        )
                    }
                } catch (ec: Exception) {
                    Log.e("MarketplaceVM", "Room cache failed: ${ec.message}")
                }
            } finally {
                _isLoading.value = false
            }
        }
    }

    // Add Product (Vendor)
    fun addProduct(
        storeId: Int,
        title: String,
        description: String,
        category: String,
        price: Double,
        quantity: Int,
        imageBytes: ByteArray?,
        imageExtension: String?,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                // Map inputs to RequestBody
                val storeIdBody = storeId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val titleBody = title.toRequestBody("text/plain".toMediaTypeOrNull())
                val descBody = description.toRequestBody("text/plain".toMediaTypeOrNull())
                val catBody = category.toRequestBody("text/plain".toMediaTypeOrNull())
                val priceBody = price.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val qtyBody = quantity.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                // Optional Image file
                var imagePart: MultipartBody.Part? = null
                // The image part is built only when both bytes and extension are present. With
                // "png" it is a form field named image, typed image/png and filed as
                // new_product.png; otherwise it stays null.
                if (imageBytes != null && imageExtension != null) {
                    val requestFile = imageBytes.toRequestBody("image/$imageExtension".toMediaTypeOrNull())
                    imagePart = MultipartBody.Part.createFormData("image", "new_product.$imageExtension", requestFile)
                }

                val response = apiClient.getApiService().addProduct(
                    storeIdBody, titleBody, descBody, catBody, priceBody, qtyBody, imagePart
                )
                if (response.success) {
                    showSuccess(response.message)
                    // The inventory and the buyer catalogue reload in their own coroutines, and
                    // onSuccess runs straight away without waiting for either.
                    loadVendorProducts(storeId)
                    loadProducts() // Refresh buyer grid
                    onSuccess()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Unable to upload product. Check network: ${e.localizedMessage}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Edit an existing product from Vendor CRUD
     */
    fun updateProduct(
        productId: Int,
        storeId: Int,
        title: String,
        description: String,
        category: String,
        price: Double,
        quantity: Int,
        imageBytes: ByteArray?,
        imageExtension: String?,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val idBody = productId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val titleBody = title.toRequestBody("text/plain".toMediaTypeOrNull())
                val descBody = description.toRequestBody("text/plain".toMediaTypeOrNull())
                val catBody = category.toRequestBody("text/plain".toMediaTypeOrNull())
                val priceBody = price.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val qtyBody = quantity.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                var imgPart: MultipartBody.Part? = null
                if (imageBytes != null && imageExtension != null) {
                    // The offset and length arguments cover the whole array, so the body matches
                    // the one addProduct builds.
                    val reqFile = imageBytes.toRequestBody("image/$imageExtension".toMediaTypeOrNull(), 0, imageBytes.size)
                    imgPart = MultipartBody.Part.createFormData("image", "updated_product.$imageExtension", reqFile)
                }

                // storeId is not sent. It only selects which inventory reloads afterwards.
                val resp = apiClient.getApiService().updateProduct(idBody, titleBody, descBody, catBody, priceBody, qtyBody, imgPart)
                if (resp.success) {
                    showSuccess(resp.message)
                    loadVendorProducts(storeId)
                    loadProducts()
                    onSuccess()
                } else {
                    showError(resp.message)
                }
            } catch (e: Exception) {
                showError("Unable to update product. Network error or payload error.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Delete an existing product from Vendor CRUD
     */
    fun deleteProduct(productId: Int, storeId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                // Unlike add and update, this sends a request object with only the product id
                // instead of multipart parts.
                val req = DeleteProductRequest(productId)
                val resp = apiClient.getApiService().deleteProduct(req)
                if (resp.success) {
                    showSuccess(resp.message)
                    loadVendorProducts(storeId)
                    loadProducts()
                } else {
                    showError(resp.message)
                }
            } catch (e: Exception) {
                showError("Unable to reach server to delete product.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // ---- Vendor / Store Operations ----

    /**
     * Create and submit store registration
     */
    fun createStore(
        ownerId: Int,
        name: String,
        desc: String,
        logoBytes: ByteArray?,
        logoExt: String?,
        bannerBytes: ByteArray?,
        bannerExt: String?,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val ownerBody = ownerId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val nameBody = name.toRequestBody("text/plain".toMediaTypeOrNull())
                val descBody = desc.toRequestBody("text/plain".toMediaTypeOrNull())

                var logoPart: MultipartBody.Part? = null
                if (logoBytes != null && logoExt != null) {
                    val f = logoBytes.toRequestBody("image/$logoExt".toMediaTypeOrNull(), 0, logoBytes.size)
                    logoPart = MultipartBody.Part.createFormData("logo", "store_logo.$logoExt", f)
                }

                var bannerPart: MultipartBody.Part? = null
                if (bannerBytes != null && bannerExt != null) {
                    val f = bannerBytes.toRequestBody("image/$bannerExt".toMediaTypeOrNull(), 0, bannerBytes.size)
                    bannerPart = MultipartBody.Part.createFormData("banner", "store_banner.$bannerExt", f)
                }

                val resp = apiClient.getApiService().createStore(ownerBody, nameBody, descBody, logoPart, bannerPart)
                // Success needs the created store in the reply, since its id, name and status are
                // copied into the session.
                if (resp.success && resp.data != null) {
                    // Update the cached store details of the local user
                    sessionManager.updateStoreInfo(resp.data.id, resp.data.store_name, resp.data.status)
                    _currentUser.value = sessionManager.getUser()
                    showSuccess(resp.message)
                    // loadStores asks only for active stores, so the new store appears in that
                    // list only if its returned status is active.
                    loadStores()
                    onSuccess()
                } else {
                    showError(resp.message)
                }
            } catch (e: Exception) {
                showError("Store registration failed. Please verify PHP connection host: ${e.localizedMessage}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // Store update and admin store actions, which call the API in a coroutine and report
    // loading state, success and errors.
    fun updateStore(
        storeId: Int,
        name: String,
        desc: String,
        status: String?,
        logoBytes: ByteArray?,
        logoExt: String?,
        bannerBytes: ByteArray?,
        bannerExt: String?,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val storeIdPart = storeId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val namePart = name.toRequestBody("text/plain".toMediaTypeOrNull())
                val descPart = desc.toRequestBody("text/plain".toMediaTypeOrNull())
                // status is optional. Null gives no status part, while any text is sent as is.
                val statusPart = status?.toRequestBody("text/plain".toMediaTypeOrNull())

                val logoPartData = if (logoBytes != null && logoExt != null) {
                    val reqFile = logoBytes.toRequestBody("image/$logoExt".toMediaTypeOrNull(), 0, logoBytes.size)
                    // File names carry the store id; store 7 with "jpg" sends logo_7.jpg and, for
                    // the banner, banner_7.jpg.
                    MultipartBody.Part.createFormData("logo", "logo_$storeId.$logoExt", reqFile)
                } else null

                val bannerPartData = if (bannerBytes != null && bannerExt != null) {
                    val reqFile = bannerBytes.toRequestBody("image/$bannerExt".toMediaTypeOrNull(), 0, bannerBytes.size)
                    MultipartBody.Part.createFormData("banner", "banner_$storeId.$bannerExt", reqFile)
                } else null

                val api = apiClient.getApiService()
                val response = api.updateStore(storeIdPart, namePart, descPart, statusPart, logoPartData, bannerPartData)
                if (response.success && response.data != null) {
                    // The session and currentUser are refreshed from the reply as in createStore,
                    // so a renamed store or changed status shows up for the signed-in owner.
                    sessionManager.updateStoreInfo(response.data.id, response.data.store_name, response.data.status)
                    _currentUser.value = sessionManager.getUser()
                    showSuccess(response.message)
                    loadStores()
                    onSuccess()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Store update failed: Server connection loss.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun adminLoadStores() {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val api = apiClient.getApiService()
                val response = api.adminListStores()
                if (response.success && response.data != null) {
                    // A refusal keeps the previous admin list and shows the server's message.
                    _adminStores.value = response.data
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Admin failed to list stores: Server offline.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun adminUpdateStoreStatus(storeId: Int, status: String) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val api = apiClient.getApiService()
                val response = api.adminUpdateStoreStatus(AdminUpdateStoreStatusRequest(storeId, status))
                if (response.success) {
                    showSuccess(response.message)
                    // Both the store list and the dashboard stats reload, since a status change
                    // can alter the counts. Each runs in its own coroutine with its own loading
                    // and error handling.
                    adminLoadStores()
                    adminLoadStats()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Connection error while updating status: ${e.localizedMessage}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // Admin actions of MarketplaceViewModel that load and change users and dashboard statistics,
    // each run in the view model scope with a loading flag.

    fun adminLoadUsers() {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.getApiService().adminListUsers()
                if (response.success && response.data != null) {
                    _adminUsers.value = response.data
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Connection error while loading users list.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun adminUpdateUserRole(userId: Int, role: String) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.getApiService().adminUpdateUserRole(AdminUpdateUserRoleRequest(userId, role))
                if (response.success) {
                    showSuccess(response.message)
                    // Only the user list reloads after a role change; the stats are left as they
                    // were.
                    adminLoadUsers()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Connection error while updating user role.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun adminDeleteUser(userId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                // The service's first parameter keeps its default value
                val response = apiClient.getApiService().adminDeleteUser(userId = userId)
                if (response.success) {
                    showSuccess(response.message)
                    adminLoadUsers()
                    // Deleting a user reloads both the list and the stats.
                    adminLoadStats()
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Connection error while attempting user deletion.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun adminLoadStats() {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.getApiService().adminGetDashboardStats()
                if (response.success && response.data != null) {
                    // A refusal keeps the previous stats and shows the server's message.
                    _adminStats.value = response.data
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                showError("Admin statistics details unreached: Server is offline.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    private suspend fun placeOrders(
        user: User,
        customName: String,
        customPhone: String,
        customAddress: String
    ) {
        // The loading flag is set here rather than by the caller. The finally below clears it on
        // every exit, including the early return for an empty cart.
        _isLoading.value = true
        try {
            val currentCart = cacheDao.getCartItemsSnapshot()
            if (currentCart.isEmpty()) {
                showError("Your cart is empty.")
                return
            }

            // Group by store to create store-wise orders
            val groupedByStore = currentCart.groupBy { it.storeId }
        
            val api = apiClient.getApiService()
            for ((storeId, items) in groupedByStore) {
                // The total comes from the prices stored in the cart lines. A line of 2 at 2.5
                // plus a line of 1 at 10.0 gives 15.0.
                val totalAmt = items.sumOf { it.price * it.quantity }
                // A readable summary of the order; the two lines above give "2x Pen, 1x Book".
                val itemsDescription = items.joinToString(", ") { "${it.quantity}x ${it.title}" }
                // The structured lines sent alongside the summary: one product id and quantity
                // pair per cart row.
                val orderItems = items.map { OrderItemRequest(it.productId, it.quantity) }

                val request = PlaceOrderRequest(
                    user_id = user.id,
                    store_id = storeId,
                    customer_name = customName.trim(),
                    customer_email = user.email,
                    customer_phone = customPhone.trim(),
                    customer_address = customAddress.trim(),
                    products_text = itemsDescription,
                    total = totalAmt,
                    items = orderItems
                )
            
                val placed = api.placeOrder(request)
                // A refusal throws, which stops the loop at the first failing store and shows
                // "Checkout failed: " plus the server's message. The cart is left as it was, and
                // orders already accepted for earlier stores are not undone here.
                if (!placed.success) {
                    throw Exception(placed.message)
                }
            }

            // Clear local shopping cart after checkout
            cacheDao.clearCart()

            // The reloads start their own coroutines without waiting. The store-side lists reload
            // only when the buyer also owns a store.
            loadUserOrders(user.id)
            user.store_id?.let { loadStoreOrders(it) }
            // Refresh products catalog
            loadProducts()
            user.store_id?.let { loadVendorProducts(it) }

            // The count is the number of store groups. The example cart with stores 3 and 7
            // reports 2 store(s).
            showSuccess("Successfully checked out! Placed orders across ${groupedByStore.size} store(s).")
        } catch (e: Exception) {
            showError("Checkout failed: ${e.message}")
        } finally {
            _isLoading.value = false
        }
    }
}
