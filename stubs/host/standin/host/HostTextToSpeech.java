// Stands in for the phone's speech engine: each sentence the app speaks is printed, and the engine answers as a phone's does.
package standin.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Listed in robolectric.properties (shadows=). Robolectric's engine never calls onInit and ends an
 * utterance at once; here onInit(SUCCESS) is posted after creation, each sentence spoken is printed
 * ("-> speak TEXT") and one with an utterance id ends (onDone) SPEAKING_MS of the phone's clock
 * later, unless stop, shutdown or a QUEUE_FLUSH speak cuts it off first.
 */
@Implements(TextToSpeech.class)
public class HostTextToSpeech extends ShadowTextToSpeech {
    static final long SPEAKING_MS = 3000;
    private final Handler engine = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected int initTts() {
        engine.post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return super.initTts();
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        int result = super.speak(text, queueMode, params, null);
        if (result != TextToSpeech.SUCCESS) return result;
        System.out.println("-> speak " + text);
        if (queueMode == TextToSpeech.QUEUE_FLUSH) engine.removeCallbacksAndMessages(this);
        if (utteranceId != null) engine.postDelayed(() -> {
            if (getUtteranceProgressListener() != null) getUtteranceProgressListener().onDone(utteranceId);
        }, this, SPEAKING_MS);
        return result;
    }

    @Implementation
    @Override
    protected int stop() {
        engine.removeCallbacksAndMessages(this);
        return super.stop();
    }

    @Implementation
    @Override
    protected void shutdown() {
        engine.removeCallbacksAndMessages(this);
        super.shutdown();
    }
}
