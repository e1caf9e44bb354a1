/*
 * Tests the vendor dashboard: creating and editing the store, adding, editing and deleting
 * products, and moving an order's status on. Each result is checked through the stub server's API.
 * Image picking is played out in a fixed order. The click's activity-result request, which
 * Robolectric records instead of launching, is taken. A provider that answers image/png and a
 * three-byte stream are registered for a content uri. That uri is then dispatched as the request's
 * result.
 */
package com.example

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.ByteArrayInputStream

/** Answers the MIME type of a picked image, which the screens turn into the file's extension. */
class PngProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    /**
     * Queries, inserts, deletes and updates answer nothing or zero rows; only getType gives a
     * value.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

class VendorJobsTest : AppTest() {
    /** Plays the system picker: the screen's GET_CONTENT request is answered with a PNG. */
    private fun pick(button: String) {
        // The authority must match the uri built below, or the resolver finds no provider for it.
        ShadowContentResolver.registerProviderInternal("test.images", PngProvider())
        click(button)
        // Robolectric keeps the started request, with its request code, instead of opening a
        // picker.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        // Checks that the screen asked for images only.
        assertEquals("image/*", request.intent.type)
        val uri = Uri.parse("content://test.images/$button.png")
        // The bytes only have to be readable; the stub server keeps just a path for uploads, not
        // the content.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // Sending the uri under the request's code reaches the screen's result callback as a real
        // pick would.
        rule.runOnUiThread { rule.activity.activityResultRegistry.dispatchResult(request.requestCode, uri) }
        wait("picked")
    }

    private fun openDashboard(email: String) {
        login(email)
        click("Profile"); click("Vendor dashboard")
    }

    private fun products(store: Int) = rows("products/get_products.php?store_id=$store")

    @Test
    fun vendorCreatesTheStoreWithALogo() {
        register("v@x.com", "vendor")
        openDashboard("v@x.com")
        type("Store name", "Shop One"); type("Store description", "Fresh things")
        pick("Pick logo"); click("Create store")
        // The stub server creates every store as pending.
        wait("Awaiting admin approval")
        val store = rows("stores/list_stores.php?search=Shop").getJSONObject(0)
        assertEquals("pending", store.getString("status"))
        // The stub server stores an uploaded file as "uploads/<n>_<filename>". The name must end
        // in .png, and no banner was picked.
        assertTrue(store.getString("logo").endsWith(".png"))
        assertTrue(store.isNull("banner"))
    }

    @Test
    fun vendorEditsTheStore() {
        val store = shop("a@x.com", "Alpha Shop")
        openDashboard("a@x.com")
        type("Store name", "Alpha Two"); click("Save store")
        wait("Store: Alpha Two")
        // The store is found by its owner, so the rename applies to the same store.
        assertEquals("Alpha Two", rows("stores/list_stores.php?owner_id=${vm.currentUser.value!!.id}").getJSONObject(0).getString("store_name"))
        // Saving the store's details leaves the approved status as it was.
        assertEquals("active", rows("stores/list_stores.php?search=Alpha").getJSONObject(0).getString("status"))
        // The store id in the session is unchanged by the edit.
        assertEquals(store, vm.currentUser.value!!.store_id)
    }

    @Test
    fun vendorListsTheStoreProducts() {
        shop("a@x.com", "Alpha Shop", "Red Apple" to "Fruit", "Blue Pen" to "Office")
        shop("b@x.com", "Beta Store", "Green Tea" to "Drinks")
        openDashboard("a@x.com")
        wait("Red Apple"); wait("Blue Pen")
        // The dashboard lists only the vendor's own store's products.
        assertTrue(!shows("Green Tea"))
    }

    @Test
    fun vendorAddsAProductWithAnImage() {
        val store = shop("a@x.com", "Alpha Shop")
        openDashboard("a@x.com")
        click("Add product")
        type("Title", "Widget"); type("Category", "Tools"); type("Price", "9.5"); type("Quantity", "5")
        pick("Pick image"); click("Save product")
        wait("Widget")
        // shop() was called with no products, so the new one is the store's only product.
        val product = products(store).getJSONObject(0)
        assertEquals(9.5, product.getDouble("price"), 0.0)
        assertTrue(product.getString("image").endsWith(".png"))
    }

    @Test
    fun productFormRefusesANonNumericPrice() {
        val store = shop("a@x.com", "Alpha Shop")
        openDashboard("a@x.com")
        click("Add product")
        type("Title", "Widget"); type("Category", "Tools"); type("Price", "abc"); type("Quantity", "5")
        click("Save product")
        wait("Price and quantity must be numbers")
        // The refused form sent nothing to the server.
        assertEquals(0, products(store).length())
    }

    @Test
    fun vendorEditsAProduct() {
        val store = shop("a@x.com", "Alpha Shop", "Red Apple" to "Fruit")
        openDashboard("a@x.com")
        // The store has one product, so the first Edit button is its.
        click("Edit"); wait("Edit product")
        type("Price", "3.25"); click("Save product")
        // 3.25 is exact as a double, so the == comparison can match.
        until { products(store).getJSONObject(0).getDouble("price") == 3.25 }
    }

    @Test
    fun vendorDeletesAProduct() {
        val store = shop("a@x.com", "Alpha Shop", "Red Apple" to "Fruit", "Blue Pen" to "Office")
        openDashboard("a@x.com")
        wait("Blue Pen")
        // The first Delete in the list is clicked; only the counts are checked afterwards, not
        // which product went.
        click("Delete")
        until { products(store).length() == 1 }
        // The dashboard's own list must also reload to one product.
        until { vm.vendorProducts.value.size == 1 }
    }

    @Test
    fun vendorMovesAnOrderOn() {
        val store = shop("a@x.com", "Alpha Shop", "Red Apple" to "Fruit")
        val customer = register("cu@x.com")
        // Two Red Apples out of the 10 in stock.
        order(customer, store, 2, "2x Red Apple")
        openDashboard("a@x.com")
        wait("2x Red Apple")
        click("Mark Processing")
        // Orders start as "Placed" on the stub server; the button moves this one to Processing.
        until { rows("orders/get_store_orders.php?store_id=$store").getJSONObject(0).getString("status") == "Processing" }
        wait("Status: Processing")
    }
}
