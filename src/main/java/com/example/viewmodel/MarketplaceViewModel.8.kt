package com.example.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.AdminUpdateStoreStatusRequest
import com.example.data.api.ApiClient
import com.example.data.model.Store
import com.example.data.pref.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// Store update and admin store actions, which call the API in a coroutine and report
// loading state, success and errors.
// Members used here, declared in other parts of the class:
//   fun clearError()
//   fun showError(msg: String)
//   fun showSuccess(msg: String)
//   fun loadStores(s: String? = null)
//   fun adminLoadStats()
class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val apiClient = ApiClient(sessionManager)

    // User / Session State
    private val _currentUser = MutableStateFlow(sessionManager.getUser())
    private val _isLoading = MutableStateFlow(false)

    // Store State
    private val _adminStores = MutableStateFlow<List<Store>>(emptyList())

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
            // Set before the request and cleared in finally, so errors and exceptions also end
            // loading.
            _isLoading.value = true
            // Drops any earlier error before this request can report a new one.
            clearError()
            try {
                val storeIdPart = storeId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val namePart = name.toRequestBody("text/plain".toMediaTypeOrNull())
                val descPart = desc.toRequestBody("text/plain".toMediaTypeOrNull())
                val statusPart = status?.toRequestBody("text/plain".toMediaTypeOrNull())

                // The logo is attached only when both bytes and extension are given; otherwise
                // null is passed for the logo part.
                val logoPartData = if (logoBytes != null && logoExt != null) {
                    // The media type comes from the extension: "png" gives "image/png". With
                    // storeId 12, the file name is "logo_12.png".
                    val reqFile = logoBytes.toRequestBody("image/$logoExt".toMediaTypeOrNull(), 0, logoBytes.size)
                    MultipartBody.Part.createFormData("logo", "logo_$storeId.$logoExt", reqFile)
                } else null

                // The banner follows the same rule as the logo: both bytes and extension are
                // needed.
                val bannerPartData = if (bannerBytes != null && bannerExt != null) {
                    val reqFile = bannerBytes.toRequestBody("image/$bannerExt".toMediaTypeOrNull(), 0, bannerBytes.size)
                    MultipartBody.Part.createFormData("banner", "banner_$storeId.$bannerExt", reqFile)
                } else null

                val api = apiClient.getApiService()
                val response = api.updateStore(storeIdPart, namePart, descPart, statusPart, logoPartData, bannerPartData)
                if (response.success && response.data != null) {
                    // Session storage is written first so that the getUser() read on the next line
                    // returns the new store id, name and status.
                    sessionManager.updateStoreInfo(response.data.id, response.data.store_name, response.data.status)
                    _currentUser.value = sessionManager.getUser()
                    showSuccess(response.message)
                    loadStores()
                    // onSuccess runs only when the response reports success and carries store
                    // data.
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
                    // The whole list is replaced. On failure, the previously loaded list stays as
                    // it was.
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
                    // adminLoadStores launches its own coroutine, so this call returns before the
                    // list is reloaded.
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

}
