/*
 * Shows the marketplace home: a search box, a scrolling row of category chips, and one lazy list
 * with a products section followed by a stores section. The lists come from the view model's
 * products and stores flows, and the cart count comes from cartItems. The first composition loads
 * both lists unfiltered. The Search button reloads products by the selected category and query and
 * stores by query alone, while tapping a chip reloads products only. Taps on a product or store
 * row pass its id to the navigation callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.Product
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun MarketplaceHomeScreen(
    viewModel: MarketplaceViewModel,
    onProductClick: (Int) -> Unit,
    onStoreClick: (Int) -> Unit,
    onProfileClick: () -> Unit,
    onCartClick: () -> Unit
) {
    val products by viewModel.products.collectAsState()
    val stores by viewModel.stores.collectAsState()
    val cartItems by viewModel.cartItems.collectAsState()
    var query by remember { mutableStateOf("") }
    // "All" is only a chip label held in local state, and it is passed to loadProducts unchanged
    // when its chip is chosen.
    var category by remember { mutableStateOf("All") }
    // Categories seen so far are kept, so a filtered list still offers the other chips.
    var categories by remember { mutableStateOf(listOf<String>()) }
    // Keyed on Unit, so the unfiltered loads run once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadProducts()
        viewModel.loadStores()
    }
    // Reruns whenever the products list changes. For example, known ["Books","Toys"] plus a new
    // list with "Toys" and "Games" gives ["Books","Toys","Games"], because distinct keeps first
    // occurrences in order.
    LaunchedEffect(products) { categories = (categories + products.map { it.category }).distinct() }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        ScreenHeader("Marketplace") {
            // Shows the size of cartItems, so it counts entries rather than summed quantities.
            TextButton(onClick = onCartClick) { Text("Cart (${cartItems.size})") }
            TextButton(onClick = onProfileClick) { Text("Profile") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(query, { query = it }, Modifier.weight(1f), label = { Text("Search text") }, singleLine = true)
            // Search reuses the selected chip for products, but stores are filtered by text alone.
            Button(onClick = { viewModel.loadProducts(category, query); viewModel.loadStores(query) }, Modifier.padding(start = 8.dp)) {
                Text("Search")
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            (listOf("All") + categories).forEach { c ->
                FilterChip(c == category, { category = c; viewModel.loadProducts(c, query) }, { Text(c) }, Modifier.padding(end = 8.dp))
            }
        }
        StatusArea(viewModel, showOffline = true)
        // weight(1f) gives the list the height left below the header, search and chips, so the
        // list scrolls on its own.
        LazyColumn(Modifier.weight(1f)) {
            item { Text("Products", style = MaterialTheme.typography.titleMedium) }
            items(products) { p -> ProductRow(p) { onProductClick(p.id) } }
            item { Text("Stores", style = MaterialTheme.typography.titleMedium) }
            items(stores) { s ->
                Column(Modifier.fillMaxWidth().clickable { onStoreClick(s.id) }.padding(vertical = 8.dp)) {
                    Text(s.store_name)
                    s.description?.let { Text(it) }
                }
            }
        }
    }
}

/** One product line, also used by the store profile. */
@Composable
internal fun ProductRow(p: Product, onClick: () -> Unit) {
    // The whole row is the click target, so the placeholder, title and details all open the
    // product.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        ImagePlaceholder(Modifier.size(48.dp))
        Column(Modifier.padding(start = 8.dp)) {
            Text(p.title)
            // For example, price 5.0, no store name and category "Toys" give "$5.00 |  | Toys".
            // format uses the default locale, so the decimal separator may be a comma.
            Text("$%.2f | %s | %s".format(p.price, p.store_name ?: "", p.category))
        }
    }
}
