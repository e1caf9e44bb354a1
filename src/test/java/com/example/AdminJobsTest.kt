/*
 * Logs in as the admin account that the stub server creates at start, then opens the admin screens
 * from Profile. Checks the dashboard totals, store approval, a role change and a user deletion,
 * both on screen and through the API.
 */
package com.example

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdminJobsTest : AppTest() {
    private fun openAdmin() {
        // These match the stub server's default admin credentials.
        login("admin@example.com", "admin123")
        click("Profile"); click("Admin dashboard")
    }

    private fun clickIn(row: String, button: String) {
        // The row is found by a test tag equal to its store name or email. until { true } runs one
        // polling step so the click's effects settle.
        rule.onNode(hasText(button) and hasAnyAncestor(hasTestTag(row))).performClick()
        until { true }
    }

    @Test
    fun dashboardTotalsMatchTheData() {
        seed()
        val owner = register("c@x.com", "vendor")
        form("stores/create_store.php", "owner_id" to "$owner", "store_name" to "Gamma", "description" to "new")
        openAdmin()
        // The five users are the admin, a, b and cu from seed(), and c. The three stores are two
        // active ones plus Gamma, which is still pending.
        wait("Users: 5")
        assertTrue(shows("Stores: 3") && shows("Products: 3") && shows("Orders: 0"))
        assertTrue(shows("Pending: 1") && shows("Active: 2") && shows("Suspended: 0"))
    }

    @Test
    fun adminApprovesAPendingStore() {
        val owner = register("c@x.com", "vendor")
        form("stores/create_store.php", "owner_id" to "$owner", "store_name" to "Gamma", "description" to "new")
        openAdmin(); click("Manage stores")
        wait("Owner: c (c@x.com)")
        // The "active" button in Gamma's row sets that status, which the list query below then
        // finds.
        clickIn("Gamma", "active")
        until { rows("stores/list_stores.php?status=active").length() == 1 }
        wait("Status: active")
        // Goes back out of the admin screens; Gamma's name showing afterwards depends on the
        // approval having reached the store list there.
        click("Back"); click("Back"); click("Back")
        wait("Gamma")
    }

    @Test
    fun adminChangesARoleAndDeletesAUser() {
        register("cu@x.com"); register("gone@x.com")
        openAdmin(); click("Manage users")
        wait("gone@x.com")
        clickIn("cu@x.com", "vendor")
        until { post("auth/login.php", """{"email":"cu@x.com","password":"pw"}""").getJSONObject("data").getString("role") == "vendor" }
        // The role change's own reload must land first, or it may finish after the deletion's
        // and bring the deleted user back.
        wait("Role: vendor")
        clickIn("gone@x.com", "Delete")
        until { !loginWorks("gone@x.com", "pw") }
        until { !shows("gone@x.com") }
        assertEquals(2, vm.adminUsers.value.size)
    }
}
