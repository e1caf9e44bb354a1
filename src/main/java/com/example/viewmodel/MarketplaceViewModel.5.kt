package com.example.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.ApiClient
import com.example.data.api.HttpClient
import com.example.data.db.CacheDatabase
import com.example.data.db.CachedStore
import com.example.data.model.Product
import com.example.data.model.Store
import com.example.data.prefs.UserPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {
    private val cacheDb = CacheDatabase.getDatabase(application)
    private val cacheDao = cacheDb.cacheDao()
    private val apiClient = ApiClient(
        context = application,
        userPrefs = UserPreferences(application),
        httpClient = HttpClient(
            serverUrl = "",
            userPrefs = UserPreferences(application)
        )
    )

    // State for marketplace and inventory
    private val _products = MutableStateFlow<List<Product>>(emptyList())

    private val _stores = MutableStateFlow<List<Store>>(emptyList())
    private val _productDetails = MutableStateFlow<Product?>(null)
    val productDetails: StateFlow<Product?> = _productDetails

    // State for app-wide globals
    private val _isLoading = MutableStateFlow(false)

    private val _isOffline = MutableStateFlow(false)

    fun loadProductDetails(id: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            // Cleared first so a failed lookup never leaves the previous product on screen.
            _productDetails.value = null
            clearError()
            try {
                // If network offline, try to find the details in cached products list in memory
                var serverOnline = false
                try {
                    val resp = apiClient.apiService.getProductDetails(id)
                    if (resp.success && resp.data != null) {
                        _productDetails.value = resp.data
                    } else {
                        showError(resp.message)
                    }
                    // Set only once the call returns, even with an unsuccessful response, so a
                    // server-side error skips the cache fallback below.
                    serverOnline = true
                } catch (e: Exception) {
                    // Server is offline
                }
                if (!serverOnline) {
                    // Falls back to the in-memory list from the last product load, not to Room, so
                    // a product never loaded this session shows the error.
                    val localCached = _products.value.find { it.id == id }
                    if (localCached != null) {
                        _productDetails.value = localCached
                        // Nothing in this method resets the offline flag to false when the server
                        // answers.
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
                // An empty query is sent as null so no search filter is applied, and only active
                // stores are requested.
                val resp = apiClient.apiService.listStores(search = query.ifEmpty { null }, status = "active")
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
                // The error is shown even when cached stores load, so users know the list may be
                // stale.
                showError("Server offline. Loading cached stores locally.")
                loadStoresFromLocalCache()
            } finally {
                _isLoading.value = false
            }
        }
    }

    private suspend fun cacheStoresLocal(storesList: List<Store>) {
        try {
            // Clearing before insert makes the cache hold exactly the last successful server list.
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
            // Cache write failures are only logged; the stores already shown from the server stay
            // in place.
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
            // On failure the current store list is left unchanged.
            Log.e("MarketplaceVM", "Fail to load Room stores cache: ${e.message}")
        }
    }

}
