/*
 * Shows the admin totals held in the view model's adminStats and asks for a fresh load when the
 * screen enters composition. It offers buttons that hand off to the two manage screens through the
 * caller's callbacks. The figures render only once adminStats holds a non-null value, and they
 * redraw each time it emits.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun AdminDashboardScreen(
    viewModel: MarketplaceViewModel,
    onManageStores: () -> Unit,
    onManageUsers: () -> Unit,
    onBack: () -> Unit
) {
    // Until a non-null value arrives, the block below is skipped and only the header, status area
    // and buttons show.
    val stats by viewModel.adminStats.collectAsState()
    // Reloaded each time the dashboard is shown, so totals follow changes made on the manage screens.
    LaunchedEffect(Unit) { viewModel.adminLoadStats() }
    // Modifiers are immutable, so the padding added for the first button makes a new chain and
    // wide itself stays unpadded for the second.
    val wide = Modifier.fillMaxWidth()
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader("Admin dashboard", onBack)
        StatusArea(viewModel)
        stats?.let { s ->
            Text("Users: ${s.total_users}")
            Text("Stores: ${s.total_stores}")
            Text("Products: ${s.total_products}")
            Text("Orders: ${s.total_orders}")
            // Two decimals in the default locale, so 1234.5 shows as Sales: 1234.50.
            Text("Sales: %.2f".format(s.total_sales))
            Text("Stores by status", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
            Text("Pending: ${s.stores_count.pending}")
            Text("Active: ${s.stores_count.active}")
            Text("Suspended: ${s.stores_count.suspended}")
        }
        Button(onManageStores, wide.padding(top = 8.dp)) { Text("Manage stores") }
        Button(onManageUsers, wide) { Text("Manage users") }
    }
}
