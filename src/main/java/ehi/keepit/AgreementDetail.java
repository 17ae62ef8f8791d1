/*
 * Shows one agreement document. onCreate picks a UI language, sets the title from the "subject"
 * extra and loads the "link" extra into a WebView that keeps every followed link inside itself.
 * The back button only finishes this screen. onPause uses isApplicationSentToBackground to finish
 * both this screen and the main screen held in MainActivity.mainContext once another app's
 * activity is on top. log_fileIO appends timestamped lines to a dated text file on external
 * storage, but every call to it here sits behind log_fileIO_flag.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgreementDetail extends AppCompatActivity {
    private WebView mWebView;

    /**
     * Reused by log_fileIO to hold the moment being formatted; it carries no state from one call
     * to the next.
     */
    private Date mDate;

    String sdPath;

    private String subject_str;
    private String link_str;

    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    /**
     * Full timestamp pattern, used only for the bracketed prefix of each log entry; log_fileIO
     * names its files with a separate date-only pattern.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Gate for every log_fileIO call in this class; with its initial false value no log file is
     * touched.
     */
    private boolean log_fileIO_flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(true == log_fileIO_flag) {
            log_fileIO("AgreementDetail onCreate");
        }

        //+++++語言功能+++++
        try {
            // The first line of this app-private file is the saved language code; a missing file
            // throws and is swallowed, leaving languageToLoad empty.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String text = br.readLine();
            if (text != null) {
                languageToLoad = text;
            }
            fis.close();
        } catch (Exception e) {
            if(true == log_fileIO_flag) {
                log_fileIO("AgreementDetail language fileIO error:" + e);
            }
        }

        // An empty or absent saved value falls back to the language of the device locale.
        if(languageToLoad.equals("")){
            Locale systemLocale = getResources().getConfiguration().locale;
            languageToLoad = systemLocale.getLanguage();
        }

        // Only en, ko and ja are supported; anything else, for example a device language of zh,
        // becomes en.
        if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The locale is applied before setContentView so that the layout inflates with strings for
        // the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_agreement_detail);

        Intent intent = getIntent();

        // These extra keys match the ones AgreementListViewAdapter puts when its more button
        // starts this screen; either may be null if the starter left it out.
        subject_str = intent.getStringExtra("subject");
        link_str = intent.getStringExtra("link");

        Typeface typefaceManager_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView agreement_detail_title = findViewById(R.id.agreement_detail_title);
        agreement_detail_title.setTypeface(typefaceManager_medium);
        agreement_detail_title.setText(subject_str);


        mWebView = findViewById(R.id.agreement_detail_webview);
        WebSettings ws = mWebView.getSettings();
        // JavaScript is enabled so that the scripts in the linked document run.
        ws.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            //點到連結後，直接在webView內載入
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(link_str);



        findViewById(R.id.agreement_detail_back_btn).setOnClickListener(agreement_detail_back_btn);
    }




    View.OnClickListener agreement_detail_back_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };





    @Override
    public void onPause()
    {
        // This screen and the main screen are closed only when another package's activity has come
        // to the front; an ordinary switch inside the app leaves both alive.
        if (isApplicationSentToBackground(this))
        {
            finish();

            // The static handle may be null or of another type; any exception from the cast or the
            // call is ignored, so super.onPause still runs.
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            }
            catch(Exception e){}
        }
        super.onPause();
    }
    /**
     * Asks ActivityManager for the single most recent task and returns true when its top activity
     * belongs to a different package; an empty list counts as not in background.
     */
    public boolean isApplicationSentToBackground(final Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty())
        {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }



    public void log_fileIO(String logdata){
        // The first pass builds the dated path under KEEPIT_LOG and creates the file if it is
        // absent, so the reader below has something to open; a failed create is ignored.
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File dir = new File(sdPath);
        dir.mkdirs();

        long now = System.currentTimeMillis();
        mDate = new Date(now);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String getTime = mFormat.format(mDate);

        sdPath = sdPath + "/keepit_log" + getTime + ".txt";
        File create_file = new File(sdPath);
        try{
            create_file.createNewFile();
        }
        catch (Exception e){
        }



        //-------寫入log檔-------------------
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File dir2 = new File(sdPath);
        dir2.mkdirs();

        now = System.currentTimeMillis();
        mDate = new Date(now);
        mFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        getTime = mFormat.format(mDate);

        sdPath = sdPath + "/keepit_log" + getTime + ".txt";
        File create_file2 = new File(sdPath);

        BufferedReader reader=null;
        BufferedWriter bw=null;
        try{
            // Reads the whole existing file and adds a newline after each line, so the new entry
            // lands on its own line after the old content.
            reader= BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG", "keepit_log" + getTime + ".txt");

            StringBuilder builder=new StringBuilder();
            String text=reader.readLine();
            while (text!=null) {

                builder.append(text+"\n");
                text=reader.readLine();
            }

            now = System.currentTimeMillis();
            mDate = new Date(now);
            String getTime2 = this.mFormat.format(mDate);

            // The entry is appended without a trailing newline; it gains one when the next call
            // rereads the file.
            builder.append("["+getTime2+"]"+logdata);

            // The accumulated text goes to a file named with the date-only local mFormat, so all
            // entries from one day share one file.
            bw=BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG", "keepit_log" + mFormat.format(mDate) + ".txt");


            bw.write(builder.toString());

        } catch (Exception e) {
            Log.e("file error",":"+e);
        }
        // Each close has its own try, so a null or failing writer does not stop the reader from
        // being closed.
        try {
            bw.close();
        } catch(Exception e){
            Log.e("file close"," error:"+e);
        }
        try {
            reader.close();
        } catch (Exception e){
            Log.e("file close"," error:"+e);
        }

    }


}
