/*
 * Tests the Room product cache and SessionManager directly, with no activity and no server. The
 * cache test builds an in-memory database, so nothing from a file or an earlier test is read.
 */
package com.example

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.AppDatabase
import com.example.data.db.CachedProduct
import com.example.data.model.User
import com.example.data.pref.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Only id, store, title, description and category vary; every other argument is fixed.
     */
    private fun product(id: Int, store: Int, title: String, description: String?, category: String) =
        CachedProduct(id, store, title, description, category, 1.0, 1, null, "S$store", "active")

    @Test
    fun cacheQueriesFilterAndReplaceById() = runBlocking {
        // Each test run builds a new in-memory database, so the cache starts empty.
        val dao = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build().cacheDao()
        dao.insertProducts(listOf(product(1, 1, "Red Apple", "sweet", "Fruit"),
            product(2, 1, "Blue Pen", null, "Office"), product(3, 2, "Green Tea", "an apple blend", "Drinks")))
        // Red Apple matches by title with different case, and Green Tea matches only through its
        // description. So the search must ignore case and cover descriptions, while a null
        // description matches nothing.
        assertEquals(listOf(1, 3), dao.searchProducts("apple").map { it.id })
        assertEquals(listOf(2), dao.getProductsByCategory("Office").map { it.id })
        assertEquals(listOf(3), dao.getProductsByStore(2).map { it.id })
        // Inserting id 2 again replaces that row instead of adding one, and the list below still
        // has three rows.
        dao.insertProducts(listOf(product(2, 1, "Black Pen", null, "Office")))
        assertEquals(listOf("Red Apple", "Black Pen", "Green Tea"), dao.getAllProducts().map { it.title })
        dao.clearProducts()
        assertEquals(0, dao.getAllProducts().size)
    }

    @Test
    fun sessionKeepsUserStoreAndServerUrl() {
        val session = SessionManager(context)
        // Padded with spaces and without a slash; it is read back trimmed and ending in "/".
        session.saveApiUrl(" http://127.0.0.1:8080 ")
        session.saveSession(User(7, "Vera", "v@x.com", "vendor", null, null, null))
        assertNull(session.getUser()!!.store_id)
        session.updateStoreInfo(3, "Shop", "pending")
        // updateStoreInfo fills the last three fields, and a new SessionManager reads them from
        // storage.
        assertEquals(User(7, "Vera", "v@x.com", "vendor", 3, "Shop", "pending"), SessionManager(context).getUser())
        session.logout()
        assertNull(session.getUser())
        // logout clears the user but keeps the server URL.
        assertEquals("http://127.0.0.1:8080/", session.getApiUrl())
    }
}
