// A stand-in for the app's API server (a PHP/MySQL JSON API that is not part of this repository):
// every endpoint MarketplaceApiService calls, with the server's rules applied to data kept in memory.
// Reset codes, which the real server would mail, are printed on the console and kept for resetCode().
package stubs

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

private typealias Row = MutableMap<String, Any?>
private typealias Params = Map<String, Any?>

private val STORE_STATUSES = listOf("pending", "active", "suspended")
private val ROLES = listOf("user", "vendor", "admin")

private fun setting(name: String, default: String) = System.getProperty(name) ?: System.getenv(name) ?: default

// A table with its own auto-increment id, like a MySQL table.
private class Table : ArrayList<Row>() {
    private var lastId = 0
    fun insert(fields: Params): Row = mutableMapOf<String, Any?>("id" to ++lastId).apply { putAll(fields) }.also { add(it) }
    fun byId(id: Int, what: String): Row = requireNotNull(find { it["id"] == id }) { "$what not found." }
}

// Blank counts as not sent; a failed require() becomes a {"success": false} reply with its message.
private fun Params.str(k: String) = this[k]?.toString()?.takeIf { it.isNotBlank() }
private fun Params.text(k: String) = requireNotNull(str(k)) { "$k is required." }
private fun Params.int(k: String) = (this[k] as? Number)?.toInt() ?: requireNotNull(str(k)?.toIntOrNull()) { "$k must be a whole number." }
private fun Params.num(k: String) = (this[k] as? Number)?.toDouble() ?: requireNotNull(str(k)?.toDoubleOrNull()) { "$k must be a number." }

// Query filters: a filter that is not sent matches every row.
private fun Row.matches(p: Params, vararg keys: String) = keys.all { p.str(it) == null || this[it].toString() == p.str(it) }
private fun Row.finds(q: String?, vararg keys: String) = q == null || keys.any { this[it]?.toString()?.contains(q, true) == true }

private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

class StubServer(
    adminEmail: String = setting("STUB_ADMIN_EMAIL", "admin@example.com"),
    adminPassword: String = setting("STUB_ADMIN_PASSWORD", "admin123")
) {
    private val server = MockWebServer()
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val users = Table()
    private val stores = Table()
    private val products = Table()
    private val orders = Table()
    private val codes = mutableMapOf<String, String>()
    private var uploads = 0

    init {
        // No endpoint creates an admin, so the one admin account exists from the start.
        users.insert(mapOf("fullname" to "Administrator", "email" to adminEmail, "password" to adminPassword, "role" to "admin"))
    }

    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@StubServer) { answer(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}/"
    }

    fun shutdown() = server.shutdown()

    fun resetCode(email: String): String? = synchronized(this) { codes[email.lowercase()] }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/")
        val (message, data) = try {
            route(request.method!!, path, params(request)) ?: return reply(404, false, "Unknown endpoint: $path")
        } catch (e: Exception) {
            // The PHP server answers a broken rule or a malformed request with HTTP 200 and success false,
            // so the app shows the message.
            return reply(200, false, e.message ?: "Invalid request.")
        }
        return reply(200, true, message, data)
    }

    private fun reply(code: Int, success: Boolean, message: String, data: Any? = null) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(json.toJson(mapOf("success" to success, "message" to message, "data" to data)))

    // Query parameters, JSON body fields and multipart parts in one map. An uploaded file becomes the path
    // the server would store; the app shows images as placeholders, so the bytes are not kept.
    @Suppress("UNCHECKED_CAST")
    private fun params(r: RecordedRequest): Params {
        val p = mutableMapOf<String, Any?>()
        val url = r.requestUrl!!
        url.queryParameterNames.forEach { p[it] = url.queryParameter(it) }
        val type = r.getHeader("Content-Type")?.toMediaType() ?: return p
        if (type.subtype == "json" && r.bodySize > 0) p += json.fromJson(r.body) as Map<String, Any?>
        if (type.type == "multipart") MultipartReader(r.body, type.parameter("boundary")!!).use { parts ->
            while (true) {
                val part = parts.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: continue
                val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
                val file = Regex("""\bfilename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                p[name] = if (file == null) part.body.readUtf8() else "uploads/${++uploads}_$file"
            }
        }
        return p
    }

    // The sent ones of keys, converted and checked; parts that are not sent are left out, so updates keep them.
    private fun fields(p: Params, vararg keys: String): Params = keys.filter { it in p }.associateWith {
        when (it) {
            "price" -> p.num(it).also { v -> require(v >= 0) { "price must not be negative." } }
            "quantity" -> p.int(it).also { v -> require(v >= 0) { "quantity must not be negative." } }
            "status" -> p[it].also { v -> require(v in STORE_STATUSES) { "Unknown store status: $v" } }
            "description", "logo", "banner", "image" -> p[it]
            else -> p.text(it)
        }
    }

    private fun issueCode(email: String) {
        val code = (100000..999999).random().toString()
        codes[email.lowercase()] = code
        println("[stub] password reset code for $email: $code")
    }

    private fun userByEmail(email: String) = users.find { it["email"].toString().equals(email.trim(), true) }

    private fun userView(u: Row): Params {
        val s = stores.find { it["owner_id"] == u["id"] }
        return u - "password" + mapOf("store_id" to s?.get("id"), "store_name" to s?.get("store_name"), "store_status" to s?.get("status"))
    }

    private fun storeView(s: Row): Params {
        val owner = users.find { it["id"] == s["owner_id"] }
        return s + mapOf("owner_name" to owner?.get("fullname"), "owner_email" to owner?.get("email"))
    }

    private fun productView(pr: Row): Params {
        val s = stores.find { it["id"] == pr["store_id"] }
        return pr + mapOf("store_name" to s?.get("store_name"), "store_status" to s?.get("status"))
    }

    // Deleting a store takes its products with it, as the database's foreign keys would.
    private fun deleteStore(s: Row) {
        stores.remove(s)
        products.removeIf { it["store_id"] == s["id"] }
    }

    // Returns (message, data), or null for an unknown path.
    @Suppress("UNCHECKED_CAST")
    private fun route(method: String, path: String, p: Params): Pair<String, Any?>? = when (path) {
        "auth/register.php" -> {
            val f = fields(p, "fullname", "email", "password", "role")
            require(f.size == 4) { "fullname, email, password and role are all required." }
            require(f["role"] in listOf("user", "vendor")) { "Role must be user or vendor." }
            require(userByEmail(p.text("email")) == null) { "This email is already registered." }
            val u = users.insert(f)
            issueCode(p.text("email"))
            "Registration successful. Please log in." to userView(u)
        }
        "auth/login.php" -> {
            val u = userByEmail(p.text("email"))
            require(u != null && u["password"] == p.text("password")) { "Invalid email or password." }
            "Login successful." to userView(u!!)
        }
        "auth/logout.php" -> "Logged out." to null
        "auth/change_password.php" -> {
            val u = users.byId(p.int("user_id"), "User")
            require(u["password"] == p.text("current_password")) { "Current password is incorrect." }
            u["password"] = p.text("new_password")
            "Password changed successfully." to null
        }
        "auth/reset_password.php" -> {
            val u = userByEmail(p.text("email"))
            require(u != null && codes[u["email"].toString().lowercase()] == p.text("code").trim()) { "Invalid email or reset code." }
            u!!["password"] = p.text("new_password")
            issueCode(u["email"].toString()) // a used code is replaced, so each works once
            "Password reset successfully. Please log in." to null
        }

        "stores/create_store.php" -> {
            val owner = users.byId(p.int("owner_id"), "Owner")
            require(owner["role"] == "vendor") { "Only vendors can open a store." }
            require(stores.none { it["owner_id"] == owner["id"] }) { "This vendor already has a store." }
            p.text("store_name")
            val s = stores.insert(mapOf("owner_id" to owner["id"], "description" to null, "logo" to null, "banner" to null) +
                fields(p, "store_name", "description", "logo", "banner") + mapOf("status" to "pending", "created_at" to now()))
            "Store created. It awaits admin approval." to storeView(s)
        }
        "stores/list_stores.php" -> "Stores loaded." to stores
            .filter { it.matches(p, "owner_id", "status") && it.finds(p.str("search"), "store_name", "description") }.map(::storeView)
        "stores/update_store.php" -> {
            val s = stores.byId(p.int("store_id"), "Store")
            s += fields(p, "store_name", "description", "status", "logo", "banner")
            "Store updated successfully." to storeView(s)
        }
        "stores/delete_store.php" -> {
            deleteStore(stores.byId(p.int("store_id"), "Store"))
            "Store deleted." to null
        }

        "products/get_products.php" -> "Products loaded." to products
            .filter { it.matches(p, "store_id", "category") && it.finds(p.str("search"), "title", "description") }.map(::productView)
        "products/product_details.php" -> "Product loaded." to productView(products.byId(p.int("id"), "Product"))
        "products/add_product.php" -> {
            val s = stores.byId(p.int("store_id"), "Store")
            listOf("title", "category", "price", "quantity").forEach { p.text(it) }
            val pr = products.insert(mapOf("store_id" to s["id"], "description" to null, "image" to null) +
                fields(p, "title", "description", "category", "price", "quantity", "image"))
            "Product added successfully." to productView(pr)
        }
        "products/update_product.php" -> {
            val pr = products.byId(p.int("product_id"), "Product")
            pr += fields(p, "title", "description", "category", "price", "quantity", "image")
            "Product updated successfully." to productView(pr)
        }
        "products/delete_product.php" -> {
            products.remove(products.byId(p.int("product_id"), "Product"))
            "Product deleted." to null
        }

        "orders/place_order.php" -> {
            val user = users.byId(p.int("user_id"), "User")
            val store = stores.byId(p.int("store_id"), "Store")
            val info = fields(p, "customer_name", "customer_email", "customer_phone", "customer_address", "products_text")
            require(info.size == 5) { "Customer name, email, phone, address and the product list are required." }
            val items = (p["items"] as? List<Params>).orEmpty()
            require(items.isNotEmpty()) { "The order has no items." }
            // Lines for the same product are added up before the stock check.
            val lines = items.groupBy({ it.int("product_id") }, { it.int("quantity") }).map { (id, qty) ->
                val pr = products.byId(id, "Product $id")
                require(pr["store_id"] == store["id"]) { "${pr["title"]} is not sold by this store." }
                require(qty.sum() > 0) { "Quantity of ${pr["title"]} must be positive." }
                require(qty.sum() <= pr["quantity"] as Int) { "Only ${pr["quantity"]} of ${pr["title"]} left in stock." }
                pr to qty.sum()
            }
            lines.forEach { (pr, qty) -> pr["quantity"] = pr["quantity"] as Int - qty }
            val o = orders.insert(mapOf("user_id" to user["id"], "store_id" to store["id"]) + info +
                mapOf("total" to p.num("total"), "status" to "Placed", "created_at" to now()))
            "Order placed successfully." to mapOf("id" to o["id"], "status" to o["status"])
        }
        "orders/get_user_orders.php" -> "Orders loaded." to orders.filter { it["user_id"] == p.int("user_id") }.reversed()
        "orders/get_store_orders.php" -> "Orders loaded." to orders.filter { it["store_id"] == p.int("store_id") }.reversed()
        "orders/update_order_status.php" -> {
            orders.byId(p.int("order_id"), "Order")["status"] = p.text("status")
            "Order status updated." to null
        }

        "admin/dashboard.php" -> "Dashboard loaded." to mapOf(
            "total_users" to users.size, "total_stores" to stores.size, "total_products" to products.size,
            "total_orders" to orders.size, "total_sales" to orders.sumOf { it["total"] as Double },
            "stores_count" to STORE_STATUSES.associateWith { st -> stores.count { it["status"] == st } })
        "admin/manage_users.php" -> when {
            p["action"] == "delete" -> {
                val u = users.byId(p.int("user_id"), "User")
                users.remove(u)
                stores.filter { it["owner_id"] == u["id"] }.forEach(::deleteStore)
                codes.remove(u["email"].toString().lowercase())
                "User deleted." to null
            }
            method == "POST" -> {
                val u = users.byId(p.int("user_id"), "User")
                require(p.text("role") in ROLES) { "Role must be one of $ROLES." }
                u["role"] = p.text("role")
                "User role updated." to null
            }
            else -> "Users loaded." to users.map(::userView)
        }
        "admin/manage_stores.php" -> if (method == "POST") {
            val s = stores.byId(p.int("store_id"), "Store")
            require(p.str("status") != null) { "status is required." }
            s += fields(p, "status")
            "Store status updated to ${s["status"]}." to null
        } else "Stores loaded." to stores.map(::storeView)

        else -> null
    }
}

fun main(args: Array<String>) {
    val url = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in API server listening at $url (admin: ${setting("STUB_ADMIN_EMAIL", "admin@example.com")})")
    Thread.currentThread().join()
}
