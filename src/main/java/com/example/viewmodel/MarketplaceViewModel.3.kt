package com.example.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.ApiClient
import com.example.data.api.ChangePasswordRequest
import com.example.data.api.LoginRequest
import com.example.data.api.ResetPasswordRequest
import com.example.data.model.Product
import com.example.data.model.User
import com.example.data.pref.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    internal val apiClient = ApiClient(sessionManager)

    /**
     * Starts from the stored session, so a user saved by an earlier login is signed in without
     * calling login again.
     */
    private val _currentUser = MutableStateFlow<User?>(sessionManager.getUser())
    val currentUser: StateFlow<User?> = _currentUser

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    internal val _isLoading = MutableStateFlow(false)
    val isLoading : StateFlow<Boolean> = _isLoading

    private val _vendorProducts = MutableStateFlow<List<Product>>(emptyList())
    val vendorProductsList: StateFlow<List<Product>> = _vendorProducts

    // --- Auth Actions ---

    fun login(email: String, pass: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            _isOffline.value = false
            clearError()
            try {
                val apiService = apiClient.getApiService()
                val response = apiService.login(LoginRequest(email, pass))
                // A success flag with no data is treated as a failed login, and the session is
                // left untouched.
                if (response.success && response.data != null) {
                    val user = response.data as User
                    // The session is stored and the flow updated before onSuccess, so any screen
                    // opened from the callback already sees the user.
                    sessionManager.saveSession(user)
                    _currentUser.value = user
                    showSuccess("Logged in successfully!")
                    onSuccess()
                } else {
                    showError("login faild")
                }
            } catch (e: Exception) {
                showError("login faild")
            } finally {
                // Runs on success, failure and exception alike, so the loading indicator is always
                // reset.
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
            sessionManager.logout()
            _currentUser.value = null
            // The product list is emptied so the next account does not see the previous user's
            // products.
            _vendorProducts.value = emptyList()
            showSuccess("Logged out successfully.")
            onSuccess()
        }
    }

    fun changePassword(currentPass: String, newPass: String, onSuccess: () -> Unit) {
        // The user is read before launching, so when nobody is logged in no request is sent and
        // the loading flag is never set.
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
                    ChangePasswordRequest(userId = loggedInUser.id, currentPass, newPass)
                )
                // The server's message is shown for both outcomes; only a thrown exception gets
                // the fixed text.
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

}
