// Stands in for the phone that hosts the app: Robolectric plays Android, this does the rest a phone does.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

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
        service = null;
        StandinServer.start();
        StandinServer.reset();
        Application app = app();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Location in high-accuracy mode (GPS and network), as phones are set by default.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        exitTrap();
        // The speaker plays any sound file the app opens (Robolectric knows none); each lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        trackers = Tracker.fromSetting(System.getProperty("standin.trackers", ""));
        Intent intent = new Intent(app, BLEservice.class);
        service = Robolectric.buildService(BLEservice.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEservice.class), service.get().onBind(intent));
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

    /** The launcher activity, as the home screen starts it. */
    public static Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Opens the activity the intent names on top of the current one, then lets the app settle. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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

    /** The activity on top after the app settled. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs what is due on the main thread, starts what the app started, removes what finished. */
    public static void settle() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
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
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app().getPackageName())) {
                    System.out.println("-> outside the app: " + next);
                } else {
                    open(next);
                }
                changed = true;
            }
            if (!changed) return;
        }
    }

    public static List<Tracker> trackers() {
        return trackers;
    }

    /** Lets time pass on the phone (the trackers advertise, delayed messages and timeouts fall due), then settles. */
    public static void wait(Duration time) {
        for (Tracker tracker : trackers) tracker.tick();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    private static boolean deliverServiceStarts() {
        boolean any = false;
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (service != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(BLEservice.class.getName())) {
                service.withIntent(started).startCommand(0, 1);
            }
            any = true;
        }
        return any;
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

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) texts.append(" | ").append(shown.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
