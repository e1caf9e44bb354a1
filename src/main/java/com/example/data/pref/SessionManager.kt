package com.example.data.pref

import android.content.Context
import com.example.data.model.User

/**
 * Keeps the signed-in user and the server URL in SharedPreferences, so both survive a restart.
 */
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("marketplace_session", Context.MODE_PRIVATE)

    fun getUser(): User? {
        // No saved id means nobody is signed in.
        if (!prefs.contains("id")) return null
        return User(
            prefs.getInt("id", 0),
            prefs.getString("fullname", "") ?: "",
            prefs.getString("email", "") ?: "",
            prefs.getString("role", "user") ?: "user",
            if (prefs.contains("store_id")) prefs.getInt("store_id", 0) else null,
            prefs.getString("store_name", null),
            prefs.getString("store_status", null)
        )
    }

    fun saveSession(user: User) {
        prefs.edit().putInt("id", user.id).putString("fullname", user.fullname)
            .putString("email", user.email).putString("role", user.role).apply()
        updateStoreInfo(user.store_id, user.store_name, user.store_status)
    }

    fun updateStoreInfo(storeId: Int?, storeName: String?, status: String?) {
        // A null string removes its key; an Int has no null, so a missing store id is a missing key.
        val editor = prefs.edit().putString("store_name", storeName).putString("store_status", status)
        if (storeId == null) editor.remove("store_id") else editor.putInt("store_id", storeId)
        editor.apply()
    }

    fun logout() {
        // Only the user goes; the server URL stays set for the next login.
        prefs.edit().remove("id").remove("fullname").remove("email").remove("role")
            .remove("store_id").remove("store_name").remove("store_status").apply()
    }

    fun getApiUrl(): String = prefs.getString("api_url", null) ?: "http://10.0.2.2/marketplace/"

    fun saveApiUrl(url: String) {
        // Retrofit only accepts a base URL that ends with "/".
        val trimmed = url.trim()
        prefs.edit().putString("api_url", if (trimmed.endsWith("/")) trimmed else "$trimmed/").apply()
    }
}
