/*
 * Declares the Room database over the store, product, cart and order tables at schema version 4,
 * and hands out one shared instance through getDatabase.
 */
package com.example.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        CachedStore::class,
        CachedProduct::class,
        CartItem::class,
        LocalOrder::class
    ],
    version = 4,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // The volatile read skips the lock once the database exists, and the second check
            // inside synchronized stops two racing threads from each building one.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ekhayatila_cache_db"
                )
                .fallbackToDestructiveMigration() // drop and recreate the local database when the schema changes
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
