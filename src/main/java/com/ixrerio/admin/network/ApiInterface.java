/*
 * Retrofit description of the admin HTTP API: each method becomes one request on a path relative
 * to the Retrofit base URL. Most calls authenticate with userid and authtoken headers; login,
 * forgotPassword and print_test send none. A returned Call does nothing until execute or enqueue
 * runs it, and each Call runs only once, so clone it to retry. Retrofit leaves out null @Query and
 * @Header values, while int and boolean parameters are always sent. Bodies are written by the
 * converter set on the Retrofit builder, and responses are read back through it too.
 */
package com.ixrerio.admin.network;

import com.ixrerio.admin.model.AddCouponRequest;
import com.ixrerio.admin.model.AllReviewsResponseModel;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.CategoryListResponse;
import com.ixrerio.admin.model.CouponDeleteRequest;
import com.ixrerio.admin.model.CouponShareRequest;
import com.ixrerio.admin.model.DashboardResponseModel;
import com.ixrerio.admin.model.DealsResponseModel;
import com.ixrerio.admin.model.DeleteReviewRequest;
import com.ixrerio.admin.model.ExtendedOffersModel;
import com.ixrerio.admin.model.GalleryResponseModel;
import com.ixrerio.admin.model.GetAlarmResponse;
import com.ixrerio.admin.model.LocationResponseModel;
import com.ixrerio.admin.model.LoginRequest;
import com.ixrerio.admin.model.LoginResult;
import com.ixrerio.admin.model.LogoutRequest;
import com.ixrerio.admin.model.MenuItemsResponse;
import com.ixrerio.admin.model.NotificationsModel;
import com.ixrerio.admin.model.OrderDelayTimeRequestModel;
import com.ixrerio.admin.model.OrderDetailRequest;
import com.ixrerio.admin.model.OrderDetailsResponseModel;
import com.ixrerio.admin.model.OrderListResponse;
import com.ixrerio.admin.model.PromoDeleteRequest;
import com.ixrerio.admin.model.PromoOfferModel;
import com.ixrerio.admin.model.RemoveImageRequest;
import com.ixrerio.admin.model.ReservationCountResponse;
import com.ixrerio.admin.model.ReservationResponse;
import com.ixrerio.admin.model.ReservationUpdateRequest;
import com.ixrerio.admin.model.SettingResponseModel;
import com.ixrerio.admin.model.ShareCouponListResponse;
import com.ixrerio.admin.model.StoreResponse;
import com.ixrerio.admin.model.StoreResponseModel;
import com.ixrerio.admin.model.UpdateCouponStatusRequest;
import com.ixrerio.admin.model.UpdatePromoStatusRequest;
import com.ixrerio.admin.model.UploadPhotosRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiInterface {


    /**
     * Needs no session headers; the LoginResult it returns is the type that UserData.setUserDetail
     * stores.
     */
    @POST("login")
    Call<LoginResult> login(@Body LoginRequest loginRequest);

    /**
     * A PUT carrying both a body and the session headers.
     */
    @PUT("logOut")
    Call<BaseResult> logout(@Body LogoutRequest logoutRequest,@Header("userid") String userid,@Header("authtoken") String authToken);

    /**
     * Reuses the LoginRequest body type and sends no session headers.
     */
    @POST("forgotPassword")
    Call<BaseResult> forgotPassword(@Body LoginRequest loginRequest);


    /**
     * Sends the user id under the header name user_id rather than userid, which every other
     * authenticated call here uses, so the two names are not interchangeable.
     */
    @GET("getStoresList")
    Call<LocationResponseModel> getLocations(@Header("user_id") String userid, @Header("authtoken") String authToken);

    /**
     * store_id is always sent; when type is null, Retrofit leaves it out of the query.
     */
    @GET("storeDashboard")
    Call<DashboardResponseModel> getDashboardDetail(@Query("store_id") int storeId, @Query("type") String type, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Returns the store wrapped in StoreResponse, the same model that updateStoreInfo sends back.
     */
    @GET("getStoresInfo")
    Call<StoreResponse> getStoreInfo(@Query("store_id") int storeId, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * The whole StoreResponseModel, including every is...Allow flag, becomes the body, so each
     * flag the caller leaves unset goes out as false.
     */
    @PUT("updateStoresInfo")
    Call<StoreResponse> updateStoreInfo(@Body StoreResponseModel storeResponseModel, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * The response's notifications field holds the NotificationsModel that updateSetting expects
     * as its body.
     */
    @GET("getNotificationDetail")
    Call<SettingResponseModel> getSettingDetails(@Query("store_id") int storeId, @Header("userid") String userid, @Header("authtoken") String authToken);

    @PUT("updateNotificationDetail")
    Call<BaseResult> updateSetting(@Body NotificationsModel notificationsModel, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Paging and dates are plain strings; any null one is dropped from the query rather than sent
     * empty.
     */
    @GET("orderList")
    Call<OrderListResponse> getOrdersList(@Query("store_id") int storeId,@Query("start_date") String start_date,@Query("end_date")String end_date,@Query("limit") String limit,@Query("order_type") String order_type,@Query("page_number") String page_number,@Header("userid") String userid, @Header("authtoken") String authToken);


    /**
     * Needs both the store and the order id, and both always go out.
     */
    @GET("orderDetail")
    Call<OrderDetailsResponseModel> getOrderDetail(@Query("store_id") int storeId, @Query("order_id") int order_id, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Status change sent as a PUT body.
     */
    @PUT("updateOrderStatus")
    Call<BaseResult> updateOrderStatus(@Body OrderDetailRequest orderDetailRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Takes only the session headers, with no store or query values.
     */
    @GET("getAlarmTime")
    Call<GetAlarmResponse> getAlarm(@Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * The query names match the fields of SearchOrderRequest. order_statusid, store_id and
     * preorder are primitives, so they are always present, for example preorder=false.
     */
    @GET("searchOrder")
    Call<OrderListResponse> getSearchedOrders(@Query("order_statusid") int order_statusid, @Query("order_type") String orderType, @Query("store_id") int storeId, @Query("keyword") String keyword, @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page_number") String page_number, @Query("limit") String limit,  @Query("preorder") boolean preorder, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Sends the delay as a body through PUT.
     */
    @PUT("delayOrderTime")
    Call<BaseResult> updateDelayOrderTime(@Body OrderDelayTimeRequestModel orderDelayTimeRequestModel, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Lists categories for one store.
     */
    @GET("categoryList")
    Call<CategoryListResponse> getCategoryList(@Query("store_id") int storeId,@Header("userid") String userid,@Header("authtoken") String authToken);

    /**
     * Month view: a date range with paging.
     */
    @GET("reservationByMonthList")
    Call<ReservationResponse> getReservationMonth(@Query("store_id") int storeId, @Query("page_number") String page_number,@Query("start_date") String start_date,@Query("end_date") String end_date,@Query("limit") String limit, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Asks for counts for one month, passed as the string month.
     */
    @GET("reservationCount")
    Call<ReservationCountResponse> reservationCount(@Query("store_id") int storeId, @Query("month") String month,  @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Single-date listing that, unlike the month call, also carries order_type and
     * reservation_type.
     */
    @GET("reservationList")
    Call<ReservationResponse> reservationForSingleDate(@Query("store_id") int storeId,@Query("start_date") String start_date,@Query("end_date") String end_date,@Query("limit") String limit,@Query("order_type") String order_type,@Query("page_number") String page_number,@Query("reservation_type") String reservation_type,  @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Same keys as SearchReservationRequest except reservation_type. isMonth is a primitive and
     * always goes out.
     */
    @GET("searchReservation")
    Call<ReservationResponse> getSearchedReservation(@Query("booking_statusid") int booking_statusid, @Query("booking_type") String booking_type, @Query("store_id") int storeId, @Query("keyword") String keyword, @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page_number") String page_number, @Query("limit") String limit,  @Query("isMonth") boolean isMonth, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Updates a reservation through a PUT body.
     */
    @PUT("updateReservation")
    Call<BaseResult> updateReservation(@Body ReservationUpdateRequest reservationUpdateRequest, @Header("userid") String userid, @Header("authtoken") String authToken);


    /**
     * Returns a page of Users plus a count, and uses the same keys as ShareCouponListRequest.
     */
    @GET("usersList")
    Call<ShareCouponListResponse> getShareCouponList(@Query("store_id") int storeId, @Query("page_number") String page_number,@Query("start_date") String start_date,@Query("end_date") String end_date,@Query("limit") String limit, @Header("userid") String userid, @Header("authtoken") String authToken);


    /**
     * Creates a share through POST.
     */
    @POST("couponShare")
    Call<BaseResult> shareCoupon(@Body CouponShareRequest couponShareRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * isActive is a string here, so null drops the filter rather than sending false.
     */
    @GET("couponsList")
    Call<DealsResponseModel> getCouponList(@Query("start_date") String startDate, @Query("end_date") String endDate, @Query("limit") String limit, @Query("store_id") int storeId, @Query("page_number") String pageNumber, @Query("isActive") String isActive, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * addCoupon and updateCoupon send the same AddCouponRequest type; only the verb and path
     * differ.
     */
    @POST("addCoupon")
    Call<BaseResult> addCoupon(@Body AddCouponRequest addCouponRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Despite the get prefix, this is a PUT that changes a coupon's status.
     */
    @PUT("updateCouponStatus")
    Call<BaseResult> getUpdateCouponStatus(@Body UpdateCouponStatusRequest updateCouponStatusRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * The edit counterpart of addCoupon, sent as a PUT.
     */
    @PUT("editCoupon")
    Call<BaseResult> updateCoupon(@Body AddCouponRequest updateCouponRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    @HTTP(method = "DELETE", path = "removeCoupon", hasBody = true)
    Call<BaseResult> getCouponDelete(@Body CouponDeleteRequest couponDeleteRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Returns DealsResponseModel, the same type the coupon and extended-offer lists return; only
     * page_number is sent for paging.
     */
    @GET("promosList")
    Call<DealsResponseModel> getPromoOffersList(@Query("store_id") int storeId,  @Query("page_number") String pageNumber, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * addPromo and editPromo both send PromoOfferModel, as POST and PUT respectively.
     */
    @POST("addPromo")
    Call<BaseResult> addPromo(@Body PromoOfferModel promoOfferModel, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Flips a promo's status.
     */
    @PUT("updatePromoStatus")
    Call<BaseResult> updatePromoStatus(@Body UpdatePromoStatusRequest updatePromoStatusRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Edits a promo through PUT.
     */
    @PUT("editPromo")
    Call<BaseResult> editPromo(@Body PromoOfferModel updatePromo, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * A DELETE with a body, as with the other removals.
     */
    @HTTP(method = "DELETE", path = "removePromo", hasBody = true)
    Call<BaseResult> deletePromo(@Body PromoDeleteRequest promoDeleteRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * review_rating and keyword are strings, so null values are left out of the search.
     */
    @GET("searchReview")
    Call<AllReviewsResponseModel> getSearchedReviewsList(@Query("page_number") String page_number, @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("limit") String limit, @Query("store_id") int storeId, @Query("keyword") String keyword, @Query("review_rating") String review_rating, @Header("userid") String userid, @Header("authtoken") String authToken);


    /**
     * The plain listing takes the same paging and date keys as the search, but no keyword or
     * rating.
     */
    @GET("storeReviewListing")
    Call<AllReviewsResponseModel> getReviewsList(@Query("store_id") int storeId, @Query("page_number") String pageNumber, @Query("start_date") String startDate, @Query("end_date") String endDate, @Query("limit") String limit, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * A DELETE with a body.
     */
    @HTTP(method = "DELETE", path = "removeStoreReview", hasBody = true)
    Call<BaseResult> deleteReview(@Body DeleteReviewRequest deleteReviewRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Paged listing of gallery images.
     */
    @GET("imageGallery")
    Call<GalleryResponseModel> getGalleryImages(@Query("start_date") String start_date, @Query("end_date") String end_date, @Query("limit") String limit, @Query("store_id") int store_id, @Query("page_number") String page_number, @Header("userid") String userid, @Header
            ("authtoken") String authToken);

    /**
     * Returns a GalleryResponseModel rather than a BaseResult.
     */
    @POST("uploadGalleryImages")
    Call<GalleryResponseModel> uploadImages(@Body UploadPhotosRequest uploadPhotosRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * removeImage and updateImageStatus send the same RemoveImageRequest type, as a DELETE and a
     * PUT.
     */
    @HTTP(method = "DELETE", path = "removeGalleryImage", hasBody = true)
    Call<BaseResult> removeImage(@Body RemoveImageRequest request, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Status change reusing the remove body type.
     */
    @PUT("updateGalleryStatus")
    Call<BaseResult> updateImageStatus(@Body RemoveImageRequest request, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Mirrors getCouponList's parameters but targets extended offers.
     */
    @GET("extendedOffersList")
    Call<DealsResponseModel> getExtendedOffersList(@Query("start_date") String start_date, @Query("end_date") String end_date, @Query("limit") String limit, @Query("store_id") int storeId, @Query("page_number") String page_number, @Query("isActive") String isActive, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Both add and edit go out as POST with the same ExtendedOffersModel body.
     */
    @POST("addExtendedOffer")
    Call<BaseResult> addExtendedOffer(@Body ExtendedOffersModel extendedOffersModel, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Edit also uses POST.
     */
    @POST("editExtendedOffer")
    Call<BaseResult> editExtended(@Body ExtendedOffersModel extendedOffersModel, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Reuses CouponDeleteRequest as the body for removing an extended offer.
     */
    @HTTP(method = "DELETE", path = "removeExtendedOffer", hasBody = true)
    Call<BaseResult> deleteExtendedOffer(@Body CouponDeleteRequest couponDeleteRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Reuses UpdateCouponStatusRequest, the model that carries itemoffer_id.
     */
    @PUT("updateExtendedOfferStatus")
    Call<BaseResult> updateStatusExtednedOffer(@Body UpdateCouponStatusRequest updateCouponStatusRequest, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Paged menu items for one store, with an optional date range.
     */
    @GET("itemsList")
    Call<MenuItemsResponse> getMenuItems(@Query("page_number") String pageNumber, @Query("start_date") String start_date, @Query("end_date") String end_date,
                                                   @Query("limit") String limit, @Query("store_id") int store_id, @Header("userid") String userid, @Header("authtoken") String authToken);

    /**
     * Uses a services/ prefix and no userid or authtoken headers. All three values travel as form
     * fields in the body, so the password stays out of the address that logs record.
     */
    @FormUrlEncoded
    @POST("services/getPrintData")
    Call<BaseResult> print_test(@Field("store_url") String store_url,@Field("user_id") String user_id,@Field("user_pw") String user_pw);
}
