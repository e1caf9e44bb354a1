/*
 * Shows one store: its name, description and status come from the stores flow, and its products
 * come from vendorProducts filtered to this store id. Entering with a new storeId loads that
 * store's products. The store list is not loaded here, so it holds whatever was last loaded.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun StoreProfileScreen(storeId: Int, viewModel: MarketplaceViewModel, onProductClick: (Int) -> Unit, onBack: () -> Unit) {
    val stores by viewModel.stores.collectAsState()
    val vendorProducts by viewModel.vendorProducts.collectAsState()
    val store = stores.find { it.id == storeId }
    // vendorProducts is shared with the vendor dashboard, so another store's list can linger until this load ends.
    val products = vendorProducts.filter { it.store_id == storeId }
    // Reruns when storeId changes, not on recomposition.
    LaunchedEffect(storeId) { viewModel.loadVendorProducts(storeId) }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        // A search on home can leave this store out of stores; its products still carry the name.
        ScreenHeader(store?.store_name ?: products.firstOrNull()?.store_name ?: "Store", onBack)
        ImagePlaceholder(Modifier.fillMaxWidth().height(80.dp))
        store?.let {
            it.description?.let { d -> Text(d) }
            Text("Status: ${it.status}")
        }
        StatusArea(viewModel, showOffline = true)
        LazyColumn(Modifier.weight(1f)) {
            items(products) { p -> ProductRow(p) { onProductClick(p.id) } }
        }
    }
}
