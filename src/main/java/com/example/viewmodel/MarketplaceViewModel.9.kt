package com.example.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.api.AdminUpdateUserRoleRequest
import com.example.data.api.ApiClient
import com.example.data.model.AdminDashboardStats
import com.example.data.model.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Admin actions of MarketplaceViewModel that load and change users and dashboard statistics,
// each run in the view model scope with a loading flag.
// Members used here and declared elsewhere in the class:
//   fun clearError()
//   fun showError(msg: String)
//   fun showSuccess(msg: String)
class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {
    // ApiClient Singleton Instance
    private val apiClient = ApiClient.getInstance(application.applicationContext)

    // General UI State Streams
    private val _isLoading = MutableStateFlow(false)

    // Admin Dashboard Streams
    private val _adminUsers = MutableStateFlow<List<User>>(emptyList())

    /**
     * These zeros are shown until the first successful stats load; a failed load keeps whatever
     * values were there before.
     */
    private val _adminStats = MutableStateFlow<AdminDashboardStats>(
        AdminDashboardStats(
            total_users = 0,
            total_products = 0,
            total_orders = 0,
            total_revenue = 0.0,
            daily_sales_revenue = 0.0
        )
    )

    /**
     * All admin actions share the single _isLoading flag, so the finally block of one call can
     * clear it while another call is still running.
     */
    fun adminLoadUsers() {
        viewModelScope.launch {
            _isLoading.value = true
            clearError()
            try {
                val response = apiClient.apiService.adminListUsers()
                // A success flag with null data counts as a failure, and the previous list is
                // kept.
                if (response.success && response.data != null) {
                    _adminUsers.value = response.data
                } else {
                    showError(response.message)
                }
            } catch (e: Exception) {
                // The exception itself is dropped; users only see this fixed message.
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
                val response = apiClient.apiService.adminUpdateUserRole(AdminUpdateUserRoleRequest(userId, role))
                if (response.success) {
                    showSuccess(response.message)
                    // adminLoadUsers starts its own coroutine and returns at once, so the list
                    // reload finishes after this call's finally block has already run.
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
                val response = apiClient.apiService.adminDeleteUser(userId = userId)
                if (response.success) {
                    showSuccess(response.message)
                    adminLoadUsers()
                    // A deletion changes the user count as well as the list, so both reloads are
                    // started, and they run concurrently.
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
                val response = apiClient.apiService.adminGetDashboardStats()
                if (response.success && response.data != null) {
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

}
