package com.example

import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.AppDatabase
import com.example.data.pref.SessionManager
import com.example.viewmodel.MarketplaceViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubServer

/**
 * Shared by the job tests: the stand-in server from stubs/ on a free loopback port, the app's own
 * server setting pointed at it before MainActivity starts, and short steps through the screens.
 * The tall screen keeps every list row composed, so rows are found without scrolling lazy lists.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
abstract class AppTest {
    val server = StubServer()
    lateinit var base: String

    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            // Both keep an instance in a static field, which would hand the previous test's app
            // and database to this one.
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            base = server.start()
            SessionManager(ApplicationProvider.getApplicationContext()).saveApiUrl(base)
        }

        override fun after() = server.shutdown()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    val vm: MarketplaceViewModel get() = ViewModelProvider(rule.activity)[MarketplaceViewModel::class.java]

    /**
     * Network and Room answers come back on other threads, and the splash waits on the main
     * compose clock, so real, looper and compose time all pass between checks.
     */
    fun until(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            rule.mainClock.advanceTimeBy(20)
            if (condition()) return
            Thread.sleep(20)
        }
        error("timed out; the screen holds:\n" + rule.onRoot().printToString())
    }

    fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    fun wait(text: String) = until { shows(text) }
    fun node(text: String) = rule.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }
    fun click(text: String) {
        until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        node(text).performClick()
        // Lets a navigation's cross-fade finish, so the next screen alone is on show.
        rule.mainClock.advanceTimeBy(1000)
        until { true }
    }
    fun type(label: String, value: String) { node(label).performTextReplacement(value) }

    private val http = OkHttpClient()
    fun call(path: String, body: RequestBody? = null): JSONObject {
        val request = Request.Builder().url(base + path).apply { body?.let { post(it) } }.build()
        return JSONObject(http.newCall(request).execute().body!!.string())
    }
    fun post(path: String, json: String) = call(path, json.toRequestBody("application/json".toMediaType()))
    fun form(path: String, vararg parts: Pair<String, String>) = call(path,
        MultipartBody.Builder().setType(MultipartBody.FORM).apply { parts.forEach { addFormDataPart(it.first, it.second) } }.build())

    fun register(email: String, role: String = "user", password: String = "pw") = post("auth/register.php",
        """{"fullname":"${email.substringBefore('@')}","email":"$email","password":"$password","role":"$role"}""")
        .getJSONObject("data").getInt("id")

    /** A vendor with an active store holding products (title to category, price 2.5, 10 in stock); returns the store id. */
    fun shop(email: String, name: String, vararg products: Pair<String, String>): Int {
        val owner = register(email, "vendor")
        val store = form("stores/create_store.php", "owner_id" to "$owner", "store_name" to name, "description" to "$name desc")
            .getJSONObject("data").getInt("id")
        post("admin/manage_stores.php", """{"store_id":$store,"status":"active"}""")
        products.forEach { (title, category) ->
            form("products/add_product.php", "store_id" to "$store", "title" to title, "description" to "$title desc",
                "category" to category, "price" to "2.5", "quantity" to "10")
        }
        return store
    }

    fun rows(path: String) = call(path).getJSONArray("data")
    fun loginWorks(email: String, password: String) =
        post("auth/login.php", """{"email":"$email","password":"$password"}""").getBoolean("success")

    /** Two active stores, three products and a customer; the customer's id is returned. */
    fun seed(): Int {
        shop("a@x.com", "Alpha Shop", "Red Apple" to "Fruit", "Blue Pen" to "Office")
        shop("b@x.com", "Beta Store", "Green Tea" to "Drinks")
        return register("cu@x.com")
    }

    /** Places an order of one product through the API, as another customer's app would. */
    fun order(customer: Int, store: Int, quantity: Int, text: String) {
        val product = rows("products/get_products.php?store_id=$store").getJSONObject(0).getInt("id")
        post("orders/place_order.php", """{"user_id":$customer,"store_id":$store,"customer_name":"Cu","customer_email":"cu@x.com",
            "customer_phone":"555","customer_address":"Road 1","products_text":"$text","total":5.0,
            "items":[{"product_id":$product,"quantity":$quantity}]}""")
    }

    fun login(email: String, password: String = "pw") {
        rule.runOnUiThread { vm.login(email, password) {} }
        until { vm.currentUser.value != null }
    }
}
