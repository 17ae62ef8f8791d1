// Stands in for the phone's media recorder: Robolectric's writes no file; this one leaves the output file where the app asked.
package standin.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

/** Listed in robolectric.properties (shadows=): prepare creates the output file, as a phone's recorder opens it there. */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        try {
            if (getOutputPath() != null) new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
