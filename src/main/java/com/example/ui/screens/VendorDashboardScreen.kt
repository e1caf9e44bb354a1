/*
 * Provides the vendor dashboard and a reusable image picker. ImagePicker opens the system content
 * picker for images, reads the picked file fully into memory along with its extension, and returns
 * the result on each composition. VendorDashboardScreen loads the vendor's products and the store
 * list once the user's store id is known. VendorStore then shows either a create-store form, or a
 * store editor followed by the product list with edit and delete and the incoming orders. Order
 * status moves along the nextStatuses map. Every write goes through the view model.
 */
package com.example.ui.screens

import android.webkit.MimeTypeMap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.model.Store
import com.example.data.model.User
import com.example.viewmodel.MarketplaceViewModel

/** Bytes and extension of a picked image; both stay null until one is picked, so none is sent. */
class PickedImage(val bytes: ByteArray? = null, val ext: String? = null)

/** A "Pick ..." button for the system picker; returns what was picked. */
@Composable
fun ImagePicker(label: String): PickedImage {
    val resolver = LocalContext.current.contentResolver
    /**
     * Kept per call site with plain remember, so the pick is dropped when that call leaves
     * composition or an enclosing key changes.
     */
    var picked by remember { mutableStateOf(PickedImage()) }
    /**
     * GetContent returns null when the user backs out, and the previous pick is then left
     * unchanged.
     */
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val type = resolver.getType(uri)
            // MimeTypeMap may not know the type (Robolectric's is empty), hence the fallback.
            val ext = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) ?: it.substringAfter("/") }
            // Reads the whole stream into a byte array and closes it through use. If
            // openInputStream returns null, bytes stay null and the pick counts as none.
            picked = PickedImage(resolver.openInputStream(uri)?.use { it.readBytes() }, ext)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { launcher.launch("image/*") }) { Text(label) }
        if (picked.bytes != null) {
            ImagePlaceholder(Modifier.size(32.dp))
            // For example, "Pick logo" shows " logo picked".
            Text(" ${label.removePrefix("Pick ")} picked")
        }
    }
    return picked
}

// Each order status leads to these next ones; Delivered and Cancelled end the flow.
private val nextStatuses = mapOf(
    "Placed" to listOf("Processing", "Cancelled"),
    "Processing" to listOf("Shipped", "Cancelled"),
    "Shipped" to listOf("Delivered")
)

@Composable
fun VendorDashboardScreen(viewModel: MarketplaceViewModel, onProductClick: (Int?) -> Unit, onBack: () -> Unit) {
    val user by viewModel.currentUser.collectAsState()
    val stores by viewModel.stores.collectAsState()
    // Null when the user has no store, and then nothing is loaded.
    val storeId = user?.store_id
    // Reruns when store_id changes, for example from null to an id after a store appears on the
    // user.
    LaunchedEffect(storeId) {
        if (storeId != null) {
            viewModel.loadVendorProducts(storeId)
            // The user carries no store description; an active store's one comes from this list.
            viewModel.loadStores()
        }
    }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader("Vendor dashboard", onBack)
        StatusArea(viewModel, showOffline = true)
        // The store is null when the loaded list has no entry with this id.
        user?.let { VendorStore(viewModel, it, stores.find { s -> s.id == storeId }, onProductClick) }
    }
}

@Composable
private fun VendorStore(viewModel: MarketplaceViewModel, u: User, store: Store?, onProductClick: (Int?) -> Unit) {
    val products by viewModel.vendorProducts.collectAsState()
    val orders by viewModel.vendorOrders.collectAsState()
    val storeId = u.store_id
    // Only an active store is in the list; until then the fields keep (saveably, across the product
    // form) what the vendor typed, so a pending store's description, known nowhere else, isn't blanked.
    var name by rememberSaveable(store) { mutableStateOf(store?.store_name ?: u.store_name ?: "") }
    var desc by rememberSaveable(store) { mutableStateOf(store?.description ?: "") }
    if (storeId != null) {
        ImagePlaceholder(Modifier.fillMaxWidth().height(80.dp))
        // The name and status come from the user object, not the editable fields, so edits appear
        // here only once the user changes.
        Text("Store: ${u.store_name}", style = MaterialTheme.typography.titleMedium)
        // Falls back to the typed description when the list has no entry for the store.
        Text("Description: ${store?.description ?: desc}")
        Text("Status: ${u.store_status}")
        if (u.store_status == "pending") Text("Awaiting admin approval")
    }
    Text(if (storeId == null) "Create your store" else "Edit store", style = MaterialTheme.typography.titleMedium)
    OutlinedTextField(name, { name = it }, label = { Text("Store name") }, modifier = Modifier.fillMaxWidth())
    OutlinedTextField(desc, { desc = it }, label = { Text("Store description") }, modifier = Modifier.fillMaxWidth())
    // Keyed so the picks made for the new store are not sent again by the edit form.
    key(storeId) {
        val logo = ImagePicker("Pick logo")
        val banner = ImagePicker("Pick banner")
        if (storeId == null) {
            Button(onClick = {
                viewModel.createStore(u.id, name, desc, logo.bytes, logo.ext, banner.bytes, banner.ext) {}
            }) { Text("Create store") }
        } else {
            // Status is the admin's to set, so none is sent.
            Button(onClick = {
                viewModel.updateStore(storeId, name, desc, null, logo.bytes, logo.ext, banner.bytes, banner.ext) {}
            }) { Text("Save store") }
        }
    }
    // Without a store, the products and orders sections are not composed at all.
    if (storeId == null) return

    Text("Products", style = MaterialTheme.typography.titleMedium)
    // A null id opens the product form in create mode.
    Button(onClick = { onProductClick(null) }) { Text("Add product") }
    products.forEach { p ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            ImagePlaceholder(Modifier.size(40.dp))
            Column(Modifier.weight(1f).padding(8.dp)) {
                Text(p.title)
                Text("Price: ${p.price}  Stock: ${p.quantity}")
            }
            TextButton(onClick = { onProductClick(p.id) }) { Text("Edit") }
            // Deletes straight away, with no confirmation step.
            TextButton(onClick = { viewModel.deleteProduct(p.id, storeId) }) { Text("Delete") }
        }
    }

    Text("Orders", style = MaterialTheme.typography.titleMedium)
    orders.forEach { o ->
        Text("Order #${o.id}  ${o.dateCreated}", Modifier.padding(top = 8.dp))
        Text("${o.customerName}, ${o.customerPhone}, ${o.customerAddress}")
        Text(o.productsText)
        Text("Total: ${o.totalAmount}  Status: ${o.status}")
        Row {
            // "Placed" offers Mark Processing and Mark Cancelled. "Delivered", "Cancelled" and any
            // unknown status have no entry, so orEmpty yields no buttons.
            nextStatuses[o.status].orEmpty().forEach { s ->
                TextButton(onClick = { viewModel.updateOrderStatus(o.id, s) }) { Text("Mark $s") }
            }
        }
    }
}
