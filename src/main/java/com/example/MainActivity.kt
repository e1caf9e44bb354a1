/*
 * Runs the whole app in a single activity, where a Compose navigation graph maps string routes to
 * screens and starts at the splash route. One MarketplaceViewModel belongs to the activity and is
 * passed to every screen except splash, so all of those screens read and change the same state.
 * Screens never navigate on their own. They call back lambdas defined here, which push a route,
 * pop one entry or clear part of the back stack. Routes that need a product or store id carry it
 * as an integer in the path or the query string.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.example.ui.screens.AdminDashboardScreen
import com.example.ui.screens.AdminManageStoresScreen
import com.example.ui.screens.AdminManageUsersScreen
import com.example.ui.screens.CartScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.MarketplaceHomeScreen
import com.example.ui.screens.ProductDetailsScreen
import com.example.ui.screens.ProductFormScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.RegisterScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.StoreProfileScreen
import com.example.ui.screens.VendorDashboardScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.viewmodel.MarketplaceViewModel

class MainActivity : ComponentActivity() {

    /**
     * viewModels() ties this instance to the activity, so it outlives recomposition and
     * configuration changes such as rotation. Every destination below gets this same object as a
     * parameter instead of creating its own.
     */
    private val viewModel: MarketplaceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the app's content extend behind the status and navigation bars.
        enableEdgeToEdge()
        setContent {
            MyApplicationTheme {
                // rememberNavController keeps one controller across recompositions, and every
                // navigation lambda below captures it. Calling it inside setContent is required
                // because it is a composable.
                val navController = rememberNavController()
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    NavHost(
                        navController = navController,
                        startDestination = "splash"
                    ) {
                        composable("splash") {
                            SplashScreen(
                                onSplashFinished = {
                                    navController.navigate("marketplace_home") {
                                        // Popping up to splash and removing it too leaves home as
                                        // the only entry. The stack [splash] becomes
                                        // [marketplace_home], so back from home leaves the app
                                        // instead of showing splash again.
                                        popUpTo("splash") { inclusive = true }
                                    }
                                }
                            )
                        }

                        // Worked trace with the logout and success callbacks: from [home,
                        // profile_settings], logout gives [home, login], and a successful login
                        // then gives a fresh [home].
                        composable("login") {
                            LoginScreen(
                                viewModel = viewModel,
                                onNavigateToRegister = { navController.navigate("register") },
                                onLoginSuccess = {
                                    navController.navigate("marketplace_home") {
                                        // Login and the home screen below it are removed once it
                                        // succeeds, so back from the new home screen reopens
                                        // neither it nor a screen of the earlier session.
                                        popUpTo("marketplace_home") { inclusive = true }
                                    }
                                }
                            )
                        }

                        // Going to login from here pushes a new login entry instead of popping
                        // back. Starting from login, the stack grows to [home, login, register,
                        // login].
                        composable("register") {
                            RegisterScreen(
                                viewModel = viewModel,
                                onNavigateToLogin = { navController.navigate("login") }
                            )
                        }

                        // Each callback pushes its route on top of home. Product and store ids are
                        // written straight into the path, so id 5 becomes "product_details/5".
                        composable("marketplace_home") {
                            MarketplaceHomeScreen(
                                viewModel = viewModel,
                                onProductClick = { id ->
                                    navController.navigate("product_details/$id")
                                },
                                onStoreClick = { id ->
                                    navController.navigate("store_profile/$id")
                                },
                                onProfileClick = {
                                    navController.navigate("profile_settings")
                                },
                                onCartClick = {
                                    navController.navigate("cart")
                                }
                            )
                        }

                        // Declaring the argument as IntType means only an integer path segment
                        // matches this route. The -1 fallback applies only when the entry has no
                        // arguments bundle, and ProductDetailsScreen then receives -1.
                        composable(
                            "product_details/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { backStackEntry ->
                            val id = backStackEntry.arguments?.getInt("id") ?: -1
                            // Product details and store profile link to each other and each link
                            // pushes a new entry. Alternating clicks stack up as [home,
                            // product_details/3, store_profile/1, product_details/4], and onBack
                            // removes them one at a time.
                            ProductDetailsScreen(
                                productId = id,
                                viewModel = viewModel,
                                onStoreClick = { storeId ->
                                    navController.navigate("store_profile/$storeId")
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }

                        composable(
                            "store_profile/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { backStackEntry ->
                            val id = backStackEntry.arguments?.getInt("id") ?: -1
                            // Same id handling as product details: the integer comes from the
                            // path, with -1 as the fallback when the entry has no arguments
                            // bundle.
                            StoreProfileScreen(
                                storeId = id,
                                viewModel = viewModel,
                                onProductClick = { prodId ->
                                    navController.navigate("product_details/$prodId")
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }

                        // The vendor and admin dashboards are reached only from here, and each one
                        // is pushed on top of the profile entry.
                        composable("profile_settings") {
                            ProfileScreen(
                                viewModel = viewModel,
                                onVendorDashboard = { navController.navigate("vendor_dashboard") },
                                onAdminDashboard = { navController.navigate("admin_dashboard") },
                                onLogout = {
                                    navController.navigate("login") {
                                        // Screens above home are dropped, so back from login
                                        // cannot reopen the logged-out profile.
                                        popUpTo("marketplace_home")
                                    }
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }

                        // Cart is opened only from home, so popping the stack returns there.
                        composable("cart") {
                            CartScreen(
                                viewModel = viewModel,
                                onBack = { navController.popBackStack() }
                            )
                        }

                        // The nullable id picks the route. A null id navigates to the bare
                        // "product_form", which makes a new product. An id such as 7 navigates to
                        // "product_form?id=7", which edits that product.
                        composable("vendor_dashboard") {
                            VendorDashboardScreen(
                                viewModel = viewModel,
                                onProductClick = { prodId ->
                                    if (prodId == null) {
                                        navController.navigate("product_form")
                                    } else {
                                        navController.navigate("product_form?id=$prodId")
                                    }
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }

                        composable(
                            "product_form?id={id}",
                            arguments = listOf(navArgument("id") {
                                type = NavType.IntType
                                // A query-string argument of IntType cannot be nullable, so it
                                // needs a default for the bare "product_form" route to match. The
                                // block below turns -1 back into null.
                                defaultValue = -1
                            })
                        ) { backStackEntry ->
                            val id = backStackEntry.arguments?.getInt("id") ?: -1
                            // -1 means no product id was given, i.e. a new product
                            ProductFormScreen(
                                productId = if (id == -1) null else id,
                                viewModel = viewModel,
                                onBack = { navController.popBackStack() }
                            )
                        }

                        // Both management screens are pushed on top of the dashboard, so their
                        // back callbacks return here.
                        composable("admin_dashboard") {
                            AdminDashboardScreen(
                                viewModel = viewModel,
                                onManageStores = { navController.navigate("admin_manage_stores") },
                                onManageUsers = { navController.navigate("admin_manage_users") },
                                onBack = { navController.popBackStack() }
                            )
                        }

                        // Shares the activity's view model, so changes made here are seen by the
                        // other screens that read the same state.
                        composable("admin_manage_stores") {
                            AdminManageStoresScreen(
                                viewModel = viewModel,
                                onBack = { navController.popBackStack() }
                            )
                        }

                        // Like store management, it only pops back to the admin dashboard, and the
                        // view model it receives is the same shared instance.
                        composable("admin_manage_users") {
                            AdminManageUsersScreen(
                                viewModel = viewModel,
                                onBack = { navController.popBackStack() }
                            )
                        }
                    }
                }
            }
        }
    }
}
