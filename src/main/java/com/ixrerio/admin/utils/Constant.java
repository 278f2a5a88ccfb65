/*
 * Shared string and int constants with no state or behavior. WebConstant holds web-service names
 * grouped by admin module. ModelConstants holds keys for intent extras and SharedPreferences, plus
 * side-navigation ids. The messaging service reads several ModelConstants keys from the default
 * SharedPreferences and puts others into intents. Changing a value therefore stops it matching
 * data already saved or sent under the old string.
 */
package com.ixrerio.admin.utils;

public class Constant {
    public static final String IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET = "IS_DASHBOARD_OPEN_FROM_FLOATING_WIDGET";
    /**
     * Used by the messaging service both as the SharedPreferences key for the push token and as
     * the log tag when a new token arrives.
     */
    public static final String PUSH_NOTIFICATION_ID = "PUSH_NOTIFICATION_ID";

    /**
     * Service names appended to a base address elsewhere, grouped by the screen or module that
     * calls them.
     */
    public class WebConstant {

        public static final String WS_LOGIN = "login";
        public static final String FORGOT_PASSWORD = "forgotPassword";
        public static final String WS_LOGOUT = "logOut";

        //-------------------------------- Store Management---------------------------------------------------------
        public static final String WS_STORE_DASHBOARD = "storeDashboard";
        public static final String WS_GET_STORES_LIST = "getStoresList";
        public static final String WS_GET_STORE_INFO = "getStoresInfo";
        public static final String WS_UPDATE_STORE_INFO = "updateStoresInfo";
        public static final String WS_GALLERY_IMAGES = "imageGallery";
        public static final String WS_DELETE_IMAGE = "removeGalleryImage";
        public static final String WS_UPLOAD_IMAGES = "uploadGalleryImages";
        public static final String WS_UPDATE_GALLERY_STATUS = "updateGalleryStatus";
        /**
         * Unlike the other names in this class, this value carries a path segment, so it resolves
         * one level deeper than its siblings.
         */
        public static final String WS_PRINT_TEST = "services/getPrintData";


        //-------------------------------- Offers Module---------------------------------------------------------
        public static final String WS_PROMO_OFFERS_LIST = "promosList";
        public static final String WS_CATEGORY_LIST = "categoryList";
        public static final String WS_ITEMS_LIST = "itemsList";
        public static final String WS_ADD_PROMO = "addPromo";
        public static final String WS_EDIT_PROMO = "editPromo";
        public static final String WS_PROMO_DELETE = "removePromo";
        public static final String WS_PROMO_UPDATE_STATUS = "updatePromoStatus";
        /**
         * Holds the same string as WS_PROMO_OFFERS_LIST, so both names reach the same service.
         */
        public static final String WS_GET_PROMO_OFFERS_LIST = "promosList";

        public static final String WS_COUPON_LIST = "couponsList";
        public static final String WS_COUPON_DELETE = "removeCoupon";
        public static final String WS_UPDATE_COUPON_STATUS = "updateCouponStatus";
        public static final String WS_ADD_COUPON = "addCoupon";
        public static final String WS_UPDATE_COUPON = "editCoupon";

        //----------------------------------- Extended offers Module----------------------------------------------
        public static final String WS_EXTENDED_OFFERS_LIST = "extendedOffersList";
        public static final String WS_REMOVE_EXTENDED_OFFER = "removeExtendedOffer";
        public static final String WS_ADD_EXTENDED = "addExtendedOffer";
        public static final String WS_EDIT_EXTENDED = "editExtendedOffer";
        public static final String WS_UPDATE_EXTENDED_STATUS = "updateExtendedOfferStatus";

        //---------------------------------- Send coupon Module-----------------------------------------------------
        public static final String WS_SHARE_COUPON_LIST = "usersList";
        public static final String WS_SHARE_COUPON = "couponShare";
        public static final String WS_GET_ALARM = "getAlarmTime";

        //--------------------------------Order Module------------------------------------------------------------
        public static final String WS_ORDERS_LIST = "orderList";
        public static final String WS_ORDER_DETAILS = "orderDetail";
        public static final String WS_SEARCH_ORDER = "searchOrder";
        public static final String WS_UPDATE_ORDER = "updateOrderStatus";
        public static final String WS_DELAY_ORDER_TIME = "delayOrderTime";


        //----------------------------Reservation Module----------------------------------------------------------
        public static final String WS_RESERVATION_LIST = "reservationList";
        public static final String WS_SEARCH_RESERVATION = "searchReservation";
        public static final String WS_RESERVATION_COUNT_LIST = "reservationCount";
        public static final String WS_UPDATE_RESERVATION = "updateReservation";
        public static final String WS_RESERVATION_MONTH = "reservationByMonthList";


        //-----------------------------Review Module------------------------------------------------------------------
        public static final String WS_REVIEWS_LISTING = "storeReviewListing";
        public static final String WS_SEARCH_REVIEW = "searchReview";
        public static final String WS_DELETE_REVIEW = "removeStoreReview";


        //----------------------------Settings Module----------------------------------------------------------------
        public static final String WS_GET_SETTING = "getNotificationDetail";
        public static final String WS_UPDATE_SETTING = "updateNotificationDetail";

    }

    /**
     * Keys shared between senders and readers of intent extras and SharedPreferences entries; the
     * sender and the reader must use the same constant for a value to be found.
     */
    public class ModelConstants {

        public static final String SOUND = "sound";
        public static final String MID_REMEMBER = "mid_remember";
        /**
         * The messaging service uses this key twice: as a "1" flag on the order-list intent and as
         * the key for the order model in the local order broadcast.
         */
        public static final String CONDITION_PARAMS_KEY = "conditional_param";
        public static final String EXTRA_PARAM_KEY = "extra_param";
        public static final String EXTRA_OBJ = "obj";
        public static final String STORE_URL = "store_url";
        public static final String LOGIN_RESPONSE_KEY = "login_response";
        public static final String ADD_COUPON = "add_coupon";
        public static final String EXTRA_CURRENT_DATE = "current_date";
        /**
         * Intent action strings rather than storage keys, used to mark single and multiple pick
         * requests.
         */
        public static final String ACTION_PICK = "foodOrder.admin.ACTION_PICK";
        public static final String ACTION_MULTIPLE_PICK = "foodOrder.admin.ACTION_MULTIPLE_PICK";
        /**
         * Both the preference key and its value are "true". createNotification passes this
         * constant as the default, so badges stay on when no setting has been saved.
         */
        public static final String BADGE_YN = "true";
        /**
         * Running badge total in the default SharedPreferences; createNotification raises it by
         * one for each notification while badges are enabled.
         */
        public static final String BADGE_COUNT = "badgeCount";
        public static final String ALARM = "alarm";
        public static final String ALARM_ID = "alarmId";
        public static final String TIME_STAMP = "timestamp";
        public static final String NEW_ORDER_NOTIFICATION = "NEW_ORDER_NOTIFICATION";
        /**
         * Holds the display name of the chosen tone, which createNotificationChannel compares
         * case-insensitively against sound string resources.
         */
        public static final String NOTIFICATION_SOUND_NAME = "NOTIFICATION_SOUND_NAME";
        /**
         * Holds the id of the last channel created on Android O and later, so the next
         * notification can delete it before making a new one.
         */
        public static final String PREVIOUS_NOTIFICATION_CHANNEL_ID = "PREVIOUS_NOTIFICATION_CHANNEL_ID";
        public static final String EMAIL_ID_REMEMBER = "email_id_remember";
        public static final String UNREAD_NOTIFICATION_KEY = "UNREAD_NOTIFICATION_KEY";
        //Dashboard Side Nav
        public static final int SIDE_NAV_HOME = 1;
        public static final int SIDE_NAV_STORE_INFO = 2;
        public static final int SIDE_NAV_ORDERS = 3;
        public static final int SIDE_NAV_DEALS = 4;
        public static final int SIDE_NAV_REVIEW = 5;
        public static final int SIDE_NAV_GALLERY = 6;
        public static final int SIDE_NAV_SETTING = 7;
        public static final int SIDE_NAV_LOGOUT = 8;
    }
}
