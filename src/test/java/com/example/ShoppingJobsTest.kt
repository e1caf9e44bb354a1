/*
 * Runs browsing, search, offline fallback, product details, the store page, the cart and checkout
 * over the two stores and three products from seed(). Several tests fill the cart by calling
 * addToCart on the UI thread instead of tapping through product screens. Checkout results are read
 * back from the server's order list.
 */
package com.example

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ShoppingJobsTest : AppTest() {
    @Test
    fun browseAllByCategoryAndBySearch() {
        seed()
        // All three seeded products show on the start screen without any filter.
        wait("Green Tea"); assertTrue(shows("Red Apple"))
        // The Office category chip should leave only Blue Pen.
        click("Office")
        until { !shows("Red Apple") }; assertTrue(shows("Blue Pen"))
        // The search waits for the All chip's list, so that load can't end last and unfilter it.
        click("All"); wait("Red Apple")
        type("Search text", "Tea"); click("Search")
        until { !shows("Blue Pen") }; assertTrue(shows("Green Tea"))
    }

    @Test
    fun activeStoresAreListedAndSearched() {
        seed()
        val owner = register("c@x.com", "vendor")
        // New stores start pending on the stub server, so Gamma Pending must stay out of the list.
        form("stores/create_store.php", "owner_id" to "$owner", "store_name" to "Gamma Pending", "description" to "new")
        wait("Beta Store"); assertFalse(shows("Gamma Pending"))
        type("Search text", "Beta"); click("Search")
        until { !shows("Alpha Shop") }; assertTrue(shows("Beta Store"))
    }

    @Test
    fun offlineBrowsingUsesTheCache() {
        seed()
        wait("Beta Store")
        // With the server stopped, the reload that Search starts fails, and the screens fall back
        // to what earlier loads put in the cache.
        server.shutdown()
        click("Search")
        wait("Offline: showing cached data")
        assertTrue(shows("Red Apple") && shows("Beta Store"))
        click("Beta Store")
        // The store page offline shows only Beta Store's cached product.
        wait("Green Tea"); assertFalse(shows("Blue Pen"))
    }

    @Test
    fun productDetailsAddToCartAddsUp() {
        seed()
        // shop() gives each product 10 in stock.
        click("Red Apple"); wait("In stock: 10")
        // The + sets 2 before the first add. The second add adds another 2 to the same line,
        // giving 4.
        click("+"); click("Add to cart")
        until { vm.cartItems.value.singleOrNull()?.quantity == 2 }
        click("Add to cart")
        until { vm.cartItems.value.single().quantity == 4 }
    }

    @Test
    fun storeProfileShowsItsProducts() {
        seed()
        click("Alpha Shop")
        wait("Blue Pen"); assertTrue(shows("Red Apple")); assertFalse(shows("Green Tea"))
    }

    @Test
    fun cartChangesQuantitiesAndRemovesLines() {
        seed()
        wait("Blue Pen")
        // Red Apple ×1 plus Blue Pen ×2 at 2.5 each gives 2.5 + 5.0 = 7.50.
        rule.runOnUiThread { vm.products.value.forEach { if (it.title != "Green Tea") vm.addToCart(it, if (it.title == "Red Apple") 1 else 2) } }
        click("Cart (2)"); wait("Total: $7.50")
        // Taking a quantity from 1 to 0 drops the line. The 5.00 that follows is the Blue Pen
        // line, 2 × 2.5.
        rule.onAllNodesWithText("-")[0].performClick()
        until { vm.cartItems.value.size == 1 }
        wait("Total: $5.00")
        // Blue Pen goes to 3 × 2.5 = 7.50, and Remove then empties the cart.
        click("+"); wait("Total: $7.50")
        click("Remove"); wait("Your cart is empty")
    }

    @Test
    fun checkoutPlacesOneOrderPerStore() {
        val customer = seed()
        login("cu@x.com")
        wait("Green Tea")
        // Red Apple comes from Alpha Shop and Green Tea from Beta Store, so the cart spans two
        // stores.
        rule.runOnUiThread { vm.products.value.forEach { if (it.title != "Blue Pen") vm.addToCart(it, 1) } }
        click("Cart (2)")
        type("Name", "Cu"); type("Phone", "555"); type("Delivery address", "Road 1"); click("Place order")
        until { vm.cartItems.value.isEmpty() }
        val orders = rows("orders/get_user_orders.php?user_id=$customer")
        // One order per store, each listing only that store's product.
        assertEquals(2, orders.length())
        assertEquals(setOf("1x Red Apple", "1x Green Tea"), (0 until 2).map { orders.getJSONObject(it).getString("products_text") }.toSet())
    }

    @Test
    fun checkoutRefusesBlankFieldsAndAnEmptyCart() {
        seed(); login("cu@x.com")
        // With an empty cart and blank fields, the field check is met first; the empty-cart
        // message comes only once the fields are filled.
        click("Cart (0)"); click("Place order")
        wait("Please fill out customer name, contact phone, and delivery address.")
        type("Name", "Cu"); type("Phone", "555"); type("Delivery address", "Road 1"); click("Place order")
        wait("Your cart is empty.")
        // Neither attempt reached the server.
        assertEquals(0, rows("orders/get_user_orders.php?user_id=${vm.currentUser.value!!.id}").length())
    }
}
