/*
 * Declares the marketplace HTTP API for Retrofit as auth, store, product, order and admin
 * endpoints on PHP scripts under the base URL. ApiClient turns it into an implementation whose
 * JSON bodies and replies go through Moshi. Store and product create and update calls send
 * multipart forms instead, with text fields as RequestBody parts and images as optional file
 * parts.
 */
package com.example.data.api

import com.example.data.model.AdminDashboardStats
import com.example.data.model.ApiResponse
import com.example.data.model.Product
import com.example.data.model.Store
import com.example.data.model.User
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Each method is a suspend function, so it must be called from a coroutine, and each reply is
 * decoded into ApiResponse around the typed payload.
 */
interface MarketplaceApiService {

    // --- AUTH ---
    @POST("auth/register.php")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<User>

    @POST("auth/login.php")
    suspend fun login(@Body request: LoginRequest): ApiResponse<User>

    /**
     * Sends no body; calls with nothing to return type their payload as Any? so any data value,
     * including null, decodes.
     */
    @POST("auth/logout.php")
    suspend fun logout(): ApiResponse<Any?>

    @POST("auth/reset_password.php")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): ApiResponse<Any?>

    /**
     * Takes the user id with the current and new passwords in one JSON body.
     */
    @POST("auth/change_password.php")
    suspend fun changePassword(@Body request: ChangePasswordRequest): ApiResponse<Any?>


    // --- STORES ---
    @Multipart
    @POST("stores/create_store.php")
    suspend fun createStore(
        @Part("owner_id") ownerId: RequestBody,
        @Part("store_name") storeName: RequestBody,
        @Part("description") description: RequestBody,
        @Part logo: MultipartBody.Part?,
        @Part banner: MultipartBody.Part?
    ): ApiResponse<Store>

    /**
     * Retrofit drops null query values, so listStores(ownerId = 5) requests
     * list_stores.php?owner_id=5 and a call with no arguments sends no filters.
     */
    @GET("stores/list_stores.php")
    suspend fun listStores(
        @Query("owner_id") ownerId: Int? = null,
        @Query("search") search: String? = null,
        @Query("status") status: String? = null
    ): ApiResponse<List<Store>>

    /**
     * Status, logo and banner are nullable, and Retrofit leaves a null part out, so an update need
     * not upload the files again.
     */
    @Multipart
    @POST("stores/update_store.php")
    suspend fun updateStore(
        @Part("store_id") storeId: RequestBody,
        @Part("store_name") storeName: RequestBody,
        @Part("description") description: RequestBody,
        @Part("status") status: RequestBody?,
        @Part logo: MultipartBody.Part?,
        @Part banner: MultipartBody.Part?
    ): ApiResponse<Store>

    /**
     * Deletes by an id sent in a JSON body, not in a query.
     */
    @POST("stores/delete_store.php")
    suspend fun deleteStore(@Body request: DeleteStoreRequest): ApiResponse<Any?>


    // --- PRODUCTS ---
    @GET("products/get_products.php")
    suspend fun getProducts(
        @Query("store_id") storeId: Int? = null,
        @Query("category") category: String? = null,
        @Query("search") search: String? = null
    ): ApiResponse<List<Product>>

    /**
     * The image part is nullable and Retrofit leaves a null part out, so a product can be added
     * without a file.
     */
    @Multipart
    @POST("products/add_product.php")
    suspend fun addProduct(
        @Part("store_id") storeId: RequestBody,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("category") category: RequestBody,
        @Part("price") price: RequestBody,
        @Part("quantity") quantity: RequestBody,
        @Part image: MultipartBody.Part?
    ): ApiResponse<Product>

    /**
     * The product id goes in a query named id, so getProductDetails(3) requests
     * product_details.php?id=3.
     */
    @GET("products/product_details.php")
    suspend fun getProductDetails(@Query("id") id: Int): ApiResponse<Product>

    /**
     * Unlike updateStore, every text part is non-null, so each update must resend all fields; only
     * the image may be left out.
     */
    @Multipart
    @POST("products/update_product.php")
    suspend fun updateProduct(
        @Part("product_id") productId: RequestBody,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("category") category: RequestBody,
        @Part("price") price: RequestBody,
        @Part("quantity") quantity: RequestBody,
        @Part image: MultipartBody.Part?
    ): ApiResponse<Product>

    @POST("products/delete_product.php")
    suspend fun deleteProduct(@Body request: DeleteProductRequest): ApiResponse<Any?>


    // --- ORDERS ---
    @POST("orders/place_order.php")
    suspend fun placeOrder(@Body request: PlaceOrderRequest): ApiResponse<OrderResult>

    /**
     * Both order lists decode to RemoteOrder; this one filters by buyer id, the next by store id.
     */
    @GET("orders/get_user_orders.php")
    suspend fun getUserOrders(@Query("user_id") userId: Int): ApiResponse<List<RemoteOrder>>

    @GET("orders/get_store_orders.php")
    suspend fun getStoreOrders(@Query("store_id") storeId: Int): ApiResponse<List<RemoteOrder>>

    /**
     * The status change goes in a JSON body built from UpdateOrderStatusRequest.
     */
    @POST("orders/update_order_status.php")
    suspend fun updateOrderStatus(@Body request: UpdateOrderStatusRequest): ApiResponse<Any?>


    // --- ADMIN ---
    @GET("admin/dashboard.php")
    suspend fun adminGetDashboardStats(): ApiResponse<AdminDashboardStats>

    /**
     * manage_users.php serves three calls: this GET lists users, the POST below changes a role,
     * and a GET with action=delete removes a user.
     */
    @GET("admin/manage_users.php")
    suspend fun adminListUsers(): ApiResponse<List<User>>

    @POST("admin/manage_users.php")
    suspend fun adminUpdateUserRole(@Body request: AdminUpdateUserRoleRequest): ApiResponse<Any?>

    /**
     * userId follows a defaulted parameter, so callers name it: adminDeleteUser(userId = 7)
     * requests manage_users.php?action=delete&user_id=7.
     */
    @GET("admin/manage_users.php")
    suspend fun adminDeleteUser(
        @Query("action") action: String = "delete",
        @Query("user_id") userId: Int
    ): ApiResponse<Any?>

    /**
     * manage_stores.php likewise lists stores on GET and takes a status change on POST.
     */
    @GET("admin/manage_stores.php")
    suspend fun adminListStores(): ApiResponse<List<Store>>

    @POST("admin/manage_stores.php")
    suspend fun adminUpdateStoreStatus(@Body request: AdminUpdateStoreStatusRequest): ApiResponse<Any?>
}
