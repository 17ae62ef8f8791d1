// Stands in for a phone running the app: the start command (see README) runs this class in Robolectric.
package standin.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app from its launcher as a phone would and shows every screen that opens. A user's
 * steps may follow in -Dhost.script, separated by ';': "tap:VIEW_ID" ("tap:VIEW_ID#2" for the
 * second view with that id, as in a list; a view not enabled is not clicked), "type:VIEW_ID=TEXT",
 * "item:VIEW_ID=TEXT" (the row of that list that shows TEXT), "seek:VIEW_ID=VALUE" (a drag of that
 * seek bar to VALUE), "press:TEXT" (the view that shows TEXT, e.g. a tab header), "wait:SECONDS", "back",
 * "sos:TRACKER_ADDRESS" (that tracker's SOS button), "button:TRACKER_ADDRESS" (its button),
 * "battery:TRACKER_ADDRESS=PERCENT" (it reports its battery), "away:TRACKER_ADDRESS" (it goes out
 * of reach), "near:TRACKER_ADDRESS" (it comes back), "bluetooth:off|on", "gps:off|on",
 * "airplane:on|off" (the phone's radios, with the system's broadcasts), "deny:PERMISSION" (before
 * the launch: the user refuses it once; "deny:PERMISSION=always": every time, for good),
 * "elsewhere:ADDRESS=NAME/KIND" (the signed-in member registers a tracker on another phone),
 * "reboot", "launch" (the launcher opens the app again, e.g. after it closed all its screens), "push:TEXT" (a push message with msg=TEXT), "token:TOKEN" (a new push token),
 * "sleep:SECONDS" (real time passes, for the app's own timer threads), "state" (prints the tracker
 * service's trackers, the server's getdevice.php reply and the member's push token and SOS text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        String screens = System.getProperty("host.screens");
        File[] old = screens == null ? null : new File(screens).listFiles();
        if (old != null) for (File f : old) f.delete();
        Phone.boot();
        String[] steps = System.getProperty("host.script", "").split(";");
        for (String step : steps) {
            if (!step.trim().startsWith("deny:")) continue;
            System.out.println("-- " + step.trim());
            String[] deny = step.trim().substring(5).split("=", 2);
            Phone.deny(deny[0], deny.length > 1 && deny[1].equals("always"));
        }
        Phone.launch();
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("deny:")) continue;
            Activity top = Phone.top();
            int shown = Phone.shots;
            System.out.println("-- " + step);
            String arg = step.substring(step.indexOf(':') + 1);
            String[] parts = arg.split("=", 2);
            if (step.startsWith("sos:")) {
                tracker(arg).pressSos();
            } else if (step.startsWith("away:")) {
                tracker(arg).goOutOfRange();
            } else if (step.startsWith("near:")) {
                tracker(arg).comeBack();
            } else if (step.startsWith("button:")) {
                tracker(arg).pressButton();
            } else if (step.startsWith("battery:")) {
                tracker(parts[0]).reportBattery(Integer.parseInt(parts[1]));
            } else if (step.startsWith("bluetooth:")) {
                Phone.bluetooth(arg.equals("on"));
            } else if (step.startsWith("gps:")) {
                Phone.gps(arg.equals("on"));
            } else if (step.startsWith("airplane:")) {
                Phone.airplane(arg.equals("on"));
            } else if (step.startsWith("elsewhere:")) {
                String[] tracker = parts[1].split("/", 2);
                Phone.elsewhere(parts[0], tracker[0], Integer.parseInt(tracker[1]));
            } else if (step.equals("reboot")) {
                Phone.reboot();
            } else if (step.startsWith("push:")) {
                Phone.push(arg);
            } else if (step.startsWith("token:")) {
                Phone.token(arg);
            } else if (step.equals("state")) {
                Phone.state();
            } else if (step.startsWith("sleep:")) {
                Thread.sleep(Long.parseLong(step.substring(6)) * 1000);
            } else if (step.startsWith("wait:")) {
                Phone.wait(Duration.ofSeconds(Long.parseLong(step.substring(5))));
            } else if (step.equals("launch")) {
                Phone.launch();
            } else if (top == null) {
                // no screen to act on: said below
            } else if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("press:")) {
                Phone.press(top, arg);
            } else {
                String[] idn = parts[0].split("#");
                int id = top.getResources().getIdentifier(idn[0], "id", top.getPackageName());
                View view = idn.length > 1 ? nth(top.getWindow().getDecorView(), id, new int[]{Integer.parseInt(idn[1])}) : top.findViewById(id);
                if (step.startsWith("type:")) ((TextView) view).setText(parts[1]);
                else if (step.startsWith("item:")) Phone.item((AdapterView<?>) view, parts[1]);
                else if (!view.isEnabled()) System.out.println("-> " + parts[0] + " is not enabled");
                else if (step.startsWith("seek:")) Phone.seek((SeekBar) view, Integer.parseInt(parts[1]));
                else view.performClick();
            }
            Phone.settle();
            if (Phone.shots != shown) continue;
            if (Phone.top() == null) System.out.println("-> the app has closed all its screens");
            else Phone.show(Phone.top());
        }
    }

    private static Tracker tracker(String address) {
        Tracker tracker = Phone.tracker(address);
        if (tracker == null) throw new IllegalArgumentException("no tracker " + address + " in -Dstandin.trackers");
        return tracker;
    }

    /** The n-th view (from 1, in drawing order) with the id, as a list shows one per row. */
    private static View nth(View view, int id, int[] n) {
        if (view.getId() == id && --n[0] == 0) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nth(((ViewGroup) view).getChildAt(i), id, n);
                if (found != null) return found;
            }
        }
        return null;
    }
}
