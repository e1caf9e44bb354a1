/*
 * Shows one product from the shared productDetails flow, which this screen refills by loading
 * whenever the requested id changes. Nothing is drawn until the flow holds the product with that
 * id. The user picks a quantity with -/+ buttons, kept between 1 and the stock, and adds that many
 * to the cart through the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun ProductDetailsScreen(productId: Int, viewModel: MarketplaceViewModel, onStoreClick: (Int) -> Unit, onBack: () -> Unit) {
    val details by viewModel.productDetails.collectAsState()
    // Until this load clears it, the flow may still hold the product opened before.
    val product = details?.takeIf { it.id == productId }
    // Keyed on productId, so opening another product resets the count to 1.
    var quantity by remember(productId) { mutableStateOf(1) }
    // Reruns only when productId changes, not on recomposition.
    LaunchedEffect(productId) { viewModel.loadProductDetails(productId) }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader("Product details", onBack)
        StatusArea(viewModel)
        product?.let { p ->
            ImagePlaceholder(Modifier.fillMaxWidth().height(120.dp))
            Text(p.title, style = MaterialTheme.typography.titleLarge)
            Text("$%.2f".format(p.price))
            Text("Category: ${p.category}")
            p.description?.let { Text(it) }
            Text("In stock: ${p.quantity}")
            // Shows "Store" when the product has no store name; navigation uses store_id either
            // way.
            TextButton(onClick = { onStoreClick(p.store_id) }) { Text(p.store_name ?: "Store") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The bounds come from the enabled flags. With stock 3 the count moves within
                // 1..3. With stock 0, + and Add to cart are both disabled.
                TextButton(onClick = { quantity-- }, enabled = quantity > 1) { Text("-") }
                Text("Quantity: $quantity")
                TextButton(onClick = { quantity++ }, enabled = quantity < p.quantity) { Text("+") }
            }
            Button(onClick = { viewModel.addToCart(p, quantity) }, enabled = p.quantity > 0) { Text("Add to cart") }
        }
    }
}
