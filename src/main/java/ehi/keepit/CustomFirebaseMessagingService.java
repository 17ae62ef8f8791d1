/*
 * Handles incoming Firebase Cloud Messaging traffic on two paths. For each message,
 * onMessageReceived reloads the stored users and re-registers mReceiver. If the payload has a
 * non-empty "msg", sendNotification posts a fixed notification, opens PopupActivity_onebtn and
 * plays a siren. On a token change, onNewToken takes the first stored user into unique_id and
 * social_login, then sendRegistrationToServer starts HttpTask_token. That task encrypts the id
 * through encDes and POSTs it with refreshedToken. These fields are shared between the two paths,
 * so they must be set before the task runs.
 */
package ehi.keepit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * A custom {@link FirebaseMessagingService} for handling incoming FCM messages.
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Both contexts are static, so one value is shared by every instance; onMessageReceived and
     * sendNotification each point them at the current service.
     */
    static Context fcm_context;
    static Context messageing_context;
    private ArrayList<User> user_array;
    /**
     * onNewToken fills unique_id and social_login from the first stored user, and encDes derives
     * the two encode_ fields from them.
     */
    String unique_id = null;
    String social_login = null;
    String encode_unique_id = null;
    String encode_social_login = null;
    private DBHelper dbHelper;
    /**
     * Holds the latest registration task so that sendRegistrationToServer can cancel it before
     * starting a new one.
     */
    private HttpTask_token token_async = null;
    /**
     * Set in onNewToken before the task starts and posted as the "token" parameter.
     */
    private String refreshedToken = "";
    SmartTracker smartTracker;
    /**
     * The player for the current alarm; sendNotification replaces it on each alert and popup_close
     * stops it.
     */
    private MediaPlayer siren_sound;

    private IntentFilter mIntentFilter;
    /**
     * These action strings are both added to mIntentFilter and compared in mReceiver, so a
     * broadcast is handled only when its action matches one of them exactly.
     */
    public static final String mBroadcastBind = "mBroadcastBind";
    public static final String mBroadcastmConnectionState = "mBroadcastmConnectionState";
    public static final String mBroadcastfcmtest = "mBroadcastfcmtest";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        fcm_context = this;

        // Opens the "db" database with version 5, the same arguments onNewToken uses.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastmConnectionState);
        mIntentFilter.addAction(mBroadcastBind);
        mIntentFilter.addAction(mBroadcastfcmtest);
        // The receiver is registered again on every incoming message, replacing any earlier
        // registration. It is otherwise removed when mBroadcastfcmtest arrives, which also unbinds smartTracker.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,mIntentFilter);



        // A notification goes out only when the payload has a non-empty "msg" value. Its text is
        // not shown: the displayed text always comes from R.string.sos_ap_popup. A payload without
        // a "msg" key sends nothing.
        if ( data.get("msg") != null && !data.get("msg").equals("")){



            sendNotification(data); // send push notification
        }





    }




    /**
     * 통신하기전에 현재 보내는 값을 Encoding 하는 함수
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        // Joins the pairs as name=value with "&" between them, each side UTF-8 URL-encoded; for
        // example (a,"x y") and (b,"1") give "a=x+y&b=1", and an empty list gives "". The first
        // flag keeps a separator from being added before the first pair.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            try {
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result.toString();
    }

    /**
     * Encrypts the plain unique_id and social_login with AESCrypto into the encode_ fields;
     * HttpTask_token calls it on its background thread, after onNewToken has set the plain values.
     */
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        AESCrypto.getInstance();
        encode_unique_id = AESCrypto.AES_Encode(unique_id);
        encode_social_login= AESCrypto.AES_Encode(social_login);


    }

    /**
     * Asks any earlier registration task to stop, then starts a fresh HttpTask_token that reads
     * the shared fields at run time.
     */
    private void sendRegistrationToServer() {

        try{
            // On the first call token_async is null, so cancel throws and the empty catch lets the
            // new task still be created.
            token_async.cancel(true);
        } catch (Exception e){

        }

        try{
            token_async = null;
            token_async = new HttpTask_token();
            token_async.execute();
        } catch (Exception e){

        }




    }


    /**
     * Posts the user id and new FCM token to the server off the main thread; it reads the outer
     * service's fields directly.
     */
    class HttpTask_token extends AsyncTask<Void, Void, String> {


        String urlString = "https://tracker-api.example/android_token.php";
        String response = "";
        @Override
        protected String doInBackground(Void... voids) {


            HttpsURLConnection connection = null;
            try {

                URL url = new URL(urlString); //URLConnection.openConnection()으로 해당 웹 페이지와 접속 할 수 있는 인스턴스를 생성
                connection = (HttpsURLConnection) url.openConnection();

                // The verifier ignores the hostname it is given and checks the session certificate
                // against the fixed API host with the platform's default verifier.
                connection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("tracker-api.example", session); //URL 도메인 이름과 매치 시킨다
                    }
                });

                connection.setRequestMethod("POST");
                connection.setDoInput(true); // URL connection 을 입력stream으로 사용
                connection.setDoOutput(true); // URL connection 을 출력stream으로 사용


                // A failed encryption is swallowed, and encode_unique_id keeps whatever value it
                // held before.
                try{
                    encDes();
                } catch (Exception e){

                }



                List<BasicNameValuePair> params = new ArrayList<>(1);              //서버로 값 전송을 위한 params 셋팅
                // The body carries three fields: the encrypted id, social_login and the refreshed
                // token.
                params.add(new BasicNameValuePair("unique_id", encode_unique_id));
                params.add(new BasicNameValuePair("social_login", social_login));
                params.add(new BasicNameValuePair("token",refreshedToken));

                OutputStream os = connection.getOutputStream();             //안드로이드에서 서버로 POST방식으로 값을 전송
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();

                os.close();
                // getOutputStream has already opened the connection, so this call has no effect;
                // the reply is read by getResponseCode.
                connection.connect();                           //연결을 수행



                //Return Data
                StringBuilder sb = new StringBuilder();
                // The body is collected only on HTTP 200, one "\n" after each line; any other
                // status leaves sb empty.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) //스트림을 추출
                {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String json;
                        while ((json = reader.readLine()) != null) {

                            sb.append(json+"\n");
                        }
                    }

                }

                connection.disconnect();


                sb.toString().trim().equals(refreshedToken);

                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Also disconnects when an exception skips the earlier call; on success it runs a
                // second time.
                if (connection != null) connection.disconnect();
            }

            // Reached only after an IOException; the success path returns response, which stays
            // "".
            return null;


        }


        /**
         * Does nothing beyond the base call, so the task's result is not used.
         */
        protected void onPostExecute(String Result ){
            super.onPostExecute(Result);

        }

    }

    /**
     * Called by FCM when the device token changes. Any failure while reading the database or
     * starting the upload is swallowed.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        try{
            dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
            dbHelper.getDB();
            user_array = dbHelper.getAllUserData();
            refreshedToken = s;

            // With no stored user the token is not sent at all.
            if ( user_array.size() == 0  ) return;
            else{
                unique_id = user_array.get(0).getSocial_login().equals("local") ? user_array.get(0).getEmail() : user_array.get(0).getUnique_id();
                social_login = user_array.get(0).getSocial_login();
                sendRegistrationToServer();
            }
        } catch (Exception ee){

        }



    }

    /**
     * Posts a notification, immediately opens the one-button popup, and restarts the siren, in
     * that order; the payload in data is not read here.
     */
    private void sendNotification(Map<String, String> data) {


        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);



        messageing_context = this;

        String title = "KEEPIT";

        // The literal resource name, not its translated text, is what the popup receives under
        // "Message".
        String msgtemp = "sos_ap_popup";

        // Any failure while building or posting the notification is swallowed, so the popup and
        // siren still run.
        try {
            String msg = getString(R.string.sos_ap_popup);

            // Below Android O the compat builder is used. From O on, the platform builder with a
            // channel is used; createNotification_fcm_o returns null below O, and this check keeps
            // it from being called there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                NotificationCompat.Builder builder = createNotification_fcm();
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(msg);
                builder.setStyle(bigTextStyle);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Both branches use the same ID, so a new alert replaces the one already shown.
                notificationManager.notify(12121/* ID of notification */, builder.build());

            } else {

                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Notification.Builder builder = createNotification_fcm_o();
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(msg);
                builder.setStyle(bigTextStyle);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(12121/* ID of notification */, builder.build());
            }
        } catch (Exception e){

        }

        Bundle bundle = new Bundle();
        bundle.putString("Message",msgtemp);

        Intent i = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

        i.putExtras(bundle);

        // The PendingIntent is sent at once rather than attached to a tap, so the popup opens as
        // soon as the message arrives; FLAG_ONE_SHOT allows it to be sent only once.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);

        try{
            pi.send();
        } catch (PendingIntent.CanceledException caae){

        }


        // stop and release sit in separate try blocks, so release is still tried if stop throws;
        // on the first alert siren_sound is null and both throw.
        try{
            siren_sound.stop();

        } catch (Exception e){

        }


        try{
            siren_sound.release();

        } catch (Exception e){

        }




        // A new player is created for every alert after the old one is released, and the music
        // stream volume is set before playback starts.
        siren_sound = MediaPlayer.create(getApplicationContext(), R.raw.siren_bfirst);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        siren_sound.start();
    }

    /**
     * Stops and releases the current siren. If stop throws, release is skipped, and the field
     * keeps the released player, whose later stop in sendNotification throws and is caught.
     */
    public void popup_close(){
        try{
            siren_sound.stop();
            siren_sound.release();

        } catch (Exception e){

        }


    }

    /**
     * Builds the pre-O compat notification with fixed title and text; tapping it opens the
     * package's ".Luncher" activity.
     */
    private NotificationCompat.Builder createNotification_fcm(){

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.noti_test)
                .setLargeIcon(bm)
                .setContentTitle("KEEPIT")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL); // Use the default sound, vibration and lights.

        builder.setContentText(this.getString(R.string.sos_ap_popup));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Intent intent= new Intent();
        // The target class name is built from the package name, so it follows the application id.
        intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Luncher");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed request code 1001 with FLAG_UPDATE_CURRENT makes every build reuse one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        return builder;

    }
    
    /**
     * Creates the "KEEPIT_09" channel on each call and returns a builder bound to it. Re-creating
     * a channel that already exists does not change its importance.
     */
    private android.app.Notification.Builder createNotification_fcm_o(){



        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {


            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            android.app.NotificationChannel channel = new android.app.NotificationChannel("KEEPIT_09" ,"KEEPIT",NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(android.app.NotificationManager.class);
            manager.createNotificationChannel(channel);
            android.app.Notification.Builder builder = new android.app.Notification.Builder(this, "KEEPIT_09")
                    .setSmallIcon(R.drawable.noti_test)
                    .setLargeIcon(bm)
                    .setContentTitle("KEEPIT")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL); // Use the default sound, vibration and lights.

            builder.setContentText(this.getString(R.string.sos_ap_popup));
            // Always true inside the O branch, so category, priority and visibility are always
            // set.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(android.app.Notification.CATEGORY_MESSAGE)
                        .setPriority(android.app.Notification.PRIORITY_HIGH)
                        .setVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            }

            Intent intent= new Intent();
            intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Luncher");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            return builder;
        }
        return null;
    }




    /**
     * Dispatches the three local actions: the connection-state action is ignored, bind triggers
     * smartTracker.send_fcm, and the test action unbinds the tracker and removes this receiver.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastmConnectionState)) {

            } else if (intent.getAction().equals(mBroadcastBind)) {
                try {
                    // Any exception from the tracker is swallowed, so a failed send leaves the
                    // receiver registered.
                    smartTracker.send_fcm();
                } catch (Exception exx){

                }


            } else if (intent.getAction().equals(mBroadcastfcmtest)) {

                try{
                    smartTracker.unbind(getApplicationContext());
                } catch (Exception exx){
                    Log.d("error",":"+exx);
                }

                try{
                    // After this the receiver stays removed until the next incoming message
                    // registers it again.
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                } catch (Exception exx){
                    Log.d("error",":"+exx);
                }




            }
        }
    };


}
