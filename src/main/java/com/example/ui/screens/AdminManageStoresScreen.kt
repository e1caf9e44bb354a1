/*
 * Lists each store in adminStores with its owner, its status and three buttons that pass a new
 * status to adminUpdateStoreStatus. It first asks the view model to load the list when the screen
 * enters composition. The list redraws whenever adminStores emits, so a status change appears once
 * the view model publishes the updated list.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun AdminManageStoresScreen(viewModel: MarketplaceViewModel, onBack: () -> Unit) {
    val stores by viewModel.adminStores.collectAsState()
    // Keyed on Unit, the load runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { viewModel.adminLoadStores() }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        // Kept outside the list, so scrolling never disposes StatusArea (which clears the messages).
        ScreenHeader("Manage stores", onBack)
        StatusArea(viewModel)
        LazyColumn {
            // An empty list shows this one placeholder row, and items below then adds nothing.
            if (stores.isEmpty()) item { Text("No stores") }
            // Keys must be unique within the list; Compose throws if two stores share an id.
            items(stores, key = { it.id }) { s ->
                // The tag lets a test pick this store's buttons, whose labels repeat on every row.
                Column(Modifier.fillMaxWidth().testTag(s.store_name).padding(vertical = 8.dp)) {
                    Text(s.store_name, style = MaterialTheme.typography.titleMedium)
                    // Missing owner fields print a dash, e.g. Owner: - (-).
                    Text("Owner: ${s.owner_name ?: "-"} (${s.owner_email ?: "-"})")
                    Text("Status: ${s.status}")
                    // A status other than these three leaves all three buttons enabled.
                    Row {
                        // The current status is disabled, as setting it again changes nothing.
                        listOf("active", "suspended", "pending").forEach { st ->
                            TextButton({ viewModel.adminUpdateStoreStatus(s.id, st) }, enabled = s.status != st) { Text(st) }
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}
