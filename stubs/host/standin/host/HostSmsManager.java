// Stands in for the phone's SMS sending: every text message the app sends is printed (Robolectric keeps only the last one).
package standin.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** Listed in robolectric.properties (shadows=): each message is printed as "-> SMS to NUMBER: TEXT", then kept as Robolectric keeps it. */
@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {
    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        System.out.println("-> SMS to " + destinationAddress + ": " + text);
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }
}
