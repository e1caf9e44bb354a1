package com.example.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AppDatabase_Impl : AppDatabase() {
  private val cacheDaoHolder: Lazy<CacheDao> = lazy {
    CacheDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "7813ea6b1820bdff3a0e9505216ca0ba", "3785380d8472abf9b98ff08f830e0c83") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_stores` (`id` INTEGER NOT NULL, `ownerId` INTEGER NOT NULL, `storeName` TEXT NOT NULL, `description` TEXT, `logo` TEXT, `banner` TEXT, `status` TEXT NOT NULL, `ownerName` TEXT, `ownerEmail` TEXT, `createdAt` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_products` (`id` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `category` TEXT NOT NULL, `price` REAL NOT NULL, `quantity` INTEGER NOT NULL, `image` TEXT, `storeName` TEXT, `storeStatus` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cart_items` (`productId` INTEGER NOT NULL, `storeId` INTEGER NOT NULL, `title` TEXT NOT NULL, `price` REAL NOT NULL, `quantity` INTEGER NOT NULL, `image` TEXT, `storeName` TEXT, PRIMARY KEY(`productId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `customerName` TEXT NOT NULL, `customerEmail` TEXT NOT NULL, `customerPhone` TEXT NOT NULL, `customerAddress` TEXT NOT NULL, `storeId` INTEGER NOT NULL, `productsText` TEXT NOT NULL, `totalAmount` REAL NOT NULL, `dateCreated` TEXT NOT NULL, `status` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7813ea6b1820bdff3a0e9505216ca0ba')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cached_stores`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_products`")
        connection.execSQL("DROP TABLE IF EXISTS `cart_items`")
        connection.execSQL("DROP TABLE IF EXISTS `local_orders`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsCachedStores: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedStores["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, 1)
        _columnsCachedStores["ownerId"] = TableInfo.Column("ownerId", "INTEGER", true, 0, null, 1)
        _columnsCachedStores["storeName"] = TableInfo.Column("storeName", "TEXT", true, 0, null, 1)
        _columnsCachedStores["description"] = TableInfo.Column("description", "TEXT", false, 0, null, 1)
        _columnsCachedStores["logo"] = TableInfo.Column("logo", "TEXT", false, 0, null, 1)
        _columnsCachedStores["banner"] = TableInfo.Column("banner", "TEXT", false, 0, null, 1)
        _columnsCachedStores["status"] = TableInfo.Column("status", "TEXT", true, 0, null, 1)
        _columnsCachedStores["ownerName"] = TableInfo.Column("ownerName", "TEXT", false, 0, null, 1)
        _columnsCachedStores["ownerEmail"] = TableInfo.Column("ownerEmail", "TEXT", false, 0, null, 1)
        _columnsCachedStores["createdAt"] = TableInfo.Column("createdAt", "TEXT", false, 0, null, 1)
        val _foreignKeysCachedStores: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedStores: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedStores: TableInfo = TableInfo("cached_stores", _columnsCachedStores, _foreignKeysCachedStores, _indicesCachedStores)
        val _existingCachedStores: TableInfo = read(connection, "cached_stores")
        if (!_infoCachedStores.equals(_existingCachedStores)) {
          return ValidationResult(false, """
              |cached_stores(com.example.data.db.CachedStore).
              | Expected:
              |""".trimMargin() + _infoCachedStores + """
              |
              | Found:
              |""".trimMargin() + _existingCachedStores)
        }
        val _columnsCachedProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedProducts["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, 1)
        _columnsCachedProducts["storeId"] = TableInfo.Column("storeId", "INTEGER", true, 0, null, 1)
        _columnsCachedProducts["title"] = TableInfo.Column("title", "TEXT", true, 0, null, 1)
        _columnsCachedProducts["description"] = TableInfo.Column("description", "TEXT", false, 0, null, 1)
        _columnsCachedProducts["category"] = TableInfo.Column("category", "TEXT", true, 0, null, 1)
        _columnsCachedProducts["price"] = TableInfo.Column("price", "REAL", true, 0, null, 1)
        _columnsCachedProducts["quantity"] = TableInfo.Column("quantity", "INTEGER", true, 0, null, 1)
        _columnsCachedProducts["image"] = TableInfo.Column("image", "TEXT", false, 0, null, 1)
        _columnsCachedProducts["storeName"] = TableInfo.Column("storeName", "TEXT", false, 0, null, 1)
        _columnsCachedProducts["storeStatus"] = TableInfo.Column("storeStatus", "TEXT", false, 0, null, 1)
        val _foreignKeysCachedProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedProducts: TableInfo = TableInfo("cached_products", _columnsCachedProducts, _foreignKeysCachedProducts, _indicesCachedProducts)
        val _existingCachedProducts: TableInfo = read(connection, "cached_products")
        if (!_infoCachedProducts.equals(_existingCachedProducts)) {
          return ValidationResult(false, """
              |cached_products(com.example.data.db.CachedProduct).
              | Expected:
              |""".trimMargin() + _infoCachedProducts + """
              |
              | Found:
              |""".trimMargin() + _existingCachedProducts)
        }
        val _columnsCartItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCartItems["productId"] = TableInfo.Column("productId", "INTEGER", true, 1, null, 1)
        _columnsCartItems["storeId"] = TableInfo.Column("storeId", "INTEGER", true, 0, null, 1)
        _columnsCartItems["title"] = TableInfo.Column("title", "TEXT", true, 0, null, 1)
        _columnsCartItems["price"] = TableInfo.Column("price", "REAL", true, 0, null, 1)
        _columnsCartItems["quantity"] = TableInfo.Column("quantity", "INTEGER", true, 0, null, 1)
        _columnsCartItems["image"] = TableInfo.Column("image", "TEXT", false, 0, null, 1)
        _columnsCartItems["storeName"] = TableInfo.Column("storeName", "TEXT", false, 0, null, 1)
        val _foreignKeysCartItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCartItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCartItems: TableInfo = TableInfo("cart_items", _columnsCartItems, _foreignKeysCartItems, _indicesCartItems)
        val _existingCartItems: TableInfo = read(connection, "cart_items")
        if (!_infoCartItems.equals(_existingCartItems)) {
          return ValidationResult(false, """
              |cart_items(com.example.data.db.CartItem).
              | Expected:
              |""".trimMargin() + _infoCartItems + """
              |
              | Found:
              |""".trimMargin() + _existingCartItems)
        }
        val _columnsLocalOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalOrders["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, 1)
        _columnsLocalOrders["userId"] = TableInfo.Column("userId", "INTEGER", true, 0, null, 1)
        _columnsLocalOrders["customerName"] = TableInfo.Column("customerName", "TEXT", true, 0, null, 1)
        _columnsLocalOrders["customerEmail"] = TableInfo.Column("customerEmail", "TEXT", true, 0, null, 1)
        _columnsLocalOrders["customerPhone"] = TableInfo.Column("customerPhone", "TEXT", true, 0, null, 1)
        _columnsLocalOrders["customerAddress"] = TableInfo.Column("customerAddress", "TEXT", true, 0, null, 1)
        _columnsLocalOrders["storeId"] = TableInfo.Column("storeId", "INTEGER", true, 0, null, 1)
        _columnsLocalOrders["productsText"] = TableInfo.Column("productsText", "TEXT", true, 0, null, 1)
        _columnsLocalOrders["totalAmount"] = TableInfo.Column("totalAmount", "REAL", true, 0, null, 1)
        _columnsLocalOrders["dateCreated"] = TableInfo.Column("dateCreated", "TEXT", true, 0, null, 1)
        _columnsLocalOrders["status"] = TableInfo.Column("status", "TEXT", true, 0, null, 1)
        val _foreignKeysLocalOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalOrders: TableInfo = TableInfo("local_orders", _columnsLocalOrders, _foreignKeysLocalOrders, _indicesLocalOrders)
        val _existingLocalOrders: TableInfo = read(connection, "local_orders")
        if (!_infoLocalOrders.equals(_existingLocalOrders)) {
          return ValidationResult(false, """
              |local_orders(com.example.data.db.LocalOrder).
              | Expected:
              |""".trimMargin() + _infoLocalOrders + """
              |
              | Found:
              |""".trimMargin() + _existingLocalOrders)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cached_stores",
        "cached_products", "cart_items", "local_orders")
  }

  public override fun clearAllTables() {
    super.performClear(false, "cached_stores", "cached_products", "cart_items", "local_orders")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap[CacheDao::class] = CacheDao_Impl.getRequiredConverters()
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun cacheDao(): CacheDao = cacheDaoHolder.value
}
