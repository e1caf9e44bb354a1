/*
 * Edits a new or an existing product in one form. For an edit, the product is looked up by id in
 * vendorProducts, so the fields are prefilled only once that list holds it. Each field is
 * remembered with the found product as key and refills when the product appears or changes. Save
 * parses price and quantity and shows an error if either is not a number. Otherwise it calls
 * addProduct or updateProduct with the user's store id and any picked image, passing onBack for
 * the view model to call. Nothing is sent when the user has no store id.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun ProductFormScreen(productId: Int?, viewModel: MarketplaceViewModel, onBack: () -> Unit) {
    val user by viewModel.currentUser.collectAsState()
    val products by viewModel.vendorProducts.collectAsState()
    // For a new product (null id) nothing matches, so every field below starts empty.
    val product = products.find { it.id == productId }
    var title by remember(product) { mutableStateOf(product?.title ?: "") }
    var description by remember(product) { mutableStateOf(product?.description ?: "") }
    var category by remember(product) { mutableStateOf(product?.category ?: "") }
    // Double's toString is used, so price 5.0 shows as "5.0".
    var price by remember(product) { mutableStateOf(product?.price?.toString() ?: "") }
    var quantity by remember(product) { mutableStateOf(product?.quantity?.toString() ?: "") }
    // Not keyed on the product, so a shown error stays until the next Save.
    var formError by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader(if (productId == null) "New product" else "Edit product", onBack)
        StatusArea(viewModel, showOffline = true)
        OutlinedTextField(title, { title = it }, label = { Text("Title") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(description, { description = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(category, { category = it }, label = { Text("Category") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(price, { price = it }, label = { Text("Price") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(quantity, { quantity = it }, label = { Text("Quantity") }, modifier = Modifier.fillMaxWidth())
        ImagePlaceholder(Modifier.fillMaxWidth().height(80.dp))
        // The pick lives in ImagePicker's own state. Each recomposition returns it anew, so the
        // Save lambda built in that pass sees the latest pick.
        val image = ImagePicker("Pick image")
        formError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = {
            val p = price.toDoubleOrNull()
            val q = quantity.toIntOrNull()
            val storeId = user?.store_id
            formError = if (p == null || q == null) "Price and quantity must be numbers" else null
            if (p != null && q != null && storeId != null) {
                // A null productId means create. Any id means update, even when the product was
                // not found in vendorProducts.
                if (productId == null) {
                    viewModel.addProduct(storeId, title, description, category, p, q, image.bytes, image.ext, onBack)
                } else {
                    viewModel.updateProduct(productId, storeId, title, description, category, p, q, image.bytes, image.ext, onBack)
                }
            }
        }) { Text("Save product") }
    }
}
