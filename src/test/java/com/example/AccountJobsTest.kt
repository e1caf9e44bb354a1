/*
 * Drives the account screens against the stub server that AppTest starts: the splash, the server
 * URL setting, registration, login, password reset and change, logout, and the customer's order
 * list. Most tests first create accounts or orders straight through the HTTP API with register(),
 * seed() or order(). They then act in the UI, or log in through the view model with login(). Each
 * result is checked in what the screen shows and in the view model, SessionManager or server
 * replies.
 */
package com.example

import androidx.compose.ui.test.onNodeWithContentDescription
import com.example.data.pref.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountJobsTest : AppTest() {
    @Test
    fun splashLeadsToHome() {
        // until() moves the compose clock 20 ms on each try, so a splash that waits on that clock
        // can end while this polls for the cart label.
        wait("Cart (0)")
        rule.onNodeWithContentDescription("App logo").assertDoesNotExist()
    }

    @Test
    fun serverUrlIsSavedFromTheProfile() {
        click("Profile")
        // The URL is typed without a trailing slash; both assertions below expect "/" added, in
        // the stored setting and in the view model.
        type("Server URL", "http://127.0.0.1:1")
        click("Save")
        assertEquals("http://127.0.0.1:1/", SessionManager(rule.activity).getApiUrl())
        assertEquals("http://127.0.0.1:1/", vm.apiUrl.value)
    }

    @Test
    fun guestRegistersAVendor() {
        // The first Register opens the form from the login screen, and the one after the fields
        // submits it.
        click("Profile"); click("Login"); click("Register")
        type("Full name", "Vera"); type("Email", "vera@x.com"); type("Password", "pw1")
        click("Vendor"); click("Register")
        wait("Sign in")
        // The role is read back from the API's login reply, because the app returns to sign-in
        // without logging the new account in.
        val user = post("auth/login.php", """{"email":"vera@x.com","password":"pw1"}""").getJSONObject("data")
        assertEquals("vendor", user.getString("role"))
    }

    @Test
    fun registerRefusesAnEmptyField() {
        click("Profile"); click("Login"); click("Register")
        // Full name is left blank. The waits below expect an error, the form still on screen, and
        // no account on the server.
        type("Email", "nofullname@x.com"); type("Password", "pw1")
        click("Register")
        until { vm.errorMessage.value != null }
        assertTrue(shows("Create account"))
        assertTrue(!loginWorks("nofullname@x.com", "pw1"))
    }

    @Test
    fun loginLeadsHomeWithTheUser() {
        // register() posts through the API with password "pw" and role "user".
        register("lia@x.com")
        click("Profile"); click("Login")
        type("Email", "lia@x.com"); type("Password", "pw"); click("Login")
        wait("Cart (0)")
        assertEquals("lia@x.com", vm.currentUser.value?.email)
        // A fresh SessionManager reads what was stored, not the view model's copy.
        assertEquals("lia@x.com", SessionManager(rule.activity).getUser()?.email)
    }

    @Test
    fun wrongPasswordIsRefused() {
        register("lia@x.com")
        click("Profile"); click("Login")
        type("Email", "lia@x.com"); type("Password", "nope"); click("Login")
        wait("login faild")
        assertNull(vm.currentUser.value)
    }

    @Test
    fun passwordIsResetWithTheCode() {
        register("rob@x.com")
        click("Profile"); click("Login")
        // The stub server issues a code when an account registers, so resetCode() has one here
        // without the app asking.
        type("Email", "rob@x.com"); type("Reset code", server.resetCode("rob@x.com")!!); type("New password", "new1")
        click("Reset password")
        // The reset request runs asynchronously, so the server is polled instead of asserted once.
        until { loginWorks("rob@x.com", "new1") }
    }

    @Test
    fun passwordIsChangedFromTheProfile() {
        register("cat@x.com"); login("cat@x.com")
        click("Profile")
        type("Current password", "pw"); type("New password", "pw2"); click("Change password")
        until { loginWorks("cat@x.com", "pw2") }
    }

    @Test
    fun logoutForgetsTheUser() {
        register("dan@x.com"); login("dan@x.com")
        click("Profile"); click("Logout")
        wait("Sign in")
        assertNull(vm.currentUser.value)
        assertNull(SessionManager(rule.activity).getUser())
        // Back from login goes home, not to the logged-out profile; after the next login it leaves the app.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Lets the back navigation's transition finish before the next screen is checked.
        rule.mainClock.advanceTimeBy(1000)
        wait("Cart (0)"); assertFalse(shows("Server URL"))
        click("Profile"); click("Login")
        type("Email", "dan@x.com"); type("Password", "pw"); click("Login")
        wait("Cart (0)")
        assertFalse(rule.activity.onBackPressedDispatcher.hasEnabledCallbacks())
    }

    @Test
    fun customerSeesTheirOrdersWithStatus() {
        val customer = seed()
        // Beta Store's id comes from a search; order() buys one of its first product, which is
        // Green Tea, the only one seed() gives it.
        order(customer, rows("stores/list_stores.php?search=Beta").getJSONObject(0).getInt("id"), 1, "1x Green Tea")
        login("cu@x.com")
        click("Profile")
        wait("1x Green Tea")
        // The stub server gives every new order the status "Placed".
        assertTrue(shows("Placed"))
    }

    @Test
    fun theNextAccountDoesNotSeeTheLastOnesOrders() {
        val customer = seed()
        order(customer, rows("stores/list_stores.php?search=Beta").getJSONObject(0).getInt("id"), 1, "1x Green Tea")
        login("cu@x.com")
        click("Profile"); wait("1x Green Tea")
        click("Logout"); wait("Sign in")
        type("Email", "b@x.com"); type("Password", "pw"); click("Login")
        click("Profile"); wait("No orders yet")
        assertFalse(shows("1x Green Tea"))
    }
}
