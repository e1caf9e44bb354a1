/*
 * Room generates the SQL for each method over four tables. Suspend methods read or write once. The
 * Flow methods re-run their query and emit a new list whenever their table changes, so collectors
 * of the cart or orders see each insert, delete or status update.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CacheDao {
    // Caching products
    @Query("SELECT * FROM cached_products")
    suspend fun getAllProducts(): List<CachedProduct>

    @Query("SELECT * FROM cached_products WHERE category = :category")
    suspend fun getProductsByCategory(category: String): List<CachedProduct>

    /**
     * Matches the text anywhere in the title or description, so tea matches Green Tea; a null
     * description simply fails its half of the OR.
     */
    @Query("SELECT * FROM cached_products WHERE title LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%'")
    suspend fun searchProducts(query: String): List<CachedProduct>

    @Query("SELECT * FROM cached_products WHERE storeId = :storeId")
    suspend fun getProductsByStore(storeId: Int): List<CachedProduct>

    /**
     * Rows whose id already exists are overwritten, while cached rows missing from the list stay,
     * so dropping stale rows needs clearProducts.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProducts(products: List<CachedProduct>)

    @Query("DELETE FROM cached_products")
    suspend fun clearProducts()

    // Caching stores
    @Query("SELECT * FROM cached_stores")
    suspend fun getAllStores(): List<CachedStore>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStores(stores: List<CachedStore>)

    @Query("DELETE FROM cached_stores")
    suspend fun clearStores()

    // Offline cart items
    @Query("SELECT * FROM cart_items")
    fun getAllCartItemsFlow(): Flow<List<CartItem>>

    @Query("SELECT * FROM cart_items")
    suspend fun getCartItemsSnapshot(): List<CartItem>

    /**
     * Keyed on productId, so inserting a product already in the cart overwrites its quantity
     * instead of adding to it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCartItem(item: CartItem)

    @Query("DELETE FROM cart_items WHERE productId = :productId")
    suspend fun deleteCartItem(productId: Int)

    @Query("DELETE FROM cart_items")
    suspend fun clearCart()

    // Local customer orders
    @Query("SELECT * FROM local_orders WHERE userId = :userId ORDER BY id DESC")
    fun getOrdersForUserFlow(userId: Int): Flow<List<LocalOrder>>

    /**
     * As in the user query, id autoincrements, so descending id lists the newest orders first.
     */
    @Query("SELECT * FROM local_orders WHERE storeId = :storeId ORDER BY id DESC")
    fun getOrdersForStoreFlow(storeId: Int): Flow<List<LocalOrder>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrder(order: LocalOrder)

    /**
     * An unknown orderId changes no row and raises no error.
     */
    @Query("UPDATE local_orders SET status = :status WHERE id = :orderId")
    suspend fun updateOrderStatus(orderId: Int, status: String)
}
