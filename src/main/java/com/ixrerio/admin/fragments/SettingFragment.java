/*
 * Runs the store's notification settings screen: it loads the alarm choices and then the saved
 * settings from the server, fills the switches, spinners and delay labels, and sends them back
 * when the save button is pressed. Loading is chained: getAlarmList fills the alarm spinner and
 * only then calls getSettingDetails, whose setChecked calls fire the switch listeners wired in
 * setViewListeners and setupOrderSwitch. Pickup and delivery delays are held as strings in two
 * fields, shown through two string-to-minutes maps, changed through two dialogs that call back
 * into this fragment, and read by updateNotification. Local preferences for badge, sound, tone
 * name and the full-screen flag are written after a successful save, and the full-screen switch
 * also writes its flag directly.
 */
package com.ixrerio.admin.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.dialogs.SettingDeliveryDelayTimeDialog;
import com.ixrerio.admin.dialogs.SettingPickUpDelayTimeDialog;
import com.ixrerio.admin.model.AlarmModel;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.GetAlarmResponse;
import com.ixrerio.admin.model.NotificationsModel;
import com.ixrerio.admin.model.OrdersRequest;
import com.ixrerio.admin.model.SettingResponseModel;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.utils.OrderRequestFloatingWidgetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both dialog callback interfaces so each delay dialog can hand the chosen minutes back
 * through onGettingPickUpDelayTime or onGettingDeliveryDelayTime; the click handlers pass this
 * fragment into newInstance for that.
 */
public class SettingFragment extends BaseFragment implements SettingPickUpDelayTimeDialog.GetPickUpDelayTime, SettingDeliveryDelayTimeDialog.GetDeliveryDelayTime {


    /**
     * Cast from getActivity in initData and used for every snackbar; callbacks check getContext
     * first so they don't reach it after the fragment has detached.
     */
    BaseActivity baseActivity;
    Spinner spinnerSetAlarm;
    Spinner spinnerNotificationSound;
    Switch showNotification;
    Switch soundSwitch;
    Switch badgeSwitch;
    Switch addAlarmSwitch;
    Switch orderSwitch, fullScreenNotificationSwitch, onlineOrderingAllowedSwitch;
    private SharedPreferences sharedPreferences;
    /**
     * Null until the alarm reply arrives, and also null when that reply has no body; the alarm
     * switch listener indexes into its alarmModels.
     */
    private GetAlarmResponse alarmResponse;
    /**
     * Holds the last settings reply; the alarm switch listener reads its alarm_time_id, so it must
     * be set before that switch is checked.
     */
    private SettingResponseModel settingResponseModel;
    RelativeLayout spinnerLayout;
    LinearLayout layoutSelectTone;
    private MediaPlayer notificationMediaPlayer = null;
    /**
     * Starts false so the first spinner selection callback, caused by setting the adapter and
     * restoring the saved tone, plays nothing; later user picks play the tone.
     */
    private boolean isPlayNotificationSound = false;

    private LinearLayout pickUpDelayTime;
    private TextView pickupTimeText;
    private RelativeLayout pickupDelayLayout;

    private LinearLayout deliveryDelayTime;
    private TextView deliveryTimeText;
    private RelativeLayout deliveryDelayLayout;

    SettingPickUpDelayTimeDialog settingPickUpDelayTimeDialog;
    SettingDeliveryDelayTimeDialog settingDeliveryDelayTimeDialog;

    RecyclerView mRecyclerView;
    /**
     * Delay values as the server and dialogs give them, such as "30"; null means the server sent
     * none, which hides that row, and the value is sent back unchanged on save.
     */
    private String mUserSelectedPickUpDelaySelectedTime;
    private String mUserSelectedDeliveryDelaySelectedTime;
    /**
     * Request code used to recognise the overlay permission screen's result in onActivityResult.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    ArrayList<Integer> delayTimeListModelArrayList;
    LinearLayout mainLayout;
    /**
     * Kept so setViewListeners can look up the save and test print buttons after initData.
     */
    private View view;


    /**
     * Maps the delay string to its minutes. Keys match the strings the server sends, and a server
     * value outside the preset list is added here so the label and the dialog's choices both
     * include it.
     */
    HashMap<String, Integer> pickupDelayTimeMap = new HashMap<>();
    HashMap<String, Integer> deliveryDelayTimeMap = new HashMap<>();

    public SettingFragment() {

    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Views are found first, then listeners are attached, then the requests start; the replies
        // come back later on the main thread, so every listener is in place before setChecked runs
        // on the loaded values.
        initData(view);
        setViewListeners();
        bindData();
        clickListener();
        return view;
    }


    @Override
    public void initData(View view) {
        super.initData(view);

        baseActivity = (BaseActivity) getActivity();


        spinnerSetAlarm = view.findViewById(R.id.spinner_set_alarm);
        spinnerNotificationSound = view.findViewById(R.id.spinner_notification_sound);
        pickupTimeText = view.findViewById(R.id.time_txt);
        deliveryTimeText = view.findViewById(R.id.deliveryTimeText);
        showNotification = view.findViewById(R.id.reservation_notification);
        soundSwitch = view.findViewById(R.id.sound);
        badgeSwitch = view.findViewById(R.id.badge);
        addAlarmSwitch = view.findViewById(R.id.alarm);
        // Its state comes from the server. Restored after a rotation, it would run its listener
        // before the alarm list and settings that the listener reads have loaded.
        addAlarmSwitch.setSaveEnabled(false);
        orderSwitch = view.findViewById(R.id.order);
        fullScreenNotificationSwitch = view.findViewById(R.id.fullScreenNotification);
        onlineOrderingAllowedSwitch = view.findViewById(R.id.onlineOrderingAllowed);
        mRecyclerView = view.findViewById(R.id.delayTimeRecycler);
        spinnerLayout = view.findViewById(R.id.spinner_layout);
        layoutSelectTone = view.findViewById(R.id.layout_select_tone);
        pickUpDelayTime = view.findViewById(R.id.pickUpDelayTime);
        deliveryDelayTime = view.findViewById(R.id.deliveryDelayTime);
        deliveryDelayLayout = view.findViewById(R.id.deliveryDelayLayout);
        pickupDelayLayout = view.findViewById(R.id.pickupDelayLayout);
        mainLayout = view.findViewById(R.id.main_layout);
        // Same default preferences that updateNotification writes and bindData reads for the tone
        // name.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());


        // Eleven preset pickup delays from 20 to 120 minutes in steps of 10.
        pickupDelayTimeMap.put("20", 20);
        pickupDelayTimeMap.put("30", 30);
        pickupDelayTimeMap.put("40", 40);
        pickupDelayTimeMap.put("50", 50);
        pickupDelayTimeMap.put("60", 60);
        pickupDelayTimeMap.put("70", 70);
        pickupDelayTimeMap.put("80", 80);
        pickupDelayTimeMap.put("90", 90);
        pickupDelayTimeMap.put("100", 100);
        pickupDelayTimeMap.put("110", 110);
        pickupDelayTimeMap.put("120", 120);


        // Delivery has its own map, so an extra value added for pickup never shows up in the
        // delivery dialog.
        deliveryDelayTimeMap.put("20", 20);
        deliveryDelayTimeMap.put("30", 30);
        deliveryDelayTimeMap.put("40", 40);
        deliveryDelayTimeMap.put("50", 50);
        deliveryDelayTimeMap.put("60", 60);
        deliveryDelayTimeMap.put("70", 70);
        deliveryDelayTimeMap.put("80", 80);
        deliveryDelayTimeMap.put("90", 90);
        deliveryDelayTimeMap.put("100", 100);
        deliveryDelayTimeMap.put("110", 110);
        deliveryDelayTimeMap.put("120", 120);
    }

    @Override
    public void bindData() {
        super.bindData();


        // Starts the chained alarm then settings requests; their results fill the views
        // asynchronously after this method returns.
        getAlarmList();
        // Must be attached before the settings reply calls setChecked on the full-screen switch,
        // so that restoring a saved true also starts the widget service.
        setupOrderSwitch();

        // The same tone array is read again below to find the saved position, so spinner positions
        // and array indices line up.
        List<String> notificationSounds = Arrays.asList(getResources().getStringArray(R.array.notification_tones));
        spinnerNotificationSound.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_textview, R.id.text1, notificationSounds));

        // Written by updateNotification only when sound is on; null if sound was turned off or
        // nothing was ever saved, in which case the spinner stays at position 0.
        String selectedNotificationSound = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("NOTIFICATION_SOUND_NAME", null);

        // for preselected sound upon restarting the setting menu.
        if (selectedNotificationSound != null) {
            String[] notificationTones = getResources().getStringArray(R.array.notification_tones);
            // Case-insensitive match by name, for example a saved "piano" selects the entry
            // "Piano"; no match leaves the default first entry.
            for (int i = 0; i < notificationTones.length; i++) {
                if (notificationTones[i].equalsIgnoreCase(selectedNotificationSound)) {
                    spinnerNotificationSound.setSelection(i);
                    break;
                }
            }
        }

        spinnerNotificationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Example: with a saved tone at index 3, setSelection(3) fires this once while the
                // flag is false, so nothing plays; the flag then turns true and the next pick
                // plays its sound.
                if (isPlayNotificationSound) {
                    String selectedTone = adapterView.getItemAtPosition(pos).toString();
                    // Each displayed name is compared with a string resource and mapped to the raw
                    // sound file of the same tone.
                    if (selectedTone.equalsIgnoreCase(getString(R.string.basic_bell))) {
                        notificationMediaPlayer = MediaPlayer.create(getActivity(), R.raw.basic_bell);

                    } else if (selectedTone.equalsIgnoreCase(getString(R.string.door_bell))) {
                        notificationMediaPlayer = MediaPlayer.create(getActivity(), R.raw.door_bell);

                    } else if (selectedTone.equalsIgnoreCase(getString(R.string.new_beginning))) {
                        notificationMediaPlayer = MediaPlayer.create(getActivity(), R.raw.new_beginning);

                    } else if (selectedTone.equalsIgnoreCase(getString(R.string.piano))) {
                        notificationMediaPlayer = MediaPlayer.create(getActivity(), R.raw.piano);

                    } else if (selectedTone.equalsIgnoreCase(getString(R.string.starry_night))) {
                        notificationMediaPlayer = MediaPlayer.create(getActivity(), R.raw.starry_night);
                    }
                    // MediaPlayer.create returns null when the sound can't be prepared, so this
                    // guard avoids starting a null player.
                    if (notificationMediaPlayer != null) {
                        notificationMediaPlayer.setLooping(false);
                        notificationMediaPlayer.start();

                    }
                }
                isPlayNotificationSound = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();

        // Save sends the current state of every switch and both delays to the server through
        // updateNotification.
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNotification();
            }
        });

        // Sends the fixed printer test request.
        view.findViewById(R.id.btn_test_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test_print();
            }
        });

        // Reads both alarmResponse and settingResponseModel, so both responses must have arrived. The
        // alarm spinner is shown only when the saved alarm_time_id matches an entry in the alarm
        // list. Otherwise it stays hidden.
        addAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Example: with alarm_time_id 7 and alarm ids [5, 7, 9], the loop stops at
                    // index 1, shows the spinner and selects the second entry.
                    for (int i = 0; i < alarmResponse.alarmModels.size(); i++) {
                        if (settingResponseModel.notifications.alarm_time_id == alarmResponse.alarmModels.get(i).id) {
                            spinnerLayout.setVisibility(View.VISIBLE);
                            spinnerSetAlarm.setSelection(i);
                            break;
                        }
                    }
                } else {
                    // Hiding the spinner doesn't change its selection; updateNotification sends 0
                    // for the alarm while the switch is off.
                    spinnerLayout.setVisibility(View.GONE);
                }
            }
        });

        // Shows the tone picker only while sound is on; getSettingDetails also sets this
        // visibility itself after loading.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    layoutSelectTone.setVisibility(View.VISIBLE);
                } else {
                    layoutSelectTone.setVisibility(View.GONE);
                }
            }
        });
    }


    private void clickListener() {

        // The dialog gets the map's minutes, including any added server value, plus the current
        // selection to mark.
        pickUpDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPickUpDelayTimeDialog = SettingPickUpDelayTimeDialog.newInstance(getContext(), SettingFragment.this, SettingFragment.this, new ArrayList<Integer>(pickupDelayTimeMap.values()), mUserSelectedPickUpDelaySelectedTime);
                settingPickUpDelayTimeDialog.show(getChildFragmentManager(), settingPickUpDelayTimeDialog.getTag());
            }
        });

        // Same flow as pickup, using the delivery map and the delivery selection.
        deliveryDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingDeliveryDelayTimeDialog = SettingDeliveryDelayTimeDialog.newInstance(getContext(), SettingFragment.this, SettingFragment.this, new ArrayList<Integer>(deliveryDelayTimeMap.values()), mUserSelectedDeliveryDelaySelectedTime);
                settingDeliveryDelayTimeDialog.show(getChildFragmentManager(), settingDeliveryDelayTimeDialog.getTag());
            }
        });
    }

    /**
     * First step of loading: fetches the alarm choices with the user's two tokens, then hands off
     * to getSettingDetails only when at least one alarm came back.
     */
    private void getAlarmList() {
        // Each request checks the network itself and shows the shared progress dialog. Every
        // response and failure path dismisses it, but a loaded alarm list leaves it to the
        // settings request that follows.
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        } else {
            dialog.show();
        }
        Call<GetAlarmResponse> getAlarmResponseCall = apiService.getAlarm(UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        getAlarmResponseCall.enqueue(new Callback<GetAlarmResponse>() {
            @Override
            public void onResponse(Call<GetAlarmResponse> call, Response<GetAlarmResponse> response) {
                // A reply that arrives after the fragment has detached is dropped before any view
                // or resource is touched.
                if (getContext() == null) {
                    return;
                }
                alarmResponse = response.body();
                // A null body covers HTTP error replies that Retrofit couldn't turn into the
                // response model.
                if (alarmResponse == null) {
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                } else if (alarmResponse.response == 1 && alarmResponse.alarmModels != null && alarmResponse.alarmModels.size() > 0) {
                    spinnerSetAlarm.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_textview, R.id.text1, alarmResponse.alarmModels));
                    // Settings load only after the alarm adapter is set. setChecked on the alarm
                    // switch then fires a listener that selects from this list. The progress
                    // dialog stays up until the settings' own reply, since that listener reads them.
                    getSettingDetails();
                    return;
                } else {
                    // A response code other than 1 or an empty alarm list shows the server
                    // message, and settings are then never requested, so the switches keep their
                    // layout defaults.
                    baseActivity.showSnackbar(alarmResponse.message);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<GetAlarmResponse> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });

    }

    /**
     * Second step of loading: fetches this store's saved settings and pushes them into the
     * switches, delay labels and tone row.
     */
    private void getSettingDetails() {
        if (!utility.isNetworkAvailable()) {
            dialog.dismiss(); // still up from the alarm list
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        } else {
            dialog.show();
        }
        OrdersRequest ordersRequest = new OrdersRequest();
        // The store id comes from the logged-in user's store held in UserData and is passed as the
        // request's only parameter besides the tokens.
        ordersRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
        Call<SettingResponseModel> settingResponseModelCall = apiService.getSettingDetails(ordersRequest.store_id, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        settingResponseModelCall.enqueue(new Callback<SettingResponseModel>() {
            @Override
            public void onResponse(Call<SettingResponseModel> call, Response<SettingResponseModel> response) {
                if (getContext() == null) {
                    return;
                }
                settingResponseModel = response.body();
                if (settingResponseModel == null) {
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                } else if (settingResponseModel.response == 1) {
                    // Each setChecked fires that switch's listener only when the state actually
                    // changes, so a false value on an unchecked switch runs nothing.
                    orderSwitch.setChecked(settingResponseModel.notifications.orderNotification);
                    showNotification.setChecked(settingResponseModel.notifications.reservationsNotification);
                    badgeSwitch.setChecked(settingResponseModel.notifications.badgeApp);
                    soundSwitch.setChecked(settingResponseModel.notifications.sound);
                    // When addAlarm is true this runs the alarm switch listener, which can safely
                    // read alarmResponse because this request starts only after that list loaded.
                    addAlarmSwitch.setChecked(settingResponseModel.notifications.addAlarm);
                    onlineOrderingAllowedSwitch.setChecked(settingResponseModel.notifications.online_order_allow);
                    // This flag comes from local preferences, not the server; restoring true runs
                    // the setupOrderSwitch listener, which either starts the widget service or
                    // opens the overlay permission screen.
                    fullScreenNotificationSwitch.setChecked(sharedPreferences.getBoolean("NEW_ORDER_NOTIFICATION", false));
                    mUserSelectedPickUpDelaySelectedTime = settingResponseModel.notifications.pickup_delay;

                    if (mUserSelectedPickUpDelaySelectedTime != null) {
                        pickupDelayLayout.setVisibility(View.VISIBLE);
                        // Example: a server value "45" is not preset, so "45" maps to 45 and the
                        // label reads "45 mins"; a non-numeric value would make parseInt throw
                        // NumberFormatException.
                        if (pickupDelayTimeMap.get(mUserSelectedPickUpDelaySelectedTime) == null) {
                            pickupDelayTimeMap.put(mUserSelectedPickUpDelaySelectedTime, Integer.parseInt(mUserSelectedPickUpDelaySelectedTime));
                        }
                        pickupTimeText.setText(pickupDelayTimeMap.get(mUserSelectedPickUpDelaySelectedTime) + " mins");
                    } else if (mUserSelectedPickUpDelaySelectedTime == null) {
                        pickupDelayLayout.setVisibility(View.GONE);
                    }

                    mUserSelectedDeliveryDelaySelectedTime = settingResponseModel.notifications.delivery_delay;

                    // Same handling as pickup: show the row, add an unknown value to the delivery
                    // map, then label it in minutes.
                    if (mUserSelectedDeliveryDelaySelectedTime != null) {
                        deliveryDelayLayout.setVisibility(View.VISIBLE);
                        if (deliveryDelayTimeMap.get(mUserSelectedDeliveryDelaySelectedTime) == null) {
                            deliveryDelayTimeMap.put(mUserSelectedDeliveryDelaySelectedTime, Integer.parseInt(mUserSelectedDeliveryDelaySelectedTime));
                        }
                        deliveryTimeText.setText(deliveryDelayTimeMap.get(mUserSelectedDeliveryDelaySelectedTime) + " mins");
                    } else if (mUserSelectedDeliveryDelaySelectedTime == null) {
                        deliveryDelayLayout.setVisibility(View.GONE);
                    }

                    // Set explicitly because setChecked(false) on an already unchecked switch
                    // doesn't fire the listener, so the tone row would keep its layout visibility.
                    if (soundSwitch.isChecked()) {
                        layoutSelectTone.setVisibility(View.VISIBLE);
                    } else {
                        layoutSelectTone.setVisibility(View.GONE);
                    }
                } else {
                    // A response code other than 1 shows the server message and leaves every view
                    // as it was.
                    baseActivity.showSnackbar(settingResponseModel.message);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SettingResponseModel> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }

    /**
     * Builds the request from the switches as they are now, not from the last loaded reply, so
     * unsaved toggles are what get sent.
     */
    private void updateNotification() {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        } else {
            dialog.show();
        }
        NotificationsModel notifications = new NotificationsModel();
        notifications.storeId = UserData.getInstance().getStoreResponseModel().id;
        notifications.addAlarm = addAlarmSwitch.isChecked();
        if (addAlarmSwitch.isChecked()) {
            // The cast relies on the spinner adapter holding AlarmModel items, which only
            // getAlarmList sets.
            AlarmModel alarmModel = (AlarmModel) spinnerSetAlarm.getSelectedItem();
            notifications.alarm_time_id = alarmModel.id;
        } else {
            notifications.alarm_time_id = 0;
        }
        notifications.badgeApp = badgeSwitch.isChecked();
        notifications.orderNotification = orderSwitch.isChecked();
        notifications.reservationsNotification = showNotification.isChecked();
        notifications.sound = soundSwitch.isChecked();
        notifications.online_order_allow = onlineOrderingAllowedSwitch.isChecked();
        // Delays go out as the held strings; a delay the server never sent stays null here.
        notifications.pickup_delay = mUserSelectedPickUpDelaySelectedTime;
        notifications.delivery_delay = mUserSelectedDeliveryDelaySelectedTime;
        Call<BaseResult> baseResultCall = apiService.updateSetting(notifications, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
        baseResultCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                if (getContext() == null) {
                    return;
                }
                BaseResult baseResult = response.body();
                if (baseResult == null) {
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                } else if (baseResult.response == 1) {
                    baseActivity.showSnackbar(baseResult.message);
                    // The badge count comes from the "badgeCount" preference, defaulting to 0 when
                    // it was never stored.
                    if (badgeSwitch.isChecked()) {
                        utility.applyBadge(getContext(), sharedPreferences.getInt("badgeCount", 0));
                        sharedPreferences.edit().putString("true", "true").commit();
                    } else {
                        utility.removeBadge(getContext());
                        sharedPreferences.edit().putString("true", "false").commit();
                    }

                    // The push service reads the sound switch from the "sound" preference.
                    sharedPreferences.edit().putBoolean("sound", soundSwitch.isChecked()).commit();
                    // The tone name is kept only while sound is on; putString with null removes
                    // the key, so bindData then finds no saved tone.
                    if (soundSwitch.isChecked()) {
                        String notificationSound = (String) spinnerNotificationSound.getSelectedItem();
                        sharedPreferences.edit().putString("NOTIFICATION_SOUND_NAME", notificationSound).commit();
                    } else {
                        sharedPreferences.edit().putString("NOTIFICATION_SOUND_NAME", null).commit();
                    }

                    // Written here as well as in the switch listener, so after a save the stored
                    // flag always matches the switch, including when the permission screen path
                    // wrote nothing.
                    if (fullScreenNotificationSwitch.isChecked()) {
                        sharedPreferences.edit().putBoolean("NEW_ORDER_NOTIFICATION", true).commit();
                    } else {
                        sharedPreferences.edit().putBoolean("NEW_ORDER_NOTIFICATION", false).commit();
                    }
                } else if (baseResult.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else {
                    baseActivity.showSnackbar(baseResult.message);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }

    /**
     * Sends the printer test request and reports failures; a successful reply is only logged.
     */
    private void test_print() {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
            return;
        } else {
            dialog.show();
        }
        Call<BaseResult> baseResultCall = apiService.print_test("printer.example:4433", "printer-user@mail.example", "YOUR_PASSWORD");
        baseResultCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                if (getContext() == null) {
                    return;
                }
                BaseResult baseResult = response.body();
                if (baseResult == null) {
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                } else if (baseResult.response == 1) {
                    // Success writes the result to the log and shows nothing on screen.
                    Log.e("printer_test", baseResult.toString());
                } else if (baseResult.response == 401) {
                    utility.showAlertDialog(getActivity());
                } else {
                    baseActivity.showSnackbar(baseResult.message);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                Log.e(getString(R.string.exception), t.toString());
            }
        });
    }

    /**
     * Ties the full-screen switch to the floating order widget service and its
     * "NEW_ORDER_NOTIFICATION" preference.
     */
    private void setupOrderSwitch() {
        fullScreenNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchOn) {
                if (isSwitchOn) {
                    //Check if the application has draw over other apps permission or not?
                    //This permission is by default available for API<23. But for API > 23 you have to ask for the permission in runtime.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                        //If the draw over permission is not available open the settings screen to grant the permission.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                        // Nothing is written to preferences on this path. onActivityResult starts
                        // the service only if the permission was granted.
                        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                    } else {
                        // Permission already held, or not needed below API 23: the flag is stored
                        // and the widget service starts at once.
                        sharedPreferences.edit().putBoolean("NEW_ORDER_NOTIFICATION", true).commit();
                        getContext().startService(new Intent(getContext(), OrderRequestFloatingWidgetService.class));
                    }
                } else {
                    // Turning the switch off clears the flag and stops the widget service.
                    sharedPreferences.edit().putBoolean("NEW_ORDER_NOTIFICATION", false).commit();
                    getContext().stopService(new Intent(getContext(), OrderRequestFloatingWidgetService.class));
                }
            }
        });
    }

    /**
     * Handles the return from the overlay permission screen, which is started only on API 23 and
     * up, so canDrawOverlays is available here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            //Check if the permission is granted or not.
            if (Settings.canDrawOverlays(getContext())) {
                // Starts the service but doesn't store the flag; the flag is written on the next
                // successful save.
                getContext().startService(new Intent(getContext(), OrderRequestFloatingWidgetService.class));
            } else { //Permission is not available
                Toast.makeText(getContext(),
                        "Draw over other app permission not available.",
                        Toast.LENGTH_SHORT).show();

                finish();
            }
        } else {
            // Other request codes go to the base implementation.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the pickup dialog; the choice is shown at once but reaches the server only when
     * the user presses save.
     */
    @Override
    public void onGettingPickUpDelayTime(String selectedTime) {
        mUserSelectedPickUpDelaySelectedTime = selectedTime;
        pickupTimeText.setText(mUserSelectedPickUpDelaySelectedTime + " mins");
    }

    /**
     * Delivery counterpart of the pickup callback; the label is built from the string directly,
     * not through the delivery map.
     */
    @Override
    public void onGettingDeliveryDelayTime(String selectedTime) {
        mUserSelectedDeliveryDelaySelectedTime = selectedTime;
        deliveryTimeText.setText(selectedTime + " mins");
    }
}
