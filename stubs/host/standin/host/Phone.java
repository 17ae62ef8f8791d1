// Stands in for the phone that hosts the app: Robolectric plays Android, this does the rest a phone does.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ehi.keepit.AESCrypto;
import ehi.keepit_library.BLEservice;
import standin.server.StandinServer;

/**
 * What Android does around the app and Robolectric leaves to its user: permissions granted as a
 * user grants them, the tracker service created and bound when the app binds or starts it, each
 * started activity opened on top of its starter, results handed back, finished screens removed.
 */
public final class Phone {
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static ServiceController<BLEservice> service;
    static int shots;
    private static List<Tracker> trackers = List.of();

    private Phone() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Server up, every permission the manifest asks for granted, Bluetooth on with the trackers of
     * -Dstandin.trackers around, the tracker service ready to bind.
     */
    public static void boot() throws Exception {
        stack.clear();
        starts.clear();
        refused.clear();
        notified.clear();
        freshProcess();
        StandinServer.start();
        StandinServer.reset();
        String member = System.getProperty("standin.member", "");
        if (!member.isEmpty()) {
            String[] m = member.split("\\|", 3);
            member(m[0], m[1], m.length > 2 ? m[2] : "");
        }
        Application app = app();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        // As on a phone, unbindService does not call onServiceDisconnected (Robolectric does by default).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Location in high-accuracy mode (GPS and network), as phones are set by default.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Where the phone is (-Dstandin.location=LAT,LON): its last GPS fix; none if unset.
        String[] place = System.getProperty("standin.location", "").split(",");
        if (place.length == 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(place[0].trim()));
            fix.setLongitude(Double.parseDouble(place[1].trim()));
            fix.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        exitTrap();
        // The speaker plays any sound file the app opens (Robolectric knows none); each lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A front and a back camera, for SOS video recordings.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        trackers = Tracker.fromSetting(System.getProperty("standin.trackers", ""));
        newService();
    }

    /** A fresh process: the screens of an earlier run leave no receiver in LocalBroadcastManager's singleton. */
    private static void freshProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** A tracker service not yet started, whose binder the app's bindService gets; not listed as running. */
    private static void newService() {
        Intent intent = new Intent(app(), BLEservice.class);
        service = Robolectric.buildService(BLEservice.class, intent).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BLEservice.class), service.get().onBind(intent));
        running(false);
    }

    /** Lists the tracker service in ActivityManager.getRunningServices while it is started, as a phone does. */
    private static void running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), BLEservice.class);
        info.started = on;
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(on ? List.of(info) : List.of());
        started = on;
    }

    private static boolean started;

    /**
     * The phone restarts: every screen closes, the process and its tracker service end, and
     * BOOT_COMPLETED goes to the app's receivers.
     */
    public static void reboot() throws Exception {
        exited = true;
        settle();
        service.destroy();
        freshProcess();
        newService();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    /** A push message with data msg=TEXT, handed to the app's messaging service as the push client does. */
    public static void push(String text) throws Exception {
        messaging().onMessageReceived(new RemoteMessage(Map.of("msg", text)));
        settle();
    }

    /** A new push token, handed to the app's messaging service. */
    public static void token(String token) throws Exception {
        messaging().onNewToken(token);
        settle();
    }

    /** The app's service for com.google.firebase.MESSAGING_EVENT (manifest), created. */
    private static FirebaseMessagingService messaging() throws ClassNotFoundException {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().get();
    }

    /** Bluetooth switched off or on: the adapter turns, and the system's state broadcasts go out. */
    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        int[] states = on ? new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        for (int i = 1; i < states.length; i++) {
            app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, states[i - 1]).putExtra(BluetoothAdapter.EXTRA_STATE, states[i]));
        }
        settle();
    }

    /** Location switched off or on: GPS and network turn (Robolectric sends the system's broadcasts for each). */
    public static void gps(boolean on) {
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        settle();
    }

    /** Airplane mode on or off: the setting and its broadcast, then Bluetooth goes off (or back on) with the other radios. */
    public static void airplane(boolean on) {
        ShadowSettings.setAirplaneMode(on);
        app().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
        bluetooth(!on);
    }

    /** Permissions the user refuses when the app asks, true: for good ("don't ask again"), false: once. */
    private static final Map<String, Boolean> refused = new HashMap<>();

    /** Before the launch: the user will refuse the permission, the first time it is asked or (forGood) every time. */
    public static void deny(String permission, boolean forGood) {
        shadowOf(app()).denyPermissions(permission);
        refused.put(permission, forGood);
    }

    /**
     * The phone's permission dialog (the app's request): each permission is allowed unless the user
     * refuses it (see deny); the answer goes back to the screen that asked, as the dialog's result.
     */
    private static void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            Boolean forGood = refused.get(names[i]);
            if (forGood == null) {
                shadowOf(app()).grantPermissions(names[i]);
                continue;
            }
            results[i] = PackageManager.PERMISSION_DENIED;
            // Refused once: the app may explain and ask again, and then the user allows it.
            if (!forGood) refused.remove(names[i]);
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(names[i], !forGood);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
            if (asked != null && java.util.Arrays.equals(asked.requestedPermissions, names)) {
                shadowOf(c.get()).receiveResult(request, Activity.RESULT_OK, answer);
                return;
            }
        }
    }

    /**
     * The signed-in member registers a tracker on another phone (kind as the app numbers it: 1 tag,
     * 2 card, 3 SOS button, 4, 5 wallet): deviceadd.php gets it as Registration_connect posts it.
     */
    public static void elsewhere(String address, String name, int kind) throws Exception {
        ehi.keepit.User user = user();
        Tracker tracker = tracker(address);
        String macname = kind == 5 ? "EHIWLLT" : tracker == null ? "" : tracker.name;
        System.out.println("-> deviceadd.php " + post("https://device-service.example/deviceadd.php", "devicename=" + URLEncoder.encode(name, "UTF-8")
                + "&mac=" + URLEncoder.encode(macname + "-" + address, "UTF-8") + "&kind=" + kind + "&unique_id=" + enc(id(user))
                + "&social_login=" + user.getSocial_login() + "&version=" + app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName
                + "&used=1&location_check=0&vibration_mode=0&firmware=" + (tracker == null ? "" : tracker.firmware) + NEW_DEVICE[kind]));
    }

    private static final String ALARMS = "&alarm_from_phone=1&alarm_from_tracker=1&range_entry_alarm=1&phone_finding_alarm=1"
            + "&alarm_from_phone_volume=70&range_entry_alarm_volume=70&phone_finding_alarm_volume=70";
    /** The settings Registration_connect sends with a new tracker of each kind. */
    private static final String[] NEW_DEVICE = {"", ALARMS, ALARMS,
            ALARMS + "&sos_phone_alarm=1&sos_device_alarm=1&sos_alarm_volume=100&sos_location_check=1&sos_record_check=0&sos_video_record_check=1",
            "&alarm_from_phone=0&alarm_from_tracker=0&range_entry_alarm=0&phone_finding_alarm=0"
                    + "&alarm_from_phone_volume=0&range_entry_alarm_volume=0&phone_finding_alarm_volume=0"
                    + "&sos_phone_alarm=1&sos_device_alarm=1&sos_alarm_volume=100&sos_location_check=1&sos_record_check=1&sos_video_record_check=0",
            "&alarm_from_phone=1&alarm_from_tracker=1&range_entry_alarm=0&phone_finding_alarm=0"
                    + "&alarm_from_phone_volume=70&range_entry_alarm_volume=70&phone_finding_alarm_volume=0"
                    + "&sos_phone_alarm=1&sos_device_alarm=1&sos_alarm_volume=70&sos_location_check=1&sos_record_check=1&sos_video_record_check=0"};

    /**
     * A local member the server knows, as if they had signed up before (-Dstandin.member=
     * EMAIL|PASSWORD|NAME): the sign-up request goes to the replacement server as the app sends it.
     */
    public static void member(String email, String password, String name) throws Exception {
        post("https://service.example/member_submit.php", "social_login=local&version=1.0&checked=&country=KR&email=" + enc(email)
                + "&password=" + enc(password) + "&phone_number=" + enc("")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&realname=" + URLEncoder.encode(name, "UTF-8"));
    }

    /** Posts a form to the replacement server; its reply, trimmed. */
    private static String post(String url, String body) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(AESCrypto.AES_Encode(text), "UTF-8");
    }

    private static boolean exited;

    /**
     * The app ends its process with System.exit after it started its relaunch (logout, leave,
     * language change). Here the exit throws instead of ending the test JVM, and the next settle
     * closes every screen, as the end of the process would; the relaunch then opens.
     */
    @SuppressWarnings("removal")
    private static void exitTrap() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) { }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) { }

            @Override
            public void checkExit(int status) {
                for (Class<?> c : getClassContext()) {
                    if (c.getName().startsWith("ehi.keepit")) {
                        exited = true;
                        System.out.println("-> the app ended its process (System.exit)");
                        throw new SecurityException("System.exit by the app");
                    }
                }
            }
        });
    }

    public static BLEservice service() {
        return service.get();
    }

    /** The trackers the tracker service keeps (its own list, read as it stands). */
    @SuppressWarnings("unchecked")
    public static List<ehi.keepit_library.Trackers> serviceTrackers() {
        try {
            java.lang.reflect.Field field = BLEservice.class.getDeclaredField("trackers");
            field.setAccessible(true);
            return (List<ehi.keepit_library.Trackers>) field.get(service.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prints what lies behind the screens: each tracker the service keeps ("-> service tracker ..."),
     * the getdevice.php reply for the signed-in user, asked as the app asks ("-> getdevice.php ..."),
     * and the server's push token and SOS text of that member ("-> server member ...").
     */
    public static void state() throws Exception {
        for (ehi.keepit_library.Trackers t : serviceTrackers()) {
            System.out.println("-> service tracker " + t.getTracker_macaddress() + " " + t.getTrackers_name()
                    + " kind=" + t.getTrackers_kind() + " used=" + t.getTrackers_used() + " location=" + value(t::getTrackers_location_check)
                    + " phone_alarm=" + value(t::getTrackers_disconnect_phone) + " tracker_alarm=" + value(t::getTrackers_disconnect_tracker)
                    + " range_entry=" + value(t::getTrackers_connect_phone) + " find_phone=" + value(t::getTrackers_find_phone)
                    + " sos_recording=" + value(t::getSos_recording) + " sos_video=" + value(t::getSos_recording_video)
                    + " camera=" + t.getCamera_mode() + " alarm_kind=" + t.getAlarm_kind() + " alarm_text=" + t.getAlarm_text());
        }
        ehi.keepit.User user = user();
        if (user == null) return;
        System.out.println("-> getdevice.php " + post("https://service-host.example/getdevice.php",
                "unique_id=" + enc(id(user)) + "&social_login=" + user.getSocial_login() + "&os=android"));
        for (Map<String, String> m : StandinServer.members()) {
            if (m.get("social_login").equals(user.getSocial_login()) && m.get("uid").equals(id(user))) {
                System.out.println("-> server member " + id(user) + " token=" + m.get("token") + " sms_content=" + m.get("sms_content"));
            }
        }
    }

    /** The signed-in user the app stored, or null. */
    private static ehi.keepit.User user() {
        List<ehi.keepit.User> users = new ehi.keepit.DBHelper(app(), "db", null, 5).getAllUserData();
        return users.isEmpty() ? null : users.get(0);
    }

    /** How the app names the user to the server: the e-mail of a local member, else the provider's id. */
    private static String id(ehi.keepit.User user) {
        return user.getSocial_login().equals("local") ? user.getEmail() : user.getUnique_id();
    }

    /** A tracker setting the service never set reads as "-". */
    private static Object value(java.util.function.Supplier<Object> getter) {
        try {
            return getter.get();
        } catch (NullPointerException e) {
            return "-";
        }
    }

    /** The launcher activity, as the home screen starts it. */
    public static Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Opens the activity the intent names on top of the current one, then lets the app settle. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (bringBack(cls, intent)) {
                settle();
                if (System.getProperty("host.screens") != null) show(top());
                return top();
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity opened = top();
        boolean showing = System.getProperty("host.screens") != null;
        if (showing && opened.isFinishing()) show(opened);
        settle();
        if (showing && !opened.isFinishing()) show(opened);
        return top();
    }

    /**
     * launchMode singleTask (manifest): an open instance comes back with the new intent
     * (onNewIntent) and the screens above it close; false if there is none.
     */
    private static boolean bringBack(Class<? extends Activity> cls, Intent intent) {
        try {
            if (app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() != cls || c.get().isFinishing()) continue;
            boolean onTop = c == stack.peek();
            for (ActivityController<? extends Activity> above : stack) {
                if (above == c) break;
                above.get().finish();
            }
            if (onTop) c.pause();
            c.newIntent(intent);
            if (onTop) c.resume();
            return true;
        }
        return false;
    }

    /** The activity on top after the app settled. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs what is due on the main thread, starts what the app started, removes what finished. */
    public static void settle() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            notified();
            boolean changed = deliverServiceStarts();
            if (exited) {
                exited = false;
                for (ActivityController<? extends Activity> c : stack) c.get().finish();
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity gone = done.get();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Intent result = shadowOf(gone).getResultIntent();
                    shadowOf(stack.peek().get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), result);
                    stack.peek().resume();
                }
                changed = true;
            }
            Intent next = nextStarted();
            if (next != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    answerPermissions(next);
                } else if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app().getPackageName())) {
                    System.out.println("-> outside the app: " + next);
                } else {
                    open(next);
                }
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** The notification last posted under each id. */
    private static final Map<Integer, Notification> notified = new HashMap<>();

    /** Prints each notification the app posts, also one that repeats the text before ("-> notification TITLE | TEXT"). */
    private static void notified() {
        for (StatusBarNotification shown : app().getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle extras = shown.getNotification().extras;
            if (notified.put(shown.getId(), shown.getNotification()) == shown.getNotification()) continue;
            System.out.println("-> notification " + extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    public static List<Tracker> trackers() {
        return trackers;
    }

    /** The tracker stand-in with that address, or null. */
    public static Tracker tracker(String address) {
        for (Tracker t : trackers) if (t.address.equalsIgnoreCase(address)) return t;
        return null;
    }

    /** Lets time pass on the phone (the trackers advertise, delayed messages and timeouts fall due), then settles. */
    public static void wait(Duration time) {
        for (Tracker tracker : trackers) tracker.tick();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Activity starts not opened yet, oldest first. */
    private static final Deque<Intent> starts = new ArrayDeque<>();

    /** The oldest activity start not opened yet: screens open in the order the app started them (Robolectric hands back the newest first). */
    private static Intent nextStarted() {
        Deque<Intent> recorded = new ArrayDeque<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) recorded.push(i);
        starts.addAll(recorded);
        return starts.poll();
    }

    /** Starts and stops of the tracker service; a stopped one ends, and the next start makes a new one. */
    private static boolean deliverServiceStarts() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (isTrackerService(intent)) {
                service.withIntent(intent).startCommand(0, 1);
                running(true);
            }
            any = true;
        }
        boolean stopped = shadowOf(service.get()).isStoppedBySelf();
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) stopped |= isTrackerService(intent);
        if (stopped && started) {
            service.destroy();
            newService();
            any = true;
        }
        return any;
    }

    private static boolean isTrackerService(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(BLEservice.class.getName());
    }

    /** Prints the activity's name and visible texts; with -Dhost.screens=DIR also saves a PNG of it. */
    public static String show(Activity activity) {
        int shot = ++shots;
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
        String dir = System.getProperty("host.screens");
        if (dir != null) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                new File(dir).mkdirs();
                File png = new File(dir, String.format("%02d-%s.png", shot, activity.getClass().getSimpleName()));
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return texts.toString();
    }

    /** Taps the row of a list (ListView, ExpandableListView) that shows the text, as a finger on that row does. */
    public static void item(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            collect(row, texts);
            if (texts.toString().contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        System.out.println("-> no row shows " + text);
    }

    /**
     * A finger drags the bar's thumb from where it stands to the value and lets go: the framework's
     * touch handling calls the app's start, change (fromUser) and stop listeners.
     */
    public static void seek(SeekBar bar, int value) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            int at = action == MotionEvent.ACTION_DOWN ? bar.getProgress() : value;
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                    * (at - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
        settle();
    }

    /** Taps the view that shows the text (the nearest clickable one that holds it), as a finger on that text does. */
    public static void press(Activity activity, String text) {
        View view = pressable(activity.getWindow().getDecorView(), text);
        if (view == null) System.out.println("-> no view shows " + text);
        else if (!view.isEnabled()) System.out.println("-> " + text + " is not enabled");
        else view.performClick();
        settle();
    }

    /** The nearest clickable view that holds a visible text view showing the text, or null. */
    private static View pressable(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().replace('\n', ' ').equals(text)) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v.isClickable()) return v;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = pressable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The visible texts of the view and its children (a list row need not be on screen). */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) texts.append(" | ").append(shown.toString().replace('\n', ' '));
        }
        if (view instanceof WebView && !HostWebView.text((WebView) view).isEmpty()) texts.append(" | ").append(HostWebView.text((WebView) view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
