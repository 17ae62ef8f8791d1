// Stands in for a phone running the app: the start command (see README) runs this class in Robolectric.
package standin.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app from its launcher as a phone would and shows every screen that opens. A user's
 * steps may follow in -Dhost.script, separated by ';': "tap:VIEW_ID" ("tap:VIEW_ID#2" for the
 * second view with that id, as in a list), "type:VIEW_ID=TEXT",
 * "wait:SECONDS", "back", "sos:TRACKER_ADDRESS" (that tracker's SOS button), "away:TRACKER_ADDRESS"
 * (that tracker goes out of reach), "sleep:SECONDS" (real time passes, for the app's own timer threads),
 * "state" (prints the tracker service's trackers and the server's getdevice.php reply).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Phone.boot();
        Phone.launch();
        String script = System.getProperty("host.script", "");
        for (String step : script.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            Activity top = Phone.top();
            int shown = Phone.shots;
            System.out.println("-- " + step);
            if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("sos:")) {
                for (Tracker t : Phone.trackers()) if (t.address.equalsIgnoreCase(step.substring(4))) t.pressSos();
            } else if (step.startsWith("away:")) {
                for (Tracker t : Phone.trackers()) if (t.address.equalsIgnoreCase(step.substring(5))) t.goOutOfRange();
            } else if (step.equals("state")) {
                Phone.state();
            } else if (step.startsWith("sleep:")) {
                Thread.sleep(Long.parseLong(step.substring(6)) * 1000);
            } else if (step.startsWith("wait:")) {
                Phone.wait(Duration.ofSeconds(Long.parseLong(step.substring(5))));
            } else {
                String[] parts = step.substring(step.indexOf(':') + 1).split("=", 2);
                String[] idn = parts[0].split("#");
                int id = top.getResources().getIdentifier(idn[0], "id", top.getPackageName());
                View view = idn.length > 1 ? nth(top.getWindow().getDecorView(), id, new int[]{Integer.parseInt(idn[1])}) : top.findViewById(id);
                if (step.startsWith("type:")) ((TextView) view).setText(parts[1]);
                else view.performClick();
            }
            Phone.settle();
            if (Phone.shots == shown) Phone.show(Phone.top());
        }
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
