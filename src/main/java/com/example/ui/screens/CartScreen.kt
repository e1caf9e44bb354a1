/*
 * Shows the cart lines from cartItems with buttons that change or remove each line, then a
 * checkout form. The name, phone and address live only in this screen's remembered state and go to
 * placeOrders when the order is placed. The total is worked out here from the lines, and the form
 * sits as the last item of the same scrolling list.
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
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
fun CartScreen(viewModel: MarketplaceViewModel, onBack: () -> Unit) {
    val cartItems by viewModel.cartItems.collectAsState()
    // remember keeps the typed text across recompositions but drops it when the screen leaves
    // composition; nothing here clears it after an order.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        ScreenHeader("Cart", onBack)
        StatusArea(viewModel)
        // weight(1f) lets the list take the height left under the header and status area.
        LazyColumn(Modifier.weight(1f)) {
            // Without a key, rows are tracked by position, so removing a line shifts the rows
            // after it.
            items(cartItems) { c ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    Text(c.title)
                    // A missing store name prints empty, e.g. null and 3.5 give " | $3.50".
                    Text("%s | $%.2f".format(c.storeName ?: "", c.price))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The view model removes the line when the quantity reaches 0.
                        TextButton(onClick = { viewModel.updateCartItemQuantity(c.productId, c.quantity - 1) }) { Text("-") }
                        Text("Quantity: ${c.quantity}")
                        TextButton(onClick = { viewModel.updateCartItemQuantity(c.productId, c.quantity + 1) }) { Text("+") }
                        TextButton(onClick = { viewModel.removeFromCart(c.productId) }) { Text("Remove") }
                    }
                }
            }
            // The form stays visible with an empty cart, so checkout can report that itself.
            item {
                Column {
                    // Lines of 2 at 3.50 and 1 at 1.25 give 2*3.50 + 1*1.25 = 8.25, shown as
                    // Total: $8.25.
                    if (cartItems.isEmpty()) Text("Your cart is empty")
                    else Text("Total: $%.2f".format(cartItems.sumOf { it.price * it.quantity }), style = MaterialTheme.typography.titleMedium)
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
                    OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Phone") }, singleLine = true)
                    OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text("Delivery address") })
                    // The fields go to placeOrders exactly as typed; no check is made here.
                    Button(onClick = { viewModel.placeOrders(name, phone, address) }, Modifier.fillMaxWidth()) { Text("Place order") }
                }
            }
        }
    }
}
