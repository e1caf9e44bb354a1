package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape Room 2.7's processor gives, since the processor does not run in
 * this build. The SQL is CacheDao's own, named parameters included: SQLite numbers them in order of
 * first use, and a name used twice (searchProducts' :query) takes one index.
 */
@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class CacheDao_Impl(
  __db: RoomDatabase,
) : CacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCachedProduct: EntityInsertAdapter<CachedProduct>

  private val __insertAdapterOfCachedStore: EntityInsertAdapter<CachedStore>

  private val __insertAdapterOfCartItem: EntityInsertAdapter<CartItem>

  private val __insertAdapterOfLocalOrder: EntityInsertAdapter<LocalOrder>
  init {
    this.__db = __db
    this.__insertAdapterOfCachedProduct = object : EntityInsertAdapter<CachedProduct>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cached_products` (`id`,`storeId`,`title`,`description`,`category`,`price`,`quantity`,`image`,`storeName`,`storeStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedProduct) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.storeId.toLong())
        statement.bindText(3, entity.title)
        entity.description.let { if (it == null) statement.bindNull(4) else statement.bindText(4, it) }
        statement.bindText(5, entity.category)
        statement.bindDouble(6, entity.price)
        statement.bindLong(7, entity.quantity.toLong())
        entity.image.let { if (it == null) statement.bindNull(8) else statement.bindText(8, it) }
        entity.storeName.let { if (it == null) statement.bindNull(9) else statement.bindText(9, it) }
        entity.storeStatus.let { if (it == null) statement.bindNull(10) else statement.bindText(10, it) }
      }
    }
    this.__insertAdapterOfCachedStore = object : EntityInsertAdapter<CachedStore>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cached_stores` (`id`,`ownerId`,`storeName`,`description`,`logo`,`banner`,`status`,`ownerName`,`ownerEmail`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedStore) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.ownerId.toLong())
        statement.bindText(3, entity.storeName)
        entity.description.let { if (it == null) statement.bindNull(4) else statement.bindText(4, it) }
        entity.logo.let { if (it == null) statement.bindNull(5) else statement.bindText(5, it) }
        entity.banner.let { if (it == null) statement.bindNull(6) else statement.bindText(6, it) }
        statement.bindText(7, entity.status)
        entity.ownerName.let { if (it == null) statement.bindNull(8) else statement.bindText(8, it) }
        entity.ownerEmail.let { if (it == null) statement.bindNull(9) else statement.bindText(9, it) }
        entity.createdAt.let { if (it == null) statement.bindNull(10) else statement.bindText(10, it) }
      }
    }
    this.__insertAdapterOfCartItem = object : EntityInsertAdapter<CartItem>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cart_items` (`productId`,`storeId`,`title`,`price`,`quantity`,`image`,`storeName`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CartItem) {
        statement.bindLong(1, entity.productId.toLong())
        statement.bindLong(2, entity.storeId.toLong())
        statement.bindText(3, entity.title)
        statement.bindDouble(4, entity.price)
        statement.bindLong(5, entity.quantity.toLong())
        entity.image.let { if (it == null) statement.bindNull(6) else statement.bindText(6, it) }
        entity.storeName.let { if (it == null) statement.bindNull(7) else statement.bindText(7, it) }
      }
    }
    this.__insertAdapterOfLocalOrder = object : EntityInsertAdapter<LocalOrder>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `local_orders` (`id`,`userId`,`customerName`,`customerEmail`,`customerPhone`,`customerAddress`,`storeId`,`productsText`,`totalAmount`,`dateCreated`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LocalOrder) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, entity.customerName)
        statement.bindText(4, entity.customerEmail)
        statement.bindText(5, entity.customerPhone)
        statement.bindText(6, entity.customerAddress)
        statement.bindLong(7, entity.storeId.toLong())
        statement.bindText(8, entity.productsText)
        statement.bindDouble(9, entity.totalAmount)
        statement.bindText(10, entity.dateCreated)
        statement.bindText(11, entity.status)
      }
    }
  }

  public override suspend fun getAllProducts(): List<CachedProduct> {
    val _sql: String = "SELECT * FROM cached_products"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CachedProduct> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CachedProduct(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getProductsByCategory(category: String): List<CachedProduct> {
    val _sql: String = "SELECT * FROM cached_products WHERE category = :category"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, category)
        val _result: MutableList<CachedProduct> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CachedProduct(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun searchProducts(query: String): List<CachedProduct> {
    val _sql: String = "SELECT * FROM cached_products WHERE title LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, query)
        val _result: MutableList<CachedProduct> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CachedProduct(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getProductsByStore(storeId: Int): List<CachedProduct> {
    val _sql: String = "SELECT * FROM cached_products WHERE storeId = :storeId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, storeId.toLong())
        val _result: MutableList<CachedProduct> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CachedProduct(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertProducts(products: List<CachedProduct>): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfCachedProduct.insert(_connection, products)
  }

  public override suspend fun clearProducts() {
    val _sql: String = "DELETE FROM cached_products"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllStores(): List<CachedStore> {
    val _sql: String = "SELECT * FROM cached_stores"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CachedStore> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CachedStore(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertStores(stores: List<CachedStore>): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfCachedStore.insert(_connection, stores)
  }

  public override suspend fun clearStores() {
    val _sql: String = "DELETE FROM cached_stores"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllCartItemsFlow(): Flow<List<CartItem>> {
    val _sql: String = "SELECT * FROM cart_items"
    return createFlow(__db, false, arrayOf("cart_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CartItem> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CartItem(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCartItemsSnapshot(): List<CartItem> {
    val _sql: String = "SELECT * FROM cart_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CartItem> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_CartItem(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertCartItem(item: CartItem): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfCartItem.insert(_connection, item)
  }

  public override suspend fun deleteCartItem(productId: Int) {
    val _sql: String = "DELETE FROM cart_items WHERE productId = :productId"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, productId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearCart() {
    val _sql: String = "DELETE FROM cart_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getOrdersForUserFlow(userId: Int): Flow<List<LocalOrder>> {
    val _sql: String = "SELECT * FROM local_orders WHERE userId = :userId ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("local_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userId.toLong())
        val _result: MutableList<LocalOrder> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalOrder(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getOrdersForStoreFlow(storeId: Int): Flow<List<LocalOrder>> {
    val _sql: String = "SELECT * FROM local_orders WHERE storeId = :storeId ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("local_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, storeId.toLong())
        val _result: MutableList<LocalOrder> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalOrder(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertOrder(order: LocalOrder): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfLocalOrder.insert(_connection, order)
  }

  public override suspend fun updateOrderStatus(orderId: Int, status: String) {
    val _sql: String = "UPDATE local_orders SET status = :status WHERE id = :orderId"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, status)
        _stmt.bindLong(2, orderId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __entityStatementConverter_CachedProduct(statement: SQLiteStatement): CachedProduct = CachedProduct(
      id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
      storeId = statement.getLong(getColumnIndexOrThrow(statement, "storeId")).toInt(),
      title = statement.getText(getColumnIndexOrThrow(statement, "title")),
      description = getColumnIndexOrThrow(statement, "description").let { if (statement.isNull(it)) null else statement.getText(it) },
      category = statement.getText(getColumnIndexOrThrow(statement, "category")),
      price = statement.getDouble(getColumnIndexOrThrow(statement, "price")),
      quantity = statement.getLong(getColumnIndexOrThrow(statement, "quantity")).toInt(),
      image = getColumnIndexOrThrow(statement, "image").let { if (statement.isNull(it)) null else statement.getText(it) },
      storeName = getColumnIndexOrThrow(statement, "storeName").let { if (statement.isNull(it)) null else statement.getText(it) },
      storeStatus = getColumnIndexOrThrow(statement, "storeStatus").let { if (statement.isNull(it)) null else statement.getText(it) }
  )

  private fun __entityStatementConverter_CachedStore(statement: SQLiteStatement): CachedStore = CachedStore(
      id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
      ownerId = statement.getLong(getColumnIndexOrThrow(statement, "ownerId")).toInt(),
      storeName = statement.getText(getColumnIndexOrThrow(statement, "storeName")),
      description = getColumnIndexOrThrow(statement, "description").let { if (statement.isNull(it)) null else statement.getText(it) },
      logo = getColumnIndexOrThrow(statement, "logo").let { if (statement.isNull(it)) null else statement.getText(it) },
      banner = getColumnIndexOrThrow(statement, "banner").let { if (statement.isNull(it)) null else statement.getText(it) },
      status = statement.getText(getColumnIndexOrThrow(statement, "status")),
      ownerName = getColumnIndexOrThrow(statement, "ownerName").let { if (statement.isNull(it)) null else statement.getText(it) },
      ownerEmail = getColumnIndexOrThrow(statement, "ownerEmail").let { if (statement.isNull(it)) null else statement.getText(it) },
      createdAt = getColumnIndexOrThrow(statement, "createdAt").let { if (statement.isNull(it)) null else statement.getText(it) }
  )

  private fun __entityStatementConverter_CartItem(statement: SQLiteStatement): CartItem = CartItem(
      productId = statement.getLong(getColumnIndexOrThrow(statement, "productId")).toInt(),
      storeId = statement.getLong(getColumnIndexOrThrow(statement, "storeId")).toInt(),
      title = statement.getText(getColumnIndexOrThrow(statement, "title")),
      price = statement.getDouble(getColumnIndexOrThrow(statement, "price")),
      quantity = statement.getLong(getColumnIndexOrThrow(statement, "quantity")).toInt(),
      image = getColumnIndexOrThrow(statement, "image").let { if (statement.isNull(it)) null else statement.getText(it) },
      storeName = getColumnIndexOrThrow(statement, "storeName").let { if (statement.isNull(it)) null else statement.getText(it) }
  )

  private fun __entityStatementConverter_LocalOrder(statement: SQLiteStatement): LocalOrder = LocalOrder(
      id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
      userId = statement.getLong(getColumnIndexOrThrow(statement, "userId")).toInt(),
      customerName = statement.getText(getColumnIndexOrThrow(statement, "customerName")),
      customerEmail = statement.getText(getColumnIndexOrThrow(statement, "customerEmail")),
      customerPhone = statement.getText(getColumnIndexOrThrow(statement, "customerPhone")),
      customerAddress = statement.getText(getColumnIndexOrThrow(statement, "customerAddress")),
      storeId = statement.getLong(getColumnIndexOrThrow(statement, "storeId")).toInt(),
      productsText = statement.getText(getColumnIndexOrThrow(statement, "productsText")),
      totalAmount = statement.getDouble(getColumnIndexOrThrow(statement, "totalAmount")),
      dateCreated = statement.getText(getColumnIndexOrThrow(statement, "dateCreated")),
      status = statement.getText(getColumnIndexOrThrow(statement, "status"))
  )

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
