// Stands in for a phone running the app: the start command (see README) runs this class in Robolectric.
package standin.host;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app from its launcher as a phone would and shows every screen that opens. A user's
 * steps may follow in -Dhost.script, separated by ';': "tap:VIEW_ID", "type:VIEW_ID=TEXT",
 * "wait:SECONDS", "back".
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
            } else if (step.startsWith("wait:")) {
                Phone.wait(Duration.ofSeconds(Long.parseLong(step.substring(5))));
            } else {
                String[] parts = step.substring(step.indexOf(':') + 1).split("=", 2);
                View view = top.findViewById(top.getResources().getIdentifier(parts[0], "id", top.getPackageName()));
                if (step.startsWith("type:")) ((TextView) view).setText(parts[1]);
                else view.performClick();
            }
            Phone.settle();
            if (Phone.shots == shown) Phone.show(Phone.top());
        }
    }
}
