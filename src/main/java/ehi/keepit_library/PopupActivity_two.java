/*
 * Shows a full-screen alert, even over the lock screen, for one of two events named in the
 * launching intent's extras: a device disconnect, or a disconnect while an SOS is playing.
 * onCreate picks the UI language, briefly wakes the screen, and lowers the music stream to a share
 * of the requested volume. It then starts vibration or the disconnect sound, fills in localized
 * texts and binds to BLEservice. Each button listener stops the alert, then either reports the SOS
 * choice through the bound Bind interface or opens another app's map screen, unbinds and finishes.
 * onDestroy repeats the cleanup in separate try blocks, so an already released player or unbound
 * service does not block the rest, and restores the saved music volume.
 */
package ehi.keepit_library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PopupActivity_two extends Activity {
    private static IntentFilter plugIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    /**
     * Same file name that SOS reads; its first line holds a language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    private TextView mPopupView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private String notiMessage,notimacaddress,packagename,devicename;
    private MediaPlayer disconnect_sound , find_phone_sound ,connect_sound;
    private Vibrator vibe;
    /**
     * Only current_activity_check starts as true, but onCreate overwrites both flags from the
     * extras; a missing key reads as false.
     */
    private boolean vibration_mode ,current_activity_check  = true;
    /**
     * Static handle to the live popup, used as the bind context; onDestroy clears it only while it
     * still points to that instance, so a newer popup's reference survives.
     */
    public static Context alert_two_context;
    public int position=0;
    /**
     * Music stream volume saved in onCreate before it is lowered, written back in onDestroy.
     */
    int current_volume;
    private int volume;
    /**
     * 48 half-second entries after an initial zero delay alternate on and off, so 24 buzzes over
     * about 24 seconds; repeat index -1 plays it once.
     */
    private long[] vibe_pattern = {0, 500, 500, 500,500,500,500 ,500, 500, 500,500,500,500 ,500, 500, 500,500,500,500 ,500, 500, 500,500,500,500 ,500, 500, 500,500,500,500 ,500, 500, 500,500,500,500 ,500, 500, 500,500,500,500 ,500, 500, 500,500,500,500};
    boolean isPlugged;
    private static BroadcastReceiver plugStateChangeReceiver;

    /**
     * Null until onServiceConnected runs, and again after the service disconnects.
     */
    Bind mBind;
    String languageToLoad ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //언어 세팅 (한국어,영어,일본어)
        try {
            FileInputStream fin_language = this.openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader_language = new BufferedReader(new InputStreamReader(fin_language));
            String te = bufferedReader_language.readLine();
            if (te != null) languageToLoad = te;
            fin_language.close();
        } catch (Exception e) {
        }
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        // Any code other than en, ko or ja falls back to English, so "fr" becomes "en".
        if (!(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")))
        {
            languageToLoad= "en";
        }
        // The locale is applied before setContentView so the layout resolves its strings in the
        // chosen language; Locale.setDefault changes the default for the whole process.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        Typeface typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typeface_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        // Must run before setContentView, which Android enforces by throwing if a window feature
        // is requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The wake lock is only taken when the screen is off, and its 3000 ms timeout releases it
        // automatically.
        if (!isScreenOn(this.getApplicationContext())) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wl.acquire(3000);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        alert_two_context=this;
        // The intent must carry extras with a notiMessage string; without them the getString calls
        // or the later equals checks throw a NullPointerException.
        Intent data_bundle = getIntent();
        Bundle extras = data_bundle.getExtras();
        notiMessage = extras.getString("notiMessage");
        packagename = extras.getString("pakagename");
        vibration_mode=extras.getBoolean("vibration_mode");
        current_activity_check=extras.getBoolean("current_activity_check");
        position=extras.getInt("position");
        devicename=extras.getString("devicename");
        volume = extras.getInt("volume");
        setContentView(R.layout.activity_popup_two);
        disconnect_sound = MediaPlayer.create(PopupActivity_two.this, R.raw.disconnect_bfirst);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(plugStateChangeReceiver, plugIntentFilter);

        TextView title=(TextView)findViewById(R.id.popup_two_title);
        TextView text=(TextView)findViewById(R.id.popup_two_text);
        Button deny=(Button)findViewById(R.id.popup_two_deny);
        Button ok=(Button)findViewById(R.id.popup_two_ok);
        title.setTypeface(typeface_medium);
        text.setTypeface(typeface);
        deny.setTypeface(typeface_medium);
        ok.setTypeface(typeface_medium);

        //현재볼륨
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // For example, a requested volume of 10 gives (int) 1.5 = 1, and 100 gives 15; the cast
        // truncates toward zero.
        current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC , (int) ((double)volume*0.15),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        if (disconnect_sound.isPlaying()) {
            try {
                disconnect_sound.stop();
                disconnect_sound.release();
                disconnect_sound = MediaPlayer.create(getApplicationContext(), R.raw.disconnect_bfirst);
                disconnect_sound.setLooping(false);
            }catch (Exception e){}
        }
        // Vibration replaces the sound entirely; the sound plays only when vibration is off and
        // the event is "disconnect".
        if(vibration_mode) {
            vibe.cancel();
            vibe.vibrate(vibe_pattern, -1);
        }
        else {
            if(notiMessage.equals("disconnect")) disconnect_sound.start();
        }
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Default button labels; the SOS branch below overwrites them with continue and stop
        // labels.
        if (languageToLoad.equalsIgnoreCase("ko")) {

            ok.setText(getString(R.string.confirm_btn_text));
            deny.setText(getString(R.string.cancel_btn_text));
        } else if (languageToLoad.equalsIgnoreCase("ja")) {
            ok.setText(getString(R.string.confirm_btn_text_ja));
            deny.setText(getString(R.string.cancel_btn_text_ja));

        } else {
            ok.setText(getString(R.string.confirm_btn_text_en));
            deny.setText(getString(R.string.cancel_btn_text_en));
        }


        // Any other notiMessage value leaves the layout's own title and text in place.
        if(notiMessage.equals("disconnect")){
            if (languageToLoad.equals("ko")) {
                title.setText(getString(R.string.disconnect_popup_title));
                text.setText(getString(R.string.disconnect_popup_text1)+" ["+devicename+"] "+getString(R.string.disconnect_popup_text2));
            }
            else if(languageToLoad.equals("ja")){
                title.setText(getString(R.string.disconnect_popup_title_ja));
                text.setText(getString(R.string.disconnect_popup_text1_ja)+" ["+devicename+"] "+getString(R.string.disconnect_popup_text2_ja));
            }
            else{
                title.setText(getString(R.string.disconnect_popup_title_en));
                text.setText(getString(R.string.disconnect_popup_text1_en)+" ["+devicename+"] "+getString(R.string.disconnect_popup_text2_en));
            }
        }
        else if(notiMessage.equals("sos_playing_disconnect")){
            if (languageToLoad.equals("ko")) {
                title.setText(getString(R.string.sos_playing_disconnect_title));
                text.setText(getString(R.string.sos_playing_disconnect));
                deny.setText(getString(R.string.sos_popup_continue));
                ok.setText(getString(R.string.sos_popup_stop));
            }
            else if(languageToLoad.equals("ja")){
                title.setText(getString(R.string.sos_playing_disconnect_title_ja));
                text.setText(getString(R.string.sos_playing_disconnect_ja));
                deny.setText(getString(R.string.sos_popup_continue_ja));
                ok.setText(getString(R.string.sos_popup_stop_ja));

            }
            else{
                title.setText(getString(R.string.sos_playing_disconnect_title_en));
                text.setText(getString(R.string.sos_playing_disconnect_en));
                deny.setText(getString(R.string.sos_popup_continue_en));
                ok.setText(getString(R.string.sos_popup_stop_en));
            }
        }
        findViewById(R.id.popup_two_ok).setOnClickListener(popup_ok);
        findViewById(R.id.popup_two_deny).setOnClickListener(popup_deny);
        // Bound last; mBind arrives asynchronously in srvConn, so a button tapped before the
        // connection completes finds it null.
        Intent intent_bind = new Intent(alert_two_context, BLEservice.class);
        bindService(intent_bind, srvConn, Context.BIND_AUTO_CREATE);
    }
    public static boolean isScreenOn(Context context) {
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * Releases the player, unbinds and unregisters, each inside a try block so repeated calls are
     * tolerated; it neither cancels vibration nor restores the volume.
     */
    public void sound_stop() {
        try {
            disconnect_sound.stop();
            disconnect_sound.release();
        }catch (Exception e){

        }
        try {
            unbindService(srvConn);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
        }catch (Exception e){

        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            disconnect_sound.stop();
            disconnect_sound.release();
            vibe.cancel();
        }catch (Exception e){

        }
        try {
            unbindService(srvConn);
        }catch (Exception e){

        }
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
        }catch (Exception e){

        }
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Puts back the music volume saved in onCreate.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }catch (Exception e){

        }
        if (alert_two_context == this) {
            alert_two_context = null;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * For a disconnect, opens the other app's launch activity with "mapstart" and the position,
     * then silences the alert. For an SOS it tells the service "stop". Either way it unbinds and
     * closes.
     */
    View.OnClickListener popup_ok = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if (notiMessage.equals("disconnect")) {
                try {
                    // getLaunchIntentForPackage returns null when that package is not installed;
                    // the resulting exception is caught and the popup still closes.
                    Intent intent_tracker = getPackageManager().getLaunchIntentForPackage("ehi.keepit");
                    intent_tracker.putExtra("mapstart", true).putExtra("position",position);
                    startActivity(intent_tracker);

                } catch (Exception e) {

                }
                try {
                    disconnect_sound.stop();
                    disconnect_sound.release();
                    vibe.cancel();
                } catch (Exception e) {

                }
                try {
                    unbindService(srvConn);
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
                }catch (Exception e){}
            }
            else if(notiMessage.equals("sos_playing_disconnect")){
                try {
                    // If the service has not connected yet, mBind is null, the call throws inside
                    // the try, and no choice reaches the service.
                    mBind.sos_popup_exit("stop");

                } catch (Exception e) {

                }
                try {
                    unbindService(srvConn);
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
                }catch (Exception e){}
            }
            finish();
            // Passing zero for both animations removes the exit transition.
            overridePendingTransition(0,0);
        }
    };
    /**
     * For a disconnect, only silences the alert; for an SOS it tells the service "continue". Then
     * it unbinds and closes.
     */
    View.OnClickListener popup_deny = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if (notiMessage.equals("disconnect")) {

                try {
                    disconnect_sound.stop();
                    disconnect_sound.release();
                    vibe.cancel();
                } catch (Exception e) {

                }
                try {
                    unbindService(srvConn);
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
                }catch (Exception e){}
            }
            else if(notiMessage.equals("sos_playing_disconnect")){
                try {
                    mBind.sos_popup_exit("continue");

                } catch (Exception e) {

                }
                try {
                    unbindService(srvConn);
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
                }catch (Exception e){}
            }
            finish();
            overridePendingTransition(0,0);
        }
    };
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself are reported as unhandled.
        return false;
    }
    @Override
    public void onBackPressed() {
        // back key is ignored; the popup is closed only through its buttons
    }
    /**
     * Wraps the service binder in the Bind interface, which the button listeners use for
     * sos_popup_exit.
     */
    ServiceConnection srvConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBind = Bind.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBind = null;
        }
    };

}
