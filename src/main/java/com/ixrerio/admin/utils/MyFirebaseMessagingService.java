/*
 * Receives Firebase push messages for orders and reservations, turns each into a system
 * notification, and stores refreshed push tokens. onMessageReceived caches the
 * NotificationManager, builds a DataModel from the data payload and passes it to
 * createNotification. createNotification picks the target screen by notification type and
 * broadcasts new orders locally. On Android O and later it first replaces the previous channel
 * through createNotificationChannel. Sound, badge display and badge count are read from the
 * default SharedPreferences on each message. Channel ids, pending-intent request codes and
 * notification ids are all taken from the current time, so successive notifications do not replace
 * one another.
 */
package com.ixrerio.admin.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.EditReservationActivity;
import com.ixrerio.admin.activity.OrderListingActivity;
import com.ixrerio.admin.model.DataModel;
import com.ixrerio.admin.model.OrderNotificationModel;
import com.ixrerio.admin.model.OrdersResponseModel;
import com.ixrerio.admin.model.ReservationBookingsModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * User-visible name given to every channel this service creates, so each replacement channel
     * shows under the same name.
     */
    private static final String CHANNEL = "Custom Channel";
    /**
     * Local broadcast action sent for order notifications, carrying the order id, type and store
     * id.
     */
    public static final String ORDER_REQUEST_INTENT = "ORDER_REQUEST_INTENT";
    int badge_count;
    private String getData = "";
    /**
     * Assigned in onMessageReceived and read by both notification methods, so createNotification
     * needs a prior onMessageReceived call before it can post anything.
     */
    private NotificationManager notificationManager;

    public MyFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Utility.printLogs(TAG, "From: " + remoteMessage.getFrom());
        Utility.printLogs(TAG, "From: " + remoteMessage);
        // Fetched again on every message before any notification work, because createNotification
        // and createNotificationChannel both rely on this field.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (null == remoteMessage) {
            return;
        }

        if (remoteMessage.getNotification() != null) {
            Utility.printLogs(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Utility.printLogs(TAG, "Notification Body: data" + remoteMessage.getData());
            Utility.updateMyActivity(getApplicationContext(), "");
            try {
                remoteMessage.getData().toString();
                Gson gson = new Gson();
                DataModel dataModel = new DataModel();
                // Type "1" or "3" means an order payload under the "Order" key; any other value is
                // read as a reservation under "Reservation". A missing type fails here and lands
                // in the catch, so no notification is shown.
                dataModel.notificationType = remoteMessage.getData().get("notification_type");
                if (dataModel.notificationType.equalsIgnoreCase("1") || dataModel.notificationType.equalsIgnoreCase("3")) {
                    dataModel.orderNotificationModel = gson.fromJson(remoteMessage.getData().get("Order"), OrderNotificationModel.class);
                } else {
                    dataModel.reservationBookingsModel = gson.fromJson(remoteMessage.getData().get("Reservation"), ReservationBookingsModel.class);
                }
                // Becomes the notification body text in createNotification.
                dataModel.message = remoteMessage.getData().get("message");
                // Calling method to generate notification
                createNotification(dataModel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a new push token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Utility.printLogs(Constant.PUSH_NOTIFICATION_ID, token);
        // The token is stored in its own private preferences file, separate from the default
        // preferences that hold the notification settings.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("food_order_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constant.PUSH_NOTIFICATION_ID, token);
        editor.commit();

        // Local broadcast with the token under the "token" extra, for any in-app receiver
        // registered for "registrationComplete".
        Intent registrationComplete = new Intent("registrationComplete");
        //on registration complete creating intent with local broadcast
        registrationComplete.putExtra("token", token);

        //broadcasting the intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(SharedPreferences sharedPreferences, String defaultChannelId) {
        String NOTIFICATION_CHANNEL_ID;
        // Deleting the last stored channel before creating a new one keeps only one channel per
        // notification. For example, a stored "123" is removed and then overwritten with the new
        // id.
        String previousNotificationId = sharedPreferences.getString(Constant.ModelConstants.PREVIOUS_NOTIFICATION_CHANNEL_ID, "");
        if (previousNotificationId != null && !previousNotificationId.isEmpty()){
            notificationManager.deleteNotificationChannel(previousNotificationId);
        }
        // The id comes from createNotification, which uses the same value for its builder, so the
        // notification posts to this channel.
        NOTIFICATION_CHANNEL_ID = defaultChannelId;

        boolean sound = sharedPreferences.getBoolean(Constant.ModelConstants.SOUND, false);
        int importance;
        // Importance is set once at creation and later settings cannot change it, which is why a
        // fresh channel is made for each notification.
        if (sound) {
            importance = NotificationManager.IMPORTANCE_HIGH;  // importance should be Higher to make sound
        } else {
            importance = NotificationManager.IMPORTANCE_LOW;
        }
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                CHANNEL, importance);
        // Saved with commit so the next message finds this id and can delete the channel.
        sharedPreferences.edit().putString(Constant.ModelConstants.PREVIOUS_NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID).commit();
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(false);

        // A missing setting defaults to "true", so badges show unless the user has turned them
        // off.
        String badgeYn = sharedPreferences.getString(Constant.ModelConstants.BADGE_YN, "true");
        if (badgeYn.equals("true"))
            mChannel.setShowBadge(true);
        else
            mChannel.setShowBadge(false);
        MediaPlayer pickUpReqMedia;
        if (sharedPreferences.getBoolean(Constant.ModelConstants.SOUND, false)) {
            // The channel itself is silent in both branches; with sound enabled, the selected tone
            // plays through MediaPlayer while the channel is being created.
            mChannel.setSound(null, null);
            pickUpReqMedia = null;
            final String selectedNotificationSound = sharedPreferences.getString(Constant.ModelConstants.NOTIFICATION_SOUND_NAME, null);
            // A known name maps to its raw resource. An unrecognized name leaves the player null
            // and nothing plays, while no saved name falls back to basic_bell.
            if(selectedNotificationSound!=null){
                if (selectedNotificationSound.equalsIgnoreCase(getString(R.string.basic_bell))) {
                    pickUpReqMedia = MediaPlayer.create(MyFirebaseMessagingService.this, R.raw.basic_bell);
                } else if (selectedNotificationSound.equalsIgnoreCase(getString(R.string.door_bell))) {
                    pickUpReqMedia = MediaPlayer.create(MyFirebaseMessagingService.this, R.raw.door_bell);
                } else if (selectedNotificationSound.equalsIgnoreCase(getString(R.string.new_beginning))) {
                    pickUpReqMedia = MediaPlayer.create(MyFirebaseMessagingService.this, R.raw.new_beginning);
                } else if (selectedNotificationSound.equalsIgnoreCase(getString(R.string.piano))) {
                    pickUpReqMedia = MediaPlayer.create(MyFirebaseMessagingService.this, R.raw.piano);
                } else if (selectedNotificationSound.equalsIgnoreCase(getString(R.string.starry_night))) {
                    pickUpReqMedia = MediaPlayer.create(MyFirebaseMessagingService.this, R.raw.starry_night);
                }
            }
            else{
                pickUpReqMedia = MediaPlayer.create(MyFirebaseMessagingService.this, R.raw.basic_bell);
            }

            if (pickUpReqMedia != null) {

                // Finally play the sound file
                pickUpReqMedia.setLooping(false);
                pickUpReqMedia.start();
            }

        } else {
            mChannel.setSound(null, null);
        }
        // Set the Notification Channel for the Notification Manager.
        notificationManager.createNotificationChannel(mChannel);
    }

    public void createNotification(final DataModel dataModel) {
        Intent intent;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The current time in milliseconds cast to int, as text. It is a new channel id per
        // message, and the cast can yield a negative number.
        String defaultNotificationChannelId = (int) System.currentTimeMillis() + "";
        if (dataModel.notificationType.equalsIgnoreCase("1") || dataModel.notificationType.equalsIgnoreCase("3")) {

            OrdersResponseModel ordersResponseModel = new OrdersResponseModel();
            ordersResponseModel.order_id = dataModel.orderNotificationModel.order_id;
            ordersResponseModel.order_type = dataModel.orderNotificationModel.order_type;
            ordersResponseModel.store_id = dataModel.orderNotificationModel.store_id;
            Date date = new Date();
            // Today's date in GMT as dd/MM/yyyy, for example 05/03/2024, so the order list can
            // open on today's orders.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateNow = formatter.format(date);
            intent = new Intent(this, OrderListingActivity.class);

            intent.putExtra(Constant.ModelConstants.CONDITION_PARAMS_KEY, "1");
            intent.putExtra(Constant.ModelConstants.EXTRA_PARAM_KEY, getString(R.string.today_s_orders));
            intent.putExtra(Constant.ModelConstants.EXTRA_CURRENT_DATE, dateNow);

            // Sent when the notification is built, not when it is tapped, so an open screen learns
            // of the new order at once.
            Intent intentOrderRequest = new Intent(ORDER_REQUEST_INTENT);
            intentOrderRequest.putExtra(Constant.ModelConstants.CONDITION_PARAMS_KEY, ordersResponseModel);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentOrderRequest);
        } else {
            // Reservation taps open the edit screen with the parsed reservation model under
            // EXTRA_OBJ.
            intent = new Intent(getApplicationContext(), EditReservationActivity.class);
            intent.putExtra(Constant.ModelConstants.EXTRA_OBJ, dataModel.reservationBookingsModel);
        }

        // CLEAR_TOP brings an existing instance of the target screen forward and finishes the
        // screens above it, rather than stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification gets its own time-based request code. With FLAG_UPDATE_CURRENT, a
        // shared code would overwrite the extras of earlier pending intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel has to exist before the notification is posted, because the builder names
        // the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(sharedPreferences,defaultNotificationChannelId);
        }
        // reservation notifications carry no order, so they have no customer name
        String title = dataModel.orderNotificationModel != null ? dataModel.orderNotificationModel.customer_name : null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, defaultNotificationChannelId)
                .setContentTitle(title)
                .setContentText(dataModel.message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification_new)
                .setContentIntent(pendingIntent);

        // Only below Android O does this builder sound play; from O onward the channel's own sound
        // setting applies, and that is null.
        if (sharedPreferences.getBoolean(Constant.ModelConstants.SOUND, false)) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(notification);
        }
        Notification notification = builder.build();
        // Replaces every flag the builder set; INSISTENT makes the sound repeat until the user
        // responds to the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        // With badges on, a stored count of 4 shows a badge of 5 and stores 5. With badges off,
        // the badge is cleared but the stored count is left unchanged.
        String badgeYn = sharedPreferences.getString(Constant.ModelConstants.BADGE_YN, Constant.ModelConstants.BADGE_YN);
        if (badgeYn.equals("true")) {
            int badgecount = sharedPreferences.getInt(Constant.ModelConstants.BADGE_COUNT, 0);
            ShortcutBadger.applyCount(getApplicationContext(), badgecount + 1);
            sharedPreferences.edit().putInt(Constant.ModelConstants.BADGE_COUNT, badgecount + 1).commit();
        } else
            ShortcutBadger.removeCount(getApplicationContext());

        // display the notification
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }

}
