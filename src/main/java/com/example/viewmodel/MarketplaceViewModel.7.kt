package com.example.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.ApiClient
import com.example.data.model.User
import com.example.data.pref.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val apiClient = ApiClient.getInstance()

    private val _currentUser = MutableStateFlow<User?>(sessionManager.getUser())
    private val _isLoading = MutableStateFlow(false)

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
        // The work stops if the ViewModel is cleared, in which case onSuccess never runs.
        viewModelScope.launch {
            _isLoading.value = true
            // Clear any earlier message so a previous failure doesn't linger over this attempt.
            clearError()
            try {
                val idBody = productId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val tBody = title.toRequestBody("text/plain".toMediaTypeOrNull())
                val dBody = description.toRequestBody("text/plain".toMediaTypeOrNull())
                val cBody = category.toRequestBody("text/plain".toMediaTypeOrNull())
                // Double.toString keeps a decimal point even for whole prices: 10.0 is sent as
                // "10.0", 12.5 as "12.5".
                val pBody = price.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val sBody = quantity.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                var imgPart: MultipartBody.Part? = null
                // An image part is built only when both the bytes and the extension are given, so
                // leaving either null sends no image.
                if (imageBytes != null && imageExtension != null) {
                    // The whole array is sent (offset 0 to size), typed from the extension: "png"
                    // gives "image/png". An extension that doesn't parse as a media type gives a
                    // part with no content type.
                    val reqFile = imageBytes.toRequestBody("image/$imageExtension".toMediaTypeOrNull(), 0, imageBytes.size)
                    // The filename is fixed apart from its extension, e.g. "jpg" gives
                    // "updated_product.jpg".
                    imgPart = MultipartBody.Part.createFormData("image", "updated_product.$imageExtension", reqFile)
                }

                val resp = apiClient.getApiService().updateProduct(idBody, tBody, dBody, cBody, pBody, sBody, imgPart)
                if (resp.success) {
                    showSuccess(resp.message)
                    // Both the store's list and the full product list are refreshed before the
                    // caller's onSuccess runs.
                    loadVendorProducts(storeId)
                    loadProducts()
                    onSuccess()
                } else {
                    showError(resp.message)
                }
            } catch (e: Exception) {
                showError("Unable to update product. Network error or payload error.")
            } finally {
                // Reset on every path, including thrown exceptions.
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
                val req = com.example.data.api.DeleteProductRequest(productId)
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

                var banPart: MultipartBody.Part? = null
                if (bannerBytes != null && bannerExt != null) {
                    val f = bannerBytes.toRequestBody("image/$bannerExt".toMediaTypeOrNull(), 0, bannerBytes.size)
                    banPart = MultipartBody.Part.createFormData("banner", "store_banner.$bannerExt", f)
                }

                val resp = apiClient.getApiService().createStore(ownerBody, nameBody, descBody, logoPart, banPart)
                // Data must be present as well as success, because its id, name and status are
                // cached into the session below.
                if (resp.success && resp.data != null) {
                    // Update the cached store details of the local user
                    sessionManager.updateStoreInfo(resp.data.id, resp.data.store_name, resp.data.status)
                    // Re-read from the session so observers of the current user see the new store
                    // fields.
                    _currentUser.value = sessionManager.getUser()
                    showSuccess(resp.message)
                    loadStores()
                    onSuccess()
                } else {
                    showError(resp.message)
                }
            } catch (e: Exception) {
                // A null localizedMessage shows as the text "null" in this message.
                showError("Store registration failed. Please verify PHP connection host: ${e.localizedMessage}")
            } finally {
                _isLoading.value = false
            }
        }
    }

}
