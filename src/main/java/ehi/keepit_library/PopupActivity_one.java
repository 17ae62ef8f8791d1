/*
 * Shows a full-screen alert popup for a tracker event, whose kind arrives as the notiMessage
 * intent extra, with title and body strings in Korean, Japanese or English. onCreate does all
 * setup in a fixed order: language, window flags, extras, media players, headset-plug receiver,
 * stream volume, sound or vibration, texts, and finally binding to BLEservice. Through the
 * binding's Bind interface the siren popup can ask the service to stop. The OK button listener,
 * sound_stop and onDestroy each release the players and undo the receiver and binding, and they
 * swallow errors, so running cleanup more than once does no harm. The music stream volume saved at
 * the start is restored in onDestroy.
 */
package ehi.keepit_library;

import android.app.Activity;
import android.app.ActivityManager;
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
import java.util.List;
import java.util.Locale;

public class PopupActivity_one extends Activity {
	Window win;
	private String devicename;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private Vibrator vibe;
	private MediaPlayer find_phone_sound = null;
	private MediaPlayer connect_sound = null;
	private MediaPlayer disconnect_sound = null;

	/**
	 * Static reference to the live popup, set in onCreate and used as the context for binding the
	 * service; a later popup overwrites it.
	 */
	public static Context alertcontext;

	private TextView mPopupView;

	private boolean vibration_mode;
	private String notiMessage;
	private String packagename;

	final static String FILE_MAC = "trackermac.dat";
	final static String FILE_LANGUAGE = "trackerlanguage.dat";

	private String current_activity="";
	private boolean current_activity_check=true;
	/**
	 * Music stream volume captured before onCreate changes it, so that onDestroy can put it back.
	 */
	int current_volume;
	/**
	 * Comes from the "volume" extra; it is scaled by 0.15 for the stream, and for battery20 the
	 * value 2 selects the card wording instead of the tracker wording.
	 */
	private int volume=0;
	public int position = 0;
	
	String languageToLoad = "";
	
	/**
	 * Precondition: the launching intent must carry extras with a non-null notiMessage, because
	 * both are dereferenced without checks.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved language is the first line of trackerlanguage.dat in app storage; a missing or
		// unreadable file throws, the exception is ignored, and languageToLoad stays empty.
		try {
			FileInputStream fis = openFileInput(FILE_LANGUAGE);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
			String language = bufferedReader.readLine(); // File에 있는 데이터를 읽어온다.
			
			if(language != null) { languageToLoad = language; }
			fis.close();
		} catch (Exception e) {}
		
		if(languageToLoad.equals("")) languageToLoad = this.getResources().getConfiguration().locale.getLanguage();

		// Strings exist only for en, ko and ja, so any other value, such as a system locale of
		// "fr", becomes "en"; every later language branch therefore sees one of those three.
		if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) languageToLoad = "en";
		
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// The names are crossed: boldFont holds the Regular face and font holds the Medium face,
		// so the title and button get Medium and the body gets Regular.
		Typeface boldFont = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
		Typeface font = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

		// requestWindowFeature must run before setContentView, which is called later, or Android
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the screen is off, a dim wake lock with ACQUIRE_CAUSES_WAKEUP turns it on; the 3000
		// ms timeout releases the lock by itself, so no release call is needed.
		if (!isScreenOn(getApplicationContext())) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			wl.acquire(3000);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		alertcontext = this;
		Bundle extras = getIntent().getExtras();

		notiMessage = extras.getString("notiMessage");
		packagename = extras.getString("pakagename");
		vibration_mode= extras.getBoolean("vibration_mode");
		current_activity_check=extras.getBoolean("current_activity_check");
		devicename=extras.getString("devicename");
		volume=extras.getInt("volume");

		setContentView(R.layout.activity_popup_one);

		find_phone_sound = MediaPlayer.create(this, R.raw.find_phone_bfirst);
		connect_sound = MediaPlayer.create(this, R.raw.connect_bfirst);
		disconnect_sound = MediaPlayer.create(this, R.raw.disconnect_bfirst);

		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Records whether a headset is plugged in: the "state" extra is 1 when connected and 0
		// when not, and a missing extra counts as 0.
		plugStateChangeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				isPlugged = intent.getIntExtra("state", 0) > 0;
			}
		};

		// Registered through LocalBroadcastManager, so it receives only intents broadcast through
		// that manager inside this app, not system broadcasts.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(plugStateChangeReceiver, plugIntentFilter);

		TextView textView = (TextView) findViewById(R.id.popup_one_text);
		TextView title = (TextView) findViewById(R.id.popup_one_title);
		Button ok_button = (Button) findViewById(R.id.popup_one_ok);

		title.setTypeface(font);
		textView.setTypeface(boldFont);
		ok_button.setTypeface(font);

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The siren and low-battery popups keep the user's volume; every other message sets the
		// stream to 15% of volume, truncated, so volume 40 gives 6 and volume 5 gives 0.
		if(!notiMessage.equals("sos_playing_siren_stop") && !(notiMessage.equals("battery20")))
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)(volume*0.15),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		// These two messages override the scaled value with the fixed level 10; this runs after
		// the scaling, so it wins.
		if(notiMessage.equals("bluetoothx_service")||notiMessage.equals("gps_popup"))
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,10,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}

		// A player that reports playing is stopped, released and replaced with a fresh non-looping
		// one, because a released MediaPlayer cannot be started again.
		if (find_phone_sound.isPlaying()) try {
			find_phone_sound.stop();
			find_phone_sound.release();
			find_phone_sound = MediaPlayer.create(getApplicationContext(), R.raw.find_phone_bfirst);
			find_phone_sound.setLooping(false);
		} catch (Exception e) {
		}

		if (disconnect_sound.isPlaying()) try {
			disconnect_sound.stop();
			disconnect_sound.release();
			disconnect_sound = MediaPlayer.create(getApplicationContext(), R.raw.disconnect_bfirst);
			disconnect_sound.setLooping(false);
		} catch (Exception e) {
		}

		if (connect_sound.isPlaying()) try {
			connect_sound.stop();
			connect_sound.release();
			connect_sound = MediaPlayer.create(getApplicationContext(), R.raw.disconnect_bfirst);
			connect_sound.setLooping(false);
		} catch (Exception e) {
		}

		// Vibration mode replaces sound entirely; cancel first clears any vibration still running,
		// and repeat index -1 plays the pattern once.
		if (vibration_mode) {
			vibe.cancel();
			vibe.vibrate(vibe_pattern, -1);
		} else {
			// bluetoothx_service and gps_popup reuse the disconnect sound; every other message
			// plays nothing.
			if(notiMessage.equals("connect"))
				connect_sound.start();
			else if(notiMessage.equals("find_phone"))
				find_phone_sound.start();
			else if(notiMessage.equals("disconnect"))
				disconnect_sound.start();
			else if(notiMessage.equals("bluetoothx_service"))
				disconnect_sound.start();
			else if(notiMessage.equals("gps_popup"))
				disconnect_sound.start();
		}

		// The button label is picked explicitly by language from separate string keys, not through
		// locale-qualified resources.
		if (languageToLoad.equalsIgnoreCase("ko")) {
			ok_button.setText(getString(R.string.confirm_btn_text));
		} else if (languageToLoad.equalsIgnoreCase("ja")) {
			ok_button.setText(getString(R.string.confirm_btn_text_ja));
		} else {
			ok_button.setText(getString(R.string.confirm_btn_text_en));
		}

		// A notiMessage that matches no branch keeps whatever texts the layout defines.
		if(notiMessage.equals("bluetoothx"))
		{
			// no text is set for this message
		}
		else if(notiMessage.equals("find_phone"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.phone_finding_popup_title));
				textView.setText("["+devicename+"]"+ getString(R.string.phone_finding_popup_text));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.phone_finding_popup_title_ja));
				textView.setText("["+devicename+"]"+ getString(R.string.phone_finding_popup_text_ja));
			} else {
				title.setText(getString(R.string.phone_finding_popup_title_en));
				textView.setText("["+devicename+"]"+ getString(R.string.phone_finding_popup_text_en));
			}
		}
		else if(notiMessage.equals("bluetoothx_service"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.bluetoothx_popup_title));
				textView.setText(getString(R.string.bluetoothx_popup_text));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.bluetoothx_popup_title_ja));
				textView.setText(getString(R.string.bluetoothx_popup_text_ja));
			} else {
				title.setText(getString(R.string.bluetoothx_popup_title_en));
				textView.setText(getString(R.string.bluetoothx_popup_text_en));
			}
		}
		else if(notiMessage.equals("connect"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.connect_popup_title));
				textView.setText("["+devicename+"] "+getString(R.string.connect_popup_text));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.connect_popup_title_ja));
				textView.setText("["+devicename+"] "+getString(R.string.connect_popup_text_ja));
			} else {
				title.setText(getString(R.string.connect_popup_title_en));
				// English places the device name between two fragments, giving text1 + " [name] "
				// + text2, while ko and ja put the bracketed name first.
				textView.setText(getString(R.string.connect_popup_text1_en)+" ["+devicename+"] "+getString(R.string.connect_popup_text2_en));
			}
		}
		else if(notiMessage.equals("disconnect"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.disconnect_popup_title));
				textView.setText("["+devicename+"] "+getString(R.string.disconnect_popup_text));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.disconnect_popup_title_ja));
				textView.setText("["+devicename+"] "+getString(R.string.disconnect_popup_text_ja));
			} else {
				title.setText(getString(R.string.disconnect_popup_title_en));
				textView.setText(getString(R.string.disconnect_popup_text1_en)+" ["+devicename+"] "+getString(R.string.disconnect_popup_one_text2_en));
			}
		}
		else if(notiMessage.equals("airplane_popup"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.airplane_popup_title));
				textView.setText(getString(R.string.airplane_popup));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.airplane_popup_title_ja));
				textView.setText(getString(R.string.airplane_popup_ja));
			} else {
				title.setText(getString(R.string.airplane_popup_title_en));
				textView.setText(getString(R.string.airplane_popup_en));
			}
		}
		else if(notiMessage.equals("sos_playing_siren_stop"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.sos_playing_siren_stop_title));
				textView.setText(getString(R.string.sos_playing_siren_stop));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.sos_playing_siren_stop_title_ja));
				textView.setText(getString(R.string.sos_playing_siren_stop_ja));
			} else {
				title.setText(getString(R.string.sos_playing_siren_stop_title_en));
				textView.setText(getString(R.string.sos_playing_siren_stop_en));
			}
		}
		else if(notiMessage.equals("battery20"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.low_battery_popup_title));
				// The volume extra is compared with 2 here to choose the card text over the
				// tracker text, and the name is prepended without brackets.
				if(volume==2)
					textView.setText(devicename+getString(R.string.low_battery_popup_card));
				else
					textView.setText(devicename+getString(R.string.low_battery_popup_tracker));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.low_battery_popup_title_ja));
				if(volume==2)
					textView.setText(devicename+getString(R.string.low_battery_popup_card_ja));
				else
					textView.setText(devicename+getString(R.string.low_battery_popup_tracker_ja));
			} else {
				title.setText(getString(R.string.low_battery_popup_title_en));
				if(volume==2)
					textView.setText(devicename+getString(R.string.low_battery_popup_card_en));
				else
					textView.setText(devicename+getString(R.string.low_battery_popup_tracker_en));
			}
		}
		else if(notiMessage.equals("gps_popup"))
		{
			if (languageToLoad.equals("ko")) {
				title.setText(getString(R.string.gps_popup_title));
				textView.setText(getString(R.string.gps_popup));
			} else if (languageToLoad.equals("ja")) {
				title.setText(getString(R.string.gps_popup_title_ja));
				textView.setText(getString(R.string.gps_popup_ja));
			} else if (languageToLoad.equals("en")) {
				title.setText(getString(R.string.gps_popup_title_en));
				textView.setText(getString(R.string.gps_popup_en));
			}
		}

		Button button = (Button) findViewById(R.id.popup_one_ok);
		button.setOnClickListener(new SubmitOnClickListener());

		// BIND_AUTO_CREATE starts BLEservice if needed; mBind stays null until onServiceConnected
		// runs later, asynchronously.
		bindService(new Intent(alertcontext, BLEservice.class), srvConn, Context.BIND_AUTO_CREATE);
	}

	public static boolean isScreenOn(Context context) {
		return ((PowerManager) context.getSystemService(POWER_SERVICE)).isScreenOn();
	}
	
	/**
	 * Each step has its own try, so a failure such as a player already released does not skip the
	 * rest; unbindService throws IllegalArgumentException when not bound, and that is caught.
	 */
	public void sound_stop(){
		try
		{
			find_phone_sound.stop();
			find_phone_sound.release();
		}
		catch(Exception e)
		{
			
		}
		try
		{
			connect_sound.stop();
			connect_sound.release();
		}
		catch(Exception e)
		{
			
		}
		try
		{
			disconnect_sound.stop();
			disconnect_sound.release();
		}
		catch(Exception e)
		{
			
		}
		try {
			unbindService(srvConn);
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns true when any running process has exactly this app's package name as its process
	 * name.
	 */
	private boolean isAppRunning(final Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			if (procInfos.get(i).processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returning false leaves touches that reach the activity unconsumed, so the activity takes no
	 * action on them.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * A Vibrator pattern alternates pause and vibrate durations in ms: the leading 0 starts at
	 * once, then 500 ms of vibration and 500 ms of pause follow in turn.
	 */
	private long[] vibe_pattern = {0L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L,
			500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L,
			500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L, 500L};

	/**
	 * Cleanup runs again here even after the OK button has done it; the catch blocks absorb errors
	 * from players already released and from unbinding twice. Restoring current_volume undoes the
	 * stream changes made in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			find_phone_sound.stop();
			connect_sound.stop();
			disconnect_sound.stop();
			vibe.cancel();
			find_phone_sound.release();
			connect_sound.release();
			disconnect_sound.release();
		} catch (Exception e) {
		}
		try {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
			unbindService(srvConn);
		} catch (Exception e) {
		}
		try {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Left empty so the back key cannot dismiss the popup; only the OK button closes it.
	 */
	public void onBackPressed() {}

	private class SubmitOnClickListener implements Button.OnClickListener {
		public void onClick(View v) {
			// These messages stop and release the players and the vibration, undo the binding and
			// receiver, then finish; overridePendingTransition(0, 0) right after finish removes
			// the exit animation.
			if(notiMessage.equals("bluetoothx")
					|| notiMessage.equals("find_phone")
					|| notiMessage.equals("bluetoothx_service")
					|| notiMessage.equals("connect")
					|| notiMessage.equals("disconnect")
					|| notiMessage.equals("airplane_popup")
					|| notiMessage.equals("gps_popup"))
			{
				try
				{
					find_phone_sound.stop();
					connect_sound.stop();
					disconnect_sound.stop();
					vibe.cancel();
					find_phone_sound.release();
					connect_sound.release();
					disconnect_sound.release();
				}
				catch(Exception e)
				{
					
				}
				try {
					unbindService(srvConn);
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
				} catch (Exception e) {
					
				}
				finish();
				overridePendingTransition(0, 0);
			}
			else if(notiMessage.equals("sos_playing_siren_stop"))
			{
				// the siren is played by the service, so ask it to stop
				try {
					// mBind is null if the service has not connected yet; the resulting exception
					// is caught, no stop request is sent, and the popup still closes.
					mBind.sos_popup_exit("sound_stop");
				} catch (Exception e) {
					
				}
				try {
					unbindService(srvConn);
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
				} catch (Exception e) {
					
				}
				finish();
				overridePendingTransition(0, 0);
			}
			else if(notiMessage.equals("battery20"))
			{
				try {
					unbindService(srvConn);
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
				} catch (Exception e) {
					
				}
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * Performs the same cleanup and close as the first branch of SubmitOnClickListener, but for
	 * every message regardless of notiMessage.
	 */
	private class SubmitOnClickListener_x implements Button.OnClickListener {
		public void onClick(View v) {
			try
			{
				find_phone_sound.stop();
				connect_sound.stop();
				disconnect_sound.stop();
				vibe.cancel();
				find_phone_sound.release();
				connect_sound.release();
				disconnect_sound.release();
			}
			catch(Exception e)
			{
				
			}
			try {
				unbindService(srvConn);
				LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(plugStateChangeReceiver);
			} catch (Exception e) {
				
			}
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Static and shared by all instances; it matches only ACTION_HEADSET_PLUG intents.
	 */
	private static IntentFilter plugIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

	/**
	 * Each popup instance holds its own receiver, so a newer instance does not replace the one
	 * registered by an earlier instance.
	 */
	private BroadcastReceiver plugStateChangeReceiver;
	/**
	 * True after the last received plug intent had a state above 0, and false until one arrives.
	 */
	boolean isPlugged;

	/**
	 * Service interface from the binding; it is null before the connection completes and after a
	 * disconnect, so callers must allow for null.
	 */
	Bind mBind;

	/**
	 * Each instance has its own connection object, and unbindService must be passed this same
	 * object to undo the binding.
	 */
	ServiceConnection srvConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mBind = Bind.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			mBind = null;
		}
	};
}
