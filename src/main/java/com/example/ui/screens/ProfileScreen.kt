/*
 * Builds the profile screen. At the top is an editable server URL saved through the view model.
 * Below it is either a guest prompt or the signed-in user's details, role dashboards, password
 * change, order list and logout. The URL field mirrors the saved apiUrl flow and is refilled when
 * that value changes. Which controls appear below the divider depends only on whether currentUser
 * is null and on the exact role string.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun ProfileScreen(
    viewModel: MarketplaceViewModel,
    onVendorDashboard: () -> Unit,
    onAdminDashboard: () -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit
) {
    val user by viewModel.currentUser.collectAsState()
    val apiUrl by viewModel.apiUrl.collectAsState()
    val orders by viewModel.localOrders.collectAsState()
    // Keyed on apiUrl so the field refills when the saved value changes.
    var url by remember(apiUrl) { mutableStateOf(apiUrl) }
    // The password fields are plain remembered state and are cleared only by the callback given to
    // changePassword.
    var current by remember { mutableStateOf("") }
    var newPass by remember { mutableStateOf("") }
    val wide = Modifier.fillMaxWidth()
    val title = MaterialTheme.typography.titleMedium
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader("Profile", onBack)
        StatusArea(viewModel)
        OutlinedTextField(url, { url = it }, wide, label = { Text("Server URL") }, singleLine = true)
        // The URL is trimmed before saving, so surrounding spaces from a paste are dropped.
        Button({ viewModel.updateApiUrl(url.trim()) }, wide) { Text("Save") }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // Copied into a local val so Kotlin can smart-cast it to non-null; a delegated property
        // cannot be smart-cast.
        val u = user
        if (u == null) {
            Text("You are browsing as a guest.")
            // Login's route is the one onLogout opens.
            Button(onLogout, wide) { Text("Login") }
        } else {
            Text(u.fullname, style = title)
            Text(u.email)
            Text("Role: ${u.role}")
            // Exact string comparisons: any role other than "vendor" or "admin" shows neither
            // dashboard button.
            if (u.role == "vendor") Button(onVendorDashboard, wide) { Text("Vendor dashboard") }
            if (u.role == "admin") Button(onAdminDashboard, wide) { Text("Admin dashboard") }
            OutlinedTextField(
                current, { current = it }, wide, label = { Text("Current password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            OutlinedTextField(
                newPass, { newPass = it }, wide, label = { Text("New password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            Button({ viewModel.changePassword(current, newPass) { current = ""; newPass = "" } }, wide) {
                Text("Change password")
            }
            Text("My orders", style = title, modifier = Modifier.padding(top = 8.dp))
            if (orders.isEmpty()) Text("No orders yet")
            // forEach inside the scrolling Column composes every order at once, unlike a lazy
            // list.
            orders.forEach { o ->
                Text("Order #${o.id}: ${o.productsText}")
                // For example, total 12.5 and status "Shipped" give "Total: 12.50 · Shipped · "
                // followed by the date as stored. The decimal separator follows the default
                // locale.
                Text("Total: %.2f · %s · %s".format(o.totalAmount, o.status, o.dateCreated))
                HorizontalDivider()
            }
            // onLogout is handed to logout, which decides whether and when it runs.
            OutlinedButton({ viewModel.logout(onLogout) }, wide.padding(top = 8.dp)) { Text("Logout") }
        }
    }
}
