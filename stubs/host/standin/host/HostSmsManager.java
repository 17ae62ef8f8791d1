// Stands in for the phone's SMS sending: every text message the app sends is printed (Robolectric keeps only the last one).
package standin.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** Listed in robolectric.properties (shadows=): each message, sent in parts, is printed as "-> SMS to NUMBER: TEXT", then kept as Robolectric keeps it. */
@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {
    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        System.out.println("-> SMS to " + destinationAddress + ": " + String.join("", parts));
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
    }

    /** The phone cuts a long text into parts: 160 characters in one message, 153 a part beyond; 70 and 67 once a character is outside ASCII (sent as UCS-2). */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        boolean ascii = text.chars().allMatch(c -> c < 128);
        int single = ascii ? 160 : 70, part = ascii ? 153 : 67;
        ArrayList<String> parts = new ArrayList<>();
        int size = text.length() <= single ? single : part;
        for (int i = 0; i < text.length() || parts.isEmpty(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return parts;
    }
}
