package com.example.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.ApiClient
import com.example.data.db.CacheDao
import com.example.data.db.CachedProduct
import com.example.data.model.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds the shared loading and offline flags and the vendor product list that both loads below
 * write into.
 */
class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val apiClient = ApiClient.getInstance(application)
    private val cacheDao = DatabaseProvider.getDatabase(application).cacheDao()

    // Main State Flows
    private val _isLoading = MutableStateFlow(false)
    private val _isOffline = MutableStateFlow(false)

    // Vendor states
    private val _vendorProducts = MutableStateFlow<List<Product>>(emptyList())

    // Load Vendor Products
    fun loadVendorProducts(storeId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.apiService.getProducts(storeId)
                // Both checks must pass. Otherwise the previous list is left in place and only the
                // message is shown.
                if (response.success && response.data != null) {
                    _vendorProducts.value = response.data
                    _isOffline.value = false
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                // Any exception here, not only a dropped connection, marks the screen offline and
                // switches to the Room cache.
                _isOffline.value = true
                showError("Server offline. Displaying cached inventory.")
                // Fall back to Room database cached products
                try {
                    // A nested try ensures that a cache read failure is only logged. The list then
                    // keeps whatever it held before.
                    val localProds = cacheDao.getProductsByStore(storeId)
                    _vendorProducts.value = localProds.map {
                        Product(
                            id = it.id,
                            storeId = it.storeId,
                            title = it.title,
                            description = it.description,
                            category = it.category,
                            price = it.price,
                            quantity = it.quantity,
                            image = it.image,
                            storeName = it.storeName,
                            storeStatus = it.storeStatus
                        )
                    }
                } catch (ec: Exception) {
                    Log.e("MarketplaceVM", "Room cache failed: ${ec.message}")
                }
            } finally {
                // Runs on success, failure and fallback alike, so the spinner never stays on.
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
                // Double.toString can give exponent form, e.g. 10000000.0 becomes "1.0E7".
                val priceBody = price.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val qtyBody = quantity.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                // Optional Image file
                var imagePart: MultipartBody.Part? = null
                // The image is attached only when both bytes and extension are given. For "png",
                // the type is image/png and the file name is new_product.png.
                if (imageBytes != null && imageExtension != null) {
                    val requestFile = imageBytes.toRequestBody("image/$imageExtension".toMediaTypeOrNull())
                    imagePart = MultipartBody.Part.createFormData("image", "new_product.$imageExtension", requestFile)
                }

                val response = apiClient.apiService.addProduct(
                    storeIdBody, titleBody, descBody, catBody, priceBody, qtyBody, imagePart
                )
                if (response.success) {
                    showSuccess(response.message)
                    // These reloads start their own coroutines, so onSuccess may run before the
                    // refreshed lists arrive.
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

}
