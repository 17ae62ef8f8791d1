// Stands in for the phone's speaker: each sound the app starts, and each playing one it stops, is printed.
package standin.host;

import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

/**
 * Listed in robolectric.properties (shadows=): "-> sound start NAME" when the app starts a player,
 * "-> sound stop NAME" when it stops one that is playing; NAME is the raw resource (MediaPlayer.create)
 * or the file name.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    private String name;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        name = path.substring(path.lastIndexOf('/') + 1);
        // MediaPlayer.create(context, R.raw.x) opens android.resource://PACKAGE/ID
        if (path.startsWith("android.resource:")) name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(Integer.parseInt(name));
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (getState() == State.STARTED) System.out.println("-> sound start " + name);
    }

    @Implementation
    @Override
    protected void _stop() {
        boolean playing = getState() == State.STARTED;
        super._stop();
        if (playing) System.out.println("-> sound stop " + name);
    }
}
