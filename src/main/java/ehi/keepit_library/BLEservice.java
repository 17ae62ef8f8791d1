/*
 * Keeps a list of Bluetooth LE trackers, holds a GATT connection open for each one in use, and
 * turns their notifications and system events into popups, SOS actions and local broadcasts to the
 * app. Tracker settings come from the start intent in load(), from the Bind setters, or from the
 * server reply in update_trackers(). Scan and GATT callbacks post to the main handler, then
 * dispatch by GATT identity: a connection equal to add_gatt drives the registration handshake, and
 * any other connection is matched to its tracker through owner(). Registration needs its calls in
 * order: addmac, a scan hit, addmac_connect, then service discovery, ready() and the 01 / a1 / f0
 * exchange in received(), ending in registered().
 */
package ehi.keepit_library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ehi.keepit.AESCrypto;
import ehi.keepit.Email_change;

/**
 * The tracker service: started by SmartTracker in the foreground, then bound through Bind. It
 * keeps one Trackers per registered tracker (settings from the start extras, changed by the Bind
 * setters), the SOS contacts and the popup switches, talks to the trackers over Bluetooth LE and
 * answers the app with local broadcasts. All state is touched on the main thread only: the scan
 * and GATT callbacks post their work to the main handler.
 *
 * The trackers' GATT profile is not written down anywhere in the app; this service uses:
 * - service 0000ffe0-0000-1000-8000-00805f9b34fb, which the trackers advertise, with one
 *   characteristic 0000ffe1-0000-1000-8000-00805f9b34fb (write and notify, CCC descriptor 0x2902);
 * - phone to tracker, written to ffe1:
 *   0x01 registration start (answer 0x01), 0xa1 registration confirm (answer 0xa1),
 *   0xf0 firmware request (answer 0xf0 then the firmware version in ASCII, e.g. f0 31 2e 32 = "1.2"),
 *   0xdd beep, 0xee stop beeping, 0xb0 n set buzzer sound n;
 * - tracker to phone, notified on ffe1:
 *   0xee beeping ended on the tracker, 0xfe button pressed (find the phone), 0xba n battery at n percent,
 *   0x50 ('S') SOS button pressed: SosAlarm sounds the siren, sends the SMS, records and tracks.
 */
public class BLEservice extends Service {

    /**
     * Its first line, if present and not empty, overrides the device locale in language().
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Created again on each notification() call; registering an existing channel id again is
     * allowed by the platform and only refreshes its name.
     */
    static final String CHANNEL_ID = "ble_service";
    /**
     * startForeground and the refresh in notificationSetting both use this id, so the refresh
     * replaces the ongoing notification instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 1;

    /**
     * Used both as the scan filter and to look up the service after discovery.
     */
    static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it
     * makes the tracker send notifications.
     */
    static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Bytes above 0x7f need the cast and are stored as negative values: 0xa1 is held as -95.
     * received() compares value[0] with these constants, where an int literal such as 0xa1 would
     * never match. 0xee serves both as the stop command sent and as the "beeping ended" event
     * received.
     */
    static final byte CMD_REGISTER = 0x01, CMD_CONFIRM = (byte) 0xa1, CMD_FIRMWARE = (byte) 0xf0,
            CMD_BEEP = (byte) 0xdd, CMD_BEEP_STOP = (byte) 0xee, CMD_BUZZER = (byte) 0xb0,
            EVT_FIND_PHONE = (byte) 0xfe, EVT_BATTERY = (byte) 0xba, EVT_SOS = 0x50;
    /** How long addmac searches for a new tracker. */
    static final long ADD_SEARCH_MS = 10000;
    /** Pause before a lost tracker's connection is asked for again. */
    static final long RECONNECT_MS = 2000;

    /**
     * Every callback posts its work here, so the lists and add_* fields are only changed on the
     * main thread. It also carries add_timeout and the delayed reconnects, which onDestroy removes
     * all at once.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /** Between scan_start and scan_stop. */
    boolean scanning;
    /** The GPS state of the last PROVIDERS_CHANGED broadcast. */
    boolean gps_off;
    /** Started and showing the ongoing notification (a bound-only service shows none). */
    boolean foreground;

    /** The registration in progress: addmac, addmac_connect, then the 01 / a1 / f0 handshake. */
    String add_nickname, add_name;
    /**
     * Kind given to addmac; in registered(), kind 5 turns off the find-phone and range-entry
     * alarms and picks voice recording at volume 70.
     */
    int add_kind;
    /**
     * Set by the first scan hit that is not registered yet; while it is non-null, later hits are
     * ignored and addmac_connect may connect to it.
     */
    BluetoothDevice add_device;
    /**
     * Compared by reference in connectionChanged, ready and received to send this connection's
     * events to the handshake instead of to a kept tracker.
     */
    BluetoothGatt add_gatt;
    /**
     * 0 while no handshake is running; otherwise the command last written, whose echo is awaited.
     * A notification with any other first byte is ignored.
     */
    byte add_step;
    /** The tracker registered last; add_cancel drops it again when the server refuses it. */
    Trackers add_tracker;

    /**
     * Order matters: an index in this list is the "position" given to popups and to
     * getTracker_macaddress, and registered() inserts at index 0.
     */
    final ArrayList<Trackers> trackers = new ArrayList<>();
    /**
     * Given this service as its context; connectionChanged checks sos.tracker to know which
     * tracker is in an SOS.
     */
    final SosAlarm sos = new SosAlarm(this);
    /**
     * Keyed by phone number through findSos; putSos never adds a second contact with the same
     * phone.
     */
    final ArrayList<SOS> sos_array = new ArrayList<>();

    /**
     * Set from the start extras or update_deviceinfo, copied into each tracker, and sent with the
     * getdevice request.
     */
    String packagename, unique_id, social_login;
    String user_name = "";
    /**
     * Given to each new contact in putSos and to all contacts by sos_message_setting.
     */
    String sos_message = "";
    /** Values of notificationSetting and PopupSetting, kept as given. */
    Bundle notification_setting = new Bundle(), popup_setting = new Bundle();
    /** The nine switches of popup_flag, in its order; all on until the app sets them. */
    boolean tracker_popup = true, location_popup = true, find_phone_popup = true, range_in_popup = true,
            disconnect_tracker_popup = true, disconnect_phone_popup = true, vibration_popup = true,
            sos_phone_popup = true, sos_device_popup = true;

    /**
     * Registers the system receiver once per service instance; onDestroy unregisters it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(systemReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; the catch lets the rest
        // of the teardown run.
        try {
            unregisterReceiver(systemReceiver);
        } catch (Exception e) {
        }
        // The registration and SOS are stopped first, then all pending posts are dropped, so no
        // delayed reconnect can open a new GATT after the trackers are closed below.
        add_reset();
        sos.stop();
        stopScan(nearCallback);
        // A null token removes every pending Runnable: queued GATT events, add_timeout and the
        // reconnect delays.
        handler.removeCallbacksAndMessages(null);
        for (Trackers t : trackers) close(t);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start; trackers already in the list are skipped, so a repeated start adds
        // no duplicates.
        load(intent);
        // notification() falls back to its default title, text and icon while notification_setting
        // is still empty, which is the case before the app has bound.
        startForeground(NOTIFICATION_ID, notification());
        foreground = true;
        // connect() skips trackers that are unused or already have a GATT, so a repeated start
        // opens no second connection.
        for (Trackers t : trackers) connect(t);
        // Redelivered after a kill, so the tracker list comes back with the service.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Reads the start extras of SmartTracker; a tracker already kept is left as it is. */
    void load(Intent intent) {
        // Nothing to read; the kept trackers and strings stay as they are.
        if (intent == null) return;
        // Each string is replaced only when the extra is present, so a later start without it
        // keeps the earlier value.
        if (intent.getStringExtra("packagename") != null) packagename = intent.getStringExtra("packagename");
        if (intent.getStringExtra("unique_id") != null) unique_id = intent.getStringExtra("unique_id");
        if (intent.getStringExtra("social_login") != null) social_login = intent.getStringExtra("social_login");
        // The address list drives the loop; every other list is read at the same index n, so all
        // lists must be parallel to this one.
        ArrayList<?> macs = (ArrayList<?>) intent.getSerializableExtra("macaddress");
        if (macs == null) return;
        for (int n = 0; n < macs.size(); n++) {
            String mac = (String) macs.get(n);
            // Null addresses and addresses already kept (compared without case) are skipped, so an
            // existing tracker keeps its connection and settings.
            if (mac == null || find(mac) != null) continue;
            Trackers t = new Trackers(mac, (String) at(intent, "macname", n), (String) at(intent, "trackername", n),
                    num(intent, "kind", n), flag(intent, "used", n));
            t.setTrackers_location_check(flag(intent, "location_check", n));
            t.setTrackers_find_phone(flag(intent, "phone_finding_alarm", n));
            t.setTrackers_connect_phone(flag(intent, "range_entry_alarm", n));
            t.setTrackers_disconnect_phone(flag(intent, "alarm_from_phone", n));
            t.setTrackers_disconnect_tracker(flag(intent, "alarm_from_tracker", n));
            t.setTrackers_vibrationmode(flag(intent, "vibration_mode", n));
            t.setAlarm_from_phone_volume(num(intent, "alarm_from_phone_volume", n));
            t.setRange_entry_volume(num(intent, "range_entry_volume", n));
            t.setPhone_finding_volume(num(intent, "phone_finding_volume", n));
            t.setSos_phone_sound(flag(intent, "sos_phone_alarm", n));
            t.setSos_device_sound(flag(intent, "sos_device_alarm", n));
            t.setSos_location_tracking(flag(intent, "sos_location_check", n));
            t.setSos_recording(flag(intent, "sos_record_check", n));
            t.setSos_recording_video(flag(intent, "sos_video_check", n));
            t.setSos_phone_sound_volume(num(intent, "sos_alarm_volume", n));
            t.setAlarm_kind(num(intent, "sos_alarm_kind", n));
            t.setAlarm_text((String) at(intent, "sos_alarm_text", n));
            t.setCountry((String) at(intent, "sos_country", n));
            t.setCamera_mode(num(intent, "camera_mode", n));
            // Read after the strings above were updated, so a new tracker gets the values from
            // this same intent when present.
            t.setUnique_id(unique_id);
            t.setSocial_login(social_login);
            trackers.add(t);
        }
    }

    /**
     * A missing key or a list shorter than n gives null: with a two-entry list, n = 2 returns
     * null.
     */
    private static Object at(Intent intent, String key, int n) {
        ArrayList<?> list = (ArrayList<?>) intent.getSerializableExtra(key);
        return list != null && n < list.size() ? list.get(n) : null;
    }

    private static boolean flag(Intent intent, String key, int n) {
        // The lists hold text, not Booleans: only the string "true" counts, and a missing entry,
        // "false", or even a Boolean true gives false.
        return "true".equals(at(intent, key, n));
    }

    private static int num(Intent intent, String key, int n) {
        Object v = at(intent, key, n);
        // Only Integer entries count: a missing entry or the string "70" both give 0.
        return v instanceof Integer ? (Integer) v : 0;
    }

    Trackers find(String mac) {
        // Compared without case because addresses may arrive in lower case from the app or server
        // while BluetoothDevice reports them in upper case.
        for (Trackers t : trackers) if (t.getTracker_macaddress().equalsIgnoreCase(mac)) return t;
        return null;
    }

    /** The tracker for a Bind call; an unknown address fails the call, and SmartTracker falls back. */
    Trackers tracker(String mac) throws RemoteException {
        Trackers t = mac == null ? null : find(mac);
        if (t == null) throw new RemoteException("no tracker " + mac);
        return t;
    }

    SOS findSos(String phone) {
        // Exact string match, so numbers written differently count as different contacts; entries
        // with a null phone never match.
        for (SOS s : sos_array) if (s.getPhone_number() != null && s.getPhone_number().equals(phone)) return s;
        return null;
    }

    /** Adds a contact, or updates the one with the same phone (the app sends the whole list on every bind). */
    void putSos(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String real_name) {
        // An existing contact keeps its phone and its message; only the fields below are
        // overwritten.
        SOS s = findSos(phone);
        if (s == null) {
            // The constructor already takes these values; the setters below repeat them, so new
            // and existing contacts end with the same fields.
            s = new SOS(this, unique_id, social_login, phone, name, user_name, app_id, alarm_flag, sms_flag, real_name);
            s.setMessage(sos_message);
            sos_array.add(s);
        }
        s.setUnique_id(unique_id);
        s.setSocial_login(social_login);
        s.setName(name);
        s.setUser_name(user_name);
        s.setApp_id(app_id);
        s.setAlarm_flag(alarm_flag);
        s.setSms_flag(sms_flag);
        s.setReal_name(real_name);
    }

    void send(Intent intent) {
        // Local broadcasts stay inside this process; receivers must be registered with
        // LocalBroadcastManager to get them.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    String language() {
        String language = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(FILE_LANGUAGE)));
            String line = reader.readLine();
            if (line != null) language = line;
            reader.close();
        } catch (Exception e) {
        }
        // An empty or missing file falls back to the device locale.
        if (language.equals("")) language = getResources().getConfiguration().locale.getLanguage();
        // Only Korean and Japanese are kept: "ja" stays "ja", while "fr" or "de" becomes "en".
        return language.equals("ko") || language.equals("ja") ? language : "en";
    }

    /** Picks the Korean, English or Japanese string by the app language. */
    String text(int ko, int en, int ja) {
        String language = language();
        // With language "ja" the third id is used, with "ko" the first, and with anything else the
        // second.
        return getString(language.equals("ko") ? ko : language.equals("ja") ? ja : en);
    }

    /** The ongoing notification; notificationSetting may give its icon, title and text. */
    Notification notification() {
        String channel = text(R.string.ble_service_channel, R.string.ble_service_channel_en, R.string.ble_service_channel_ja);
        // Notification channels exist only from Android O; older versions use the builder without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the ongoing notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channel, NotificationManager.IMPORTANCE_LOW));
        }
        String title = notification_setting.getString("title", "");
        String detail = notification_setting.getString("detail", "");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(notification_setting.getInt("id", android.R.drawable.stat_sys_data_bluetooth))
                .setContentTitle(title.equals("") ? getApplicationInfo().loadLabel(getPackageManager()) : title)
                .setContentText(detail.equals("") ? text(R.string.ble_service_running, R.string.ble_service_running_en, R.string.ble_service_running_ja) : detail)
                .setOngoing(true);
        // Tapping opens the app's launcher activity; without a launcher entry this is null and the
        // notification gets no tap action.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            // From Android 12 a PendingIntent must state its mutability, and FLAG_IMMUTABLE exists
            // from Android M.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return builder.build();
    }

    /**
     * Like onDestroy, but it also empties both lists and ends the foreground state before
     * stopping.
     */
    void logout() {
        add_reset();
        sos.stop();
        // Cleared first so nearCallback results already queued on the handler return early.
        scanning = false;
        stopScan(nearCallback);
        for (Trackers t : trackers) close(t);
        trackers.clear();
        sos_array.clear();
        // true also removes the ongoing notification.
        stopForeground(true);
        foreground = false;
        stopSelf();
    }

    /** "sound_stop" stops the siren, "stop" the whole SOS, "continue" keeps it going. */
    void sos_popup_exit(String what) {
        // Any other value, including "continue" and null, changes nothing.
        if ("sound_stop".equals(what)) sos.sound_stop();
        else if ("stop".equals(what)) sos.stop();
    }

    // ---- Bluetooth LE ----

    BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Null while Bluetooth is off, so callers that check for null skip their work.
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    void startScan(ScanCallback callback) {
        try {
            // With Bluetooth off, adapter() is null and the call fails inside the try, so no scan
            // starts.
            BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
            // Only devices that advertise the ffe0 service reach the callback; low-latency mode
            // trades battery for quicker detection.
            scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build()),
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
        } catch (Exception e) {
        }
    }

    void stopScan(ScanCallback callback) {
        try {
            // The scan stops only when given the same callback object that started it.
            adapter().getBluetoothLeScanner().stopScan(callback);
        } catch (Exception e) {
        }
    }

    /** Scans of scan_start: a registered tracker seen is near (state 1) unless connected. */
    final ScanCallback nearCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The callback runs off the main thread; only the device is carried into the posted
            // Runnable.
            final BluetoothDevice device = result.getDevice();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Trackers t = find(device.getAddress());
                    // Checked inside the post, so results queued before scan_stop are dropped.
                    if (!scanning || t == null) return;
                    // Tracker states: 0 idle, 1 seen by a scan, 2 connected (set in
                    // connectionChanged). Only 0 is raised to 1, so a connected tracker stays at
                    // 2.
                    if (t.getTrackers_state() == 0) t.setTrackers_state(1);
                    send(new Intent("mBroadcastSearchState").putExtra("macaddress", t.getTracker_macaddress()));
                    // Does nothing when the tracker already has a GATT or is not in use.
                    connect(t);
                }
            });
        }
    };

    /** Scan of addmac: the first tracker seen that is not registered yet. */
    final ScanCallback addCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            // the advertised name becomes the tracker's macname
            String advertised = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignored when no search is running (add_reset clears add_nickname), when a
                    // device has already been picked, or when the address is already registered.
                    if (add_nickname == null || add_device != null || find(device.getAddress()) != null) return;
                    add_device = device;
                    add_name = advertised != null ? advertised : name(device);
                    // Removes the timeout so no mBroadcastaddmactimeout follows the result.
                    handler.removeCallbacks(add_timeout);
                    stopScan(addCallback);
                    send(new Intent("mBroadcastSearchresult"));
                }
            });
        }
    };

    /**
     * Fires ADD_SEARCH_MS after addmac when no device has been found.
     */
    final Runnable add_timeout = new Runnable() {
        @Override
        public void run() {
            stopScan(addCallback);
            send(new Intent("mBroadcastaddmactimeout"));
        }
    };

    /** Keeps a connection pending for a used tracker; autoConnect connects whenever it comes in range. */
    void connect(Trackers t) {
        BluetoothAdapter adapter = adapter();
        // The contains check stops a delayed reconnect for a tracker that was deleted or replaced
        // in the meantime.
        if (adapter == null || !trackers.contains(t) || !t.getTrackers_used() || t.getBluetoothGatt() != null) return;
        try {
            // getRemoteDevice accepts only upper-case hex addresses, hence the conversion. With
            // autoConnect true the system keeps the request open and connects whenever the tracker
            // comes into range.
            BluetoothGatt gatt = adapter.getRemoteDevice(t.getTracker_macaddress().toUpperCase(Locale.US)).connectGatt(this, true, gattCallback);
            t.setBluetoothGatt(gatt);
            // The hash is stored so owner() can match later callbacks to this tracker.
            t.setBluetoothGatt_hash(gatt.hashCode());
        } catch (Exception e) {
        }
    }

    void close(Trackers t) {
        // State goes back to 0; connectionChanged reads the state before calling this to know
        // whether the tracker had been connected.
        close(t.getBluetoothGatt());
        t.setBluetoothGatt(null);
        t.setBluetoothGatt_hash(0);
        t.setTrackers_state(0);
    }

    static void close(BluetoothGatt gatt) {
        if (gatt == null) return;
        try {
            // Disconnects the link first, then releases the client; exceptions are absorbed so
            // teardown loops keep going.
            gatt.disconnect();
            gatt.close();
        } catch (Exception e) {
        }
    }

    Trackers owner(BluetoothGatt gatt) {
        // Matches on the stored hash while a GATT is set; close(t) clears both, so events from a
        // closed connection find no owner.
        for (Trackers t : trackers) if (t.getBluetoothGatt() != null && t.getBluetoothGatt_hash() == gatt.hashCode()) return t;
        return null;
    }

    static String name(BluetoothDevice device) {
        try {
            // getName can throw SecurityException when the Bluetooth connect permission is
            // missing; the name is then "".
            return device.getName() == null ? "" : device.getName();
        } catch (Exception e) {
            return "";
        }
    }

    static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        // Null until services have been discovered or when the device lacks the ffe0 service.
        return service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
    }

    /**
     * Returns false when the characteristic is missing or the stack does not accept the write;
     * callers use this to tell whether the tracker was reached.
     */
    static boolean write(BluetoothGatt gatt, byte... value) {
        try {
            BluetoothGattCharacteristic c = characteristic(gatt);
            if (c == null) return false;
            c.setValue(value);
            return gatt.writeCharacteristic(c);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One callback object serves all connections, the handshake included; each handler below tells
     * them apart by the gatt passed in.
     */
    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectionChanged(gatt, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesDiscovered(gatt);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any descriptor write result, success or failure, moves on to ready().
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Read on the callback thread, before posting, so the Runnable keeps this
            // notification's bytes even if a later one arrives first.
            byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    received(gatt, value);
                }
            });
        }
    };

    void connectionChanged(BluetoothGatt gatt, int newState) {
        // States in between, such as connecting, match neither branch below and are ignored.
        boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
        if (gatt == add_gatt) {
            if (connected) {
                // Sent as soon as the link is up, before the handshake; discovery then leads to
                // servicesDiscovered and ready.
                send(new Intent("mBroadcastaddtracker").putExtra("new_macaddress", gatt.getDevice().getAddress())
                        .putExtra("new_macname", add_name).putExtra("new_trackername", add_nickname).putExtra("new_kind", add_kind));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // add_device stays set, so addmac_connect can try the same device again.
                close(gatt);
                add_gatt = null;
            }
            return;
        }
        Trackers t = owner(gatt);
        if (t == null) {
            // A connection no tracker owns, for example one replaced by update_trackers, is
            // closed.
            close(gatt);
        } else if (connected) {
            t.setTrackers_state(2);
            gatt.discoverServices();
            send(new Intent("mBroadcastmConnectionState"));
            // The range-entry popup needs both the global switch and the tracker's own setting,
            // and plays at the tracker's range-entry volume.
            if (range_in_popup && t.getTrackers_connect_phone()) popup(PopupActivity_one.class, "connect", t, t.getRange_entry_volume());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Read before close(t) resets the state: only a tracker that had been connected counts
            // as lost, so a failed attempt from state 0 or 1 raises no alarm.
            boolean lost = t.getTrackers_state() == 2;
            close(t);
            send(new Intent("mBroadcastmConnectionState"));
            // Stores the last known location under this tracker's address.
            if (lost && t.getTrackers_location_check()) SosAlarm.fix(this, t.getTracker_macaddress(), SosAlarm.lastLocation(this));
            // The tracker in the running SOS gets its own popup instead of the disconnect popup.
            if (lost && t == sos.tracker) {
                if (sos_device_popup) popup(PopupActivity_two.class, "sos_playing_disconnect", t, 0);
            } else if (lost && disconnect_phone_popup && t.getTrackers_disconnect_phone()) {
                // PopupActivity_two offers the map, so it is used when the tracker's location is kept.
                popup(t.getTrackers_location_check() ? PopupActivity_two.class : PopupActivity_one.class, "disconnect", t, t.getAlarm_from_phone_volume());
            }
            // close(t) cleared the GATT, so connect() opens a new one after the delay, again
            // checking that the tracker is still listed and in use.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect(t);
                }
            }, RECONNECT_MS);
        }
    }

    /** Turns on the notifications of ffe1; ready() follows, after the descriptor write if there is one. */
    void servicesDiscovered(BluetoothGatt gatt) {
        BluetoothGattCharacteristic c = characteristic(gatt);
        // setCharacteristicNotification enables delivery on the phone side only; the CCC write
        // below asks the tracker to send.
        if (c == null || !gatt.setCharacteristicNotification(c, true)) {
            // Only the handshake reports this failure; a kept tracker stays connected without
            // notifications.
            if (gatt == add_gatt) send(new Intent("mBroadcastcharacter").putExtra("characteristic", false));
            return;
        }
        BluetoothGattDescriptor ccc = c.getDescriptor(CCC_UUID);
        if (ccc != null) {
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // When the write is queued, onDescriptorWrite calls ready later; when it is refused or
            // there is no descriptor, ready is called directly.
            if (gatt.writeDescriptor(ccc)) return;
        }
        ready(gatt);
    }

    void ready(BluetoothGatt gatt) {
        // Acts only for the handshake connection and only once, while add_step is still 0.
        if (gatt != add_gatt || add_step != 0) return;
        send(new Intent("mBroadcastcharacter").putExtra("characteristic", true));
        add_step = CMD_REGISTER;
        write(gatt, CMD_REGISTER);
    }

    void received(BluetoothGatt gatt, byte[] value) {
        if (value == null || value.length == 0) return;
        if (gatt == add_gatt) {
            // The echo must equal the step: with add_step 0xa1, a notification a1 advances while a
            // repeated 01 is ignored.
            if (value[0] != add_step) return;
            if (add_step == CMD_REGISTER) {
                send(new Intent("mBroadcast01").putExtra("01", true));
                add_step = CMD_CONFIRM;
                write(gatt, CMD_CONFIRM);
            } else if (add_step == CMD_CONFIRM) {
                send(new Intent("mBroadcasta1").putExtra("a1", true));
                add_step = CMD_FIRMWARE;
                write(gatt, CMD_FIRMWARE);
            } else if (value.length > 1) {
                String firmware = new String(value, 1, value.length - 1, StandardCharsets.US_ASCII).trim();
                // A version that is blank after trimming does not finish the registration.
                if (!firmware.equals("")) registered(gatt, firmware);
            }
            return;
        }
        // From here on, only notifications from kept trackers are handled; those from unknown
        // connections are ignored.
        Trackers t = owner(gatt);
        if (t == null) return;
        if (value[0] == CMD_BEEP_STOP) {
            send(new Intent("mBroadcastbeepingexit"));
        } else if (value[0] == EVT_SOS) {
            sos.start(t);
        } else if (value[0] == EVT_FIND_PHONE) {
            if (find_phone_popup && t.getTrackers_find_phone()) popup(PopupActivity_one.class, "find_phone", t, t.getPhone_finding_volume());
        } else if (value[0] == EVT_BATTERY && value.length > 1 && (value[1] & 0xff) <= 20) {
            // battery20 reads the kind from "volume" (2 is a card)
            popup(PopupActivity_one.class, "battery20", t, t.getTrackers_kind());
        }
    }

    /** The handshake is done: the new tracker is kept, connected, with the app's defaults for a new device. */
    void registered(BluetoothGatt gatt, String firmware) {
        // Kind 5 gets no find-phone or range-entry alarm; every other kind gets both.
        boolean alarms = add_kind != 5;
        // The address comes from the handshake connection, and the tracker starts as in use.
        Trackers t = new Trackers(gatt.getDevice().getAddress(), add_name, add_nickname, add_kind, true);
        t.setTrackers_location_check(false);
        t.setTrackers_find_phone(alarms);
        t.setTrackers_connect_phone(alarms);
        t.setTrackers_disconnect_phone(true);
        t.setTrackers_disconnect_tracker(true);
        t.setTrackers_vibrationmode(false);
        t.setAlarm_from_phone_volume(70);
        t.setRange_entry_volume(70);
        t.setPhone_finding_volume(70);
        t.setSos_device_sound(true);
        t.setSos_phone_sound(true);
        t.setSos_location_tracking(true);
        // a wallet records voice at volume 70, an SOS button video at 100
        t.setSos_recording(add_kind == 5);
        t.setSos_recording_video(add_kind != 5);
        t.setSos_phone_sound_volume(add_kind == 5 ? 70 : 100);
        t.setAlarm_text("");
        t.setCountry(language());
        t.setFirmware(firmware);
        t.setUnique_id(unique_id);
        t.setSocial_login(social_login);
        // The handshake connection becomes the tracker's connection without reconnecting; clearing
        // add_gatt below sends its later events through owner().
        t.setBluetoothGatt(gatt);
        t.setBluetoothGatt_hash(gatt.hashCode());
        t.setTrackers_state(2);
        // newest first, the order the app lists its devices in (the popups' "position")
        trackers.add(0, t);
        // Kept so add_cancel can undo it; while set, addmac_connect does nothing until the next
        // addmac.
        add_tracker = t;
        add_gatt = null;
        add_step = 0;
        // Carries the firmware version and ends the handshake for the app.
        send(new Intent("mBroadcastf0").putExtra("f0", firmware));
    }

    /** Asks getdevice.php for the account's devices as MainActivity does; then update_trackers and mBroadcastUpdate. */
    class HttpTask_getdevice extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unused) {
            try {
                List<BasicNameValuePair> params = new ArrayList<>();
                // unique_id is passed through AESCrypto.AES_Encode; social_login is sent as it is.
                params.add(new BasicNameValuePair("unique_id", AESCrypto.AES_Encode(unique_id)));
                params.add(new BasicNameValuePair("social_login", social_login));
                params.add(new BasicNameValuePair("os", "android"));
                return Email_change.post("https://service-host.example/getdevice.php", params);
            } catch (Exception e) {
                // Any failure gives "", which update_trackers cannot parse, so the list stays as
                // it was.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            update_trackers(reply);
            send(new Intent("mBroadcastUpdate"));
        }
    }

    /**
     * Keeps the trackers of the reply's "device" list, in its order (newest first, as the app lists
     * them), each with the settings the server gives; a tracker kept before keeps its connection,
     * one no longer listed is closed. A reply without such a list changes nothing.
     */
    void update_trackers(String reply) {
        ArrayList<Trackers> listed = new ArrayList<>();
        try {
            // Parsing is all or nothing: a missing key in any entry returns before the list is
            // touched.
            JSONArray devices = new JSONObject(reply).getJSONArray("device");
            for (int n = 0; n < devices.length(); n++) {
                JSONObject d = devices.getJSONObject(n);
                // The field holds a name and an address joined by "-": "Key-AA:BB:CC:DD:EE:FF"
                // gives macname "Key" and address "AA:BB:CC:DD:EE:FF".
                String[] mac = d.getString("mac").split("-");
                // An existing object is reused, so its GATT, hash and state carry over.
                Trackers t = find(mac[1]);
                // A new entry starts as not in use; the server's "used" value is applied just
                // below.
                if (t == null) t = new Trackers(mac[1], mac[0], d.getString("devicename"), d.getInt("kind"), false);
                t.setTrackers_name(d.getString("devicename"));
                t.setTrackers_used(d.getInt("used") == 1);
                t.setTrackers_location_check(d.getInt("location_check") == 1);
                t.setTrackers_find_phone(d.getInt("phone_finding_alarm") == 1);
                t.setTrackers_connect_phone(d.getInt("range_entry_alarm") == 1);
                t.setTrackers_disconnect_phone(d.getInt("alarm_from_phone") == 1);
                t.setTrackers_disconnect_tracker(d.getInt("alarm_from_tracker") == 1);
                t.setTrackers_vibrationmode(d.getInt("vibration_mode") == 1);
                t.setAlarm_from_phone_volume(d.getInt("alarm_from_phone_volume"));
                t.setRange_entry_volume(d.getInt("range_entry_alarm_volume"));
                t.setPhone_finding_volume(d.getInt("phone_finding_alarm_volume"));
                t.setSos_phone_sound(d.getInt("sos_phone_alarm") == 1);
                t.setSos_device_sound(d.getInt("sos_device_alarm") == 1);
                t.setSos_location_tracking(d.getInt("sos_location_check") == 1);
                t.setSos_recording(d.getInt("sos_record_check") == 1);
                t.setSos_recording_video(d.getInt("sos_video_record_check") == 1);
                t.setSos_phone_sound_volume(d.getInt("sos_alarm_volume"));
                t.setAlarm_kind(d.getInt("sos_alarm_kind"));
                // The alarm text is stored URL-encoded on the server and decoded here as UTF-8.
                t.setAlarm_text(URLDecoder.decode(d.getString("sos_alarm_content"), "UTF-8"));
                t.setCountry(d.getString("sos_alarm_country"));
                t.setCamera_mode(d.getInt("camera_mode"));
                t.setFirmware(d.getString("firmware"));
                t.setUnique_id(unique_id);
                t.setSocial_login(social_login);
                listed.add(t);
            }
        } catch (Exception e) {
            return;
        }
        // Trackers no longer listed are closed before the list is replaced.
        for (Trackers t : trackers) if (!listed.contains(t)) close(t);
        trackers.clear();
        trackers.addAll(listed);
        // Trackers in use get connected (nothing happens if they already have a GATT); the others
        // are closed.
        for (Trackers t : trackers) {
            if (t.getTrackers_used()) connect(t);
            else close(t);
        }
    }

    /** Ends a search or handshake still running; a tracker already registered stays. */
    void add_reset() {
        // add_tracker is left alone, so a tracker registered earlier survives this reset.
        handler.removeCallbacks(add_timeout);
        stopScan(addCallback);
        close(add_gatt);
        add_gatt = null;
        add_device = null;
        add_step = 0;
        // A null nickname marks that no search is running, so addCallback results queued after
        // this are ignored.
        add_nickname = null;
    }

    void popup(Class<?> activity, String message, Trackers t, int volume) {
        // The global tracker switch gates every popup, including the Bluetooth, airplane and GPS
        // ones.
        if (!tracker_popup) return;
        // A service context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("notiMessage", message)
                .putExtra("pakagename", packagename == null ? getPackageName() : packagename)
                .putExtra("vibration_mode", t != null && vibration_popup && t.getTrackers_vibrationmode())
                .putExtra("current_activity_check", true)
                .putExtra("devicename", t == null ? "" : t.getTrackers_name())
                .putExtra("volume", volume)
                .putExtra("position", t == null ? 0 : trackers.indexOf(t));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /** Bluetooth on or off, airplane mode, location switched off. */
    final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 when the extra is missing, which matches neither state below.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    for (Trackers t : trackers) connect(t);
                    // A scan asked for through scan_start resumes once Bluetooth is back on.
                    if (scanning) startScan(nearCallback);
                    send(new Intent("mBroadcastBluetoothOn"));
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    boolean used = false;
                    for (Trackers t : trackers) {
                        close(t);
                        // Records whether any tracker is in use, which decides the popup below.
                        used |= t.getTrackers_used();
                    }
                    send(new Intent("mBroadcastmConnectionState"));
                    // Airplane mode also turns Bluetooth off and its own broadcast brings
                    // airplane_popup, so this popup appears only outside airplane mode.
                    boolean airplane = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                    if (used && !airplane) popup(PopupActivity_one.class, "bluetoothx_service", null, 0);
                }
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                // The "state" extra is true when airplane mode was turned on; turning it off
                // raises no popup.
                if (intent.getBooleanExtra("state", false) && !trackers.isEmpty()) popup(PopupActivity_one.class, "airplane_popup", null, 0);
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // one broadcast comes per provider: only a change of the GPS state counts
                if (gps_off == !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
                // gps_off starts false, so a first broadcast with GPS on returns early; GPS
                // turning off then flips it to true and may open the popup.
                gps_off = !gps_off;
                boolean tracked = false;
                // The GPS popup matters only when some tracker in use keeps its location.
                for (Trackers t : trackers) tracked |= t.getTrackers_used() && t.getTrackers_location_check();
                if (location_popup && tracked && gps_off) popup(PopupActivity_one.class, "gps_popup", null, 0);
            }
        }
    };

    final Bind.Stub binder = new Bind.Stub() {
        public void PopupSetting(int popup_type, int icon, String title, String detail, String button_1, String button_2, int width, int height, int gravity, int x, int y) {
            popup_setting.putInt("popup_type", popup_type);
            popup_setting.putInt("icon", icon);
            popup_setting.putString("title", title);
            popup_setting.putString("detail", detail);
            popup_setting.putString("button_1", button_1);
            popup_setting.putString("button_2", button_2);
            // Stored as width, height, gravity, x, y in that order.
            popup_setting.putIntArray("frame", new int[]{width, height, gravity, x, y});
        }

        public void notificationSetting(int id, int type, String title, String detail, String ticker, String sound, String ringtone, String vibration_pattern) {
            notification_setting.putInt("id", id);
            notification_setting.putInt("type", type);
            // Null title and detail are stored as "", so notification() falls back to its
            // defaults.
            notification_setting.putString("title", title == null ? "" : title);
            notification_setting.putString("detail", detail == null ? "" : detail);
            notification_setting.putString("ticker", ticker);
            notification_setting.putString("sound", sound);
            notification_setting.putString("ringtone", ringtone);
            notification_setting.putString("vibration_pattern", vibration_pattern);
            // Rebuilt only while in the foreground; a bound-only service has no notification to
            // replace.
            if (foreground) ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification());
        }

        public String getTracker_macaddress(int position) throws RemoteException {
            // Out of range, negative included, fails the call the same way an unknown address
            // does.
            if (position < 0 || position >= trackers.size()) throw new RemoteException("no tracker " + position);
            return trackers.get(position).getTracker_macaddress();
        }

        // Each getter and setter below goes through tracker(), so an unknown or null address fails
        // the call instead of acting.
        public String getTrackers_name(String mac) throws RemoteException { return tracker(mac).getTrackers_name(); }
        public int getTrackers_kind(String mac) throws RemoteException { return tracker(mac).getTrackers_kind(); }
        public boolean getTrackers_used(String mac) throws RemoteException { return tracker(mac).getTrackers_used(); }
        public boolean getTrackers_find_phone(String mac) throws RemoteException { return tracker(mac).getTrackers_find_phone(); }
        public boolean getTrackers_connect_phone(String mac) throws RemoteException { return tracker(mac).getTrackers_connect_phone(); }
        public boolean getTrackers_disconnect_phone(String mac) throws RemoteException { return tracker(mac).getTrackers_disconnect_phone(); }
        public boolean getTrackers_disconnect_tracker(String mac) throws RemoteException { return tracker(mac).getTrackers_disconnect_tracker(); }
        public boolean getTrackers_vibrationmode(String mac) throws RemoteException { return tracker(mac).getTrackers_vibrationmode(); }
        public int getTrackers_state(String mac) throws RemoteException { return tracker(mac).getTrackers_state(); }
        public int getMacaddress_count() { return trackers.size(); }

        // These setters only change the kept settings; nothing is written to the tracker over
        // Bluetooth.
        public void setCamera_mode(String mac, int camera_mode) throws RemoteException { tracker(mac).setCamera_mode(camera_mode); }
        public void setTrackers_name(String mac, String name) throws RemoteException { tracker(mac).setTrackers_name(name); }
        public void setTrackers_location_check(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_location_check(on); }
        public void setTrackers_find_phone(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_find_phone(on); }
        public void setTrackers_connect_phone(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_connect_phone(on); }
        public void setTrackers_disconnect_phone(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_disconnect_phone(on); }
        public void setTrackers_disconnect_tracker(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_disconnect_tracker(on); }
        public void setTrackers_vibrationmode(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_vibrationmode(on); }
        public void setTrackers_deleteflag(String mac, boolean on) throws RemoteException { tracker(mac).setTrackers_deleteflag(on); }
        public void setSos_device_sound(String mac, boolean on) throws RemoteException { tracker(mac).setSos_device_sound(on); }
        public void setSos_phone_sound(String mac, boolean on) throws RemoteException { tracker(mac).setSos_phone_sound(on); }
        public void setSos_location_tracking(String mac, boolean on) throws RemoteException { tracker(mac).setSos_location_tracking(on); }
        public void setSos_recording(String mac, boolean on) throws RemoteException { tracker(mac).setSos_recording(on); }
        public void setSos_video_recording(String mac, boolean on) throws RemoteException { tracker(mac).setSos_recording_video(on); }
        public void setSos_phone_sound_volume(String mac, int volume) throws RemoteException { tracker(mac).setSos_phone_sound_volume(volume); }
        public void setTrackers_disconnect_phone_volume(String mac, int volume) throws RemoteException { tracker(mac).setAlarm_from_phone_volume(volume); }
        public void setTrackers_connect_phone_volume(String mac, int volume) throws RemoteException { tracker(mac).setRange_entry_volume(volume); }
        public void setTrackers_find_phone_volume(String mac, int volume) throws RemoteException { tracker(mac).setPhone_finding_volume(volume); }

        public void sos_alarm_setting(String mac, int kind, String text, String country) throws RemoteException {
            Trackers t = tracker(mac);
            t.setAlarm_kind(kind);
            t.setAlarm_text(text);
            t.setCountry(country);
        }

        // An unknown address does not fail here; the broadcast reports it with flag false.
        public void setTrackers_used(String mac, boolean used) {
            Trackers t = mac == null ? null : find(mac);
            if (t != null) {
                t.setTrackers_used(used);
                // Turning a tracker on opens its connection at once; turning it off closes it and
                // resets its state to 0.
                if (used) connect(t);
                else close(t);
            }
            send(new Intent("mBroadcast_setting_change").putExtra("flag", t != null));
        }

        public void deletemac(String mac) {
            Trackers t = mac == null ? null : find(mac);
            if (t != null) {
                close(t);
                // Closed before removal; any reconnect still pending then stops at connect()'s
                // contains check.
                trackers.remove(t);
            }
            send(new Intent("mBroadcastDelete").putExtra("flag", t != null));
        }

        public void setUser_name(String name) {
            user_name = name;
            // Later contacts get the name from the setSos_array arguments, not from this field.
            for (SOS s : sos_array) s.setUser_name(name);
        }

        public void update_deviceinfo(String id, String login) {
            unique_id = id;
            social_login = login;
            for (Trackers t : trackers) {
                t.setUnique_id(id);
                t.setSocial_login(login);
            }
            // The server reply replaces the tracker list asynchronously, followed by
            // mBroadcastUpdate.
            new HttpTask_getdevice().execute();
        }

        public void setSos_array(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String real_name) {
            // Both this method and the next add or update a contact in the same way through
            // putSos.
            putSos(unique_id, social_login, phone, name, user_name, app_id, alarm_flag, sms_flag, real_name);
        }

        public void sos_array_setting_change(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String real_name) {
            putSos(unique_id, social_login, phone, name, user_name, app_id, alarm_flag, sms_flag, real_name);
        }

        public void editSos_array(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String past_phone) {
            // The entry is looked up by its old phone; its real_name carries over to the entry
            // stored under the new phone. If the new phone already belongs to another contact,
            // that contact is updated instead.
            SOS old = findSos(past_phone);
            String real_name = old == null ? "" : old.getReal_name();
            if (old != null) sos_array.remove(old);
            putSos(unique_id, social_login, phone, name, user_name, app_id, alarm_flag, sms_flag, real_name);
        }

        public void sos_array_delete(String unique_id, String social_login, String phone) {
            // Removed by phone only; the other arguments do not affect which entry goes.
            SOS s = findSos(phone);
            if (s != null) sos_array.remove(s);
        }

        public void sos_message_setting(String text) {
            // Null becomes "", and every contact, existing or added later, gets the same text.
            sos_message = text == null ? "" : text;
            for (SOS s : sos_array) s.setMessage(sos_message);
        }

        public void popup_flag(boolean tracker, boolean location_check, boolean find_phone, boolean range_in, boolean disconnect_tracker, boolean disconnect_phone, boolean vibration, boolean sos_phone, boolean sos_device) {
            tracker_popup = tracker;
            location_popup = location_check;
            find_phone_popup = find_phone;
            range_in_popup = range_in;
            disconnect_tracker_popup = disconnect_tracker;
            disconnect_phone_popup = disconnect_phone;
            vibration_popup = vibration;
            sos_phone_popup = sos_phone;
            sos_device_popup = sos_device;
        }

        public void send_fcm() {
            // Only sends the broadcast; nothing else happens here.
            send(new Intent("mBroadcastfcmtest"));
        }

        public void logout() {
            BLEservice.this.logout();
        }

        public void sos_popup_exit(String what) {
            BLEservice.this.sos_popup_exit(what);
        }

        public void scan_start() {
            // Set before the scan starts so the first posted results are not dropped.
            scanning = true;
            startScan(nearCallback);
        }

        public void scan_stop() {
            scanning = false;
            stopScan(nearCallback);
            // Trackers only seen by the scan drop back to 0; connected ones stay at 2.
            for (Trackers t : trackers) if (t.getTrackers_state() == 1) t.setTrackers_state(0);
        }

        public void addmac(String nickname, int kind) {
            // Any earlier search or handshake ends first. Clearing add_tracker means the last
            // registered tracker can no longer be removed by add_cancel.
            add_reset();
            add_tracker = null;
            add_nickname = nickname;
            add_kind = kind;
            startScan(addCallback);
            // Without a hit within 10 s, add_timeout stops the scan and tells the app.
            handler.postDelayed(add_timeout, ADD_SEARCH_MS);
        }

        public void addmac_connect() {
            // Needs a found device, no handshake connection open, and no registration finished
            // since addmac.
            if (add_device == null || add_gatt != null || add_tracker != null) return;
            try {
                // autoConnect false makes a direct connection attempt instead of waiting for the
                // device to come into range.
                add_gatt = add_device.connectGatt(BLEservice.this, false, gattCallback);
            } catch (Exception e) {
            }
        }

        public void add_cancel() {
            // Undoes a finished registration: the new tracker is disconnected and removed from the
            // list.
            if (add_tracker != null) {
                close(add_tracker);
                trackers.remove(add_tracker);
                add_tracker = null;
            }
            add_reset();
        }

        /** Makes the tracker beep; when it cannot be reached the beeping is over at once. */
        public void sound(String mac) throws RemoteException {
            if (!write(tracker(mac).getBluetoothGatt(), CMD_BEEP)) send(new Intent("mBroadcastbeepingexit"));
        }

        public void soundexit(String mac) throws RemoteException {
            // The stop broadcast is sent whether or not the write reached the tracker.
            write(tracker(mac).getBluetoothGatt(), CMD_BEEP_STOP);
            send(new Intent("mBroadcastbeepingexit"));
        }

        public void tracker_sound_change(String mac, int buzzer_state) throws RemoteException {
            // The int keeps only its low 8 bits: 3 is sent as b0 03, and 256 as b0 00.
            write(tracker(mac).getBluetoothGatt(), CMD_BUZZER, (byte) buzzer_state);
        }
    };
}
