package com.example.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.SessionManager
import com.example.data.api.ApiClient
import com.example.data.db.AppDatabase
import com.example.data.db.CacheDao
import com.example.data.db.CachedProduct
import com.example.data.model.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val apiClient = ApiClient(application, sessionManager)
    private val cacheDao = AppDatabase.getDatabase(application).cacheDao()

    // App Connectivity & Loading State
    private val _isOffline = MutableStateFlow(false)
    private val _isLoading = MutableStateFlow(false)

    // Marketplace Data States
    private val _products = MutableStateFlow<List<Product>>(emptyList())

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
                // "All" and an empty query become null, so the server gets no filter for them.
                val response = apiClient.getApiService().getProducts(
                    category = if (category == "All") null else category,
                    query = if (query.isEmpty()) null else query
                )

                // An unsuccessful response leaves the current products and offline flag as they
                // were.
                if (response.success && response.data != null) {
                    _products.value = response.data
                    _isOffline.value = false
                    // Save products locally to Room DB cache
                    cacheProductsLocal(response.data)
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                // Server is likely offline. Fall back to local Room Cache
                _isOffline.value = true
                showError("Server offline. Loading cached products locally.")
                // Any exception counts as offline, and the local search reuses the same filters,
                // so cached results match what the user asked for.
                loadProductsFromLocalCache(category, query)
            } finally {
                // Runs on success, error and fallback, so loading never stays stuck on.
                _isLoading.value = false
            }
        }
    }

    private suspend fun cacheProductsLocal(prods: List<Product>) {
        try {
            // The cache is replaced on every successful load, so after a filtered load, offline
            // browsing only sees that filtered subset.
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
            // Cache failures are only logged, and the products already shown stay in place.
            Log.e("MarketplaceVM", "Fail to save products to Room: ${e.message}")
        }
    }

    private suspend fun loadProductsFromLocalCache(category: String, query: String) {
        try {
            val localList = when {
                // A non-empty query takes precedence, so the category is not applied to offline
                // searches.
                query.isNotEmpty() -> cacheDao.searchProducts(query)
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
            // If reading the cache fails, the previously shown products stay.
            Log.e("MarketplaceVM", "Fail to load Room products cache: ${e.message}")
        }
    }

}
