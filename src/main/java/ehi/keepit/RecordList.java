/*
 * Lists the .m4a files of one folder under the app's external files directory and plays them with
 * a MediaPlayer. onCreate sets the UI language from the stored language file and builds the
 * adapter over record_array. onResume refills that array through list_refresh, and onPause
 * releases any player. play and play_stop share mediaPlayer and playing_position, which together
 * mark the single row now playing. folder, file_kind and is_list_file decide which folder and
 * which files are listed and how each entry is tagged.
 */
package ehi.keepit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ehi.keepit_library.Record_file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The SOS voice recordings kept by the tracker service, newest first; a tap plays a file and a
 * second tap on the same row stops it. Folder naming shared with the service:
 * getExternalFilesDir(null)/record holds the voice files (.m4a). VideoList reuses this
 * screen for the video folder.
 */
public class RecordList extends AppCompatActivity {
    /**
     * Private app file whose first line holds the chosen language code; the registration screens
     * read the same file name.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    ArrayList<Record_file> record_array = new ArrayList<Record_file>();
    private ArrayAdapter<Record_file> adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Index in record_array of the row now playing, or -1 when nothing plays; play compares
     * against it to turn a second tap into a stop.
     */
    private int playing_position = -1;
    Typeface typeFaceR, typeFaceM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or unreadable language file is ignored, leaving languageToLoad empty so
            // the device language is used below.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String strLine = reader.readLine();
            if (strLine != null) languageToLoad = strLine;
            fis.close();
        } catch (Exception e) { }
        if (languageToLoad.equals("")) languageToLoad = getResources().getConfiguration().locale.getLanguage();
        // Only en, ko and ja have strings; any other code, for example "fr", falls back to en.
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) languageToLoad = "en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before setContentView so the layout is inflated under this locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_record_list);

        TextView title_text = (TextView) findViewById(R.id.record_list_title);
        TextView empty_text = (TextView) findViewById(R.id.record_list_empty);
        title_text.setText(title());
        empty_text.setText(empty());
        // Fonts are optional: if an asset fails to load, the typefaces stay null and the default
        // font is kept, which is why getView checks them for null.
        try {
            typeFaceR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            typeFaceM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeFaceM);
            empty_text.setTypeface(typeFaceR);
        } catch (Exception e) { }

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new ArrayAdapter<Record_file>(this, R.layout.record_list_item, record_array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView passes one and inflates only when there
                // is none.
                if (convertView == null) convertView = inflater.inflate(R.layout.record_list_item, parent, false);
                TextView name_text = (TextView) convertView.findViewById(R.id.record_list_item_name);
                TextView time_text = (TextView) convertView.findViewById(R.id.record_list_item_time);
                Record_file record_file = record_array.get(position);
                // With three files, the newest shows as "3. " followed by its file name.
                name_text.setText(record_file.getRecord_count() + ". " + record_file.getFile_name());
                time_text.setText(record_file.getFile_time());
                if (typeFaceM != null) name_text.setTypeface(typeFaceM);
                if (typeFaceR != null) time_text.setTypeface(typeFaceR);
                return convertView;
            }
        };
        ListView listView = (ListView) findViewById(R.id.record_list_listview);
        // The ListView shows empty_text instead of the list whenever record_array is empty.
        listView.setEmptyView(empty_text);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });

        findViewById(R.id.record_list_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns the string for languageToLoad: ko and ja have their own resources, and anything else
     * gets the English one.
     */
    String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    String title() {
        return text(R.string.record_list_title, R.string.record_list_title_en, R.string.record_list_title_ja);
    }

    String empty() {
        return text(R.string.record_list_empty, R.string.record_list_empty_en, R.string.record_list_empty_ja);
    }

    /** Folder name under getExternalFilesDir(null). */
    String folder() {
        return "record";
    }

    /** Record_file kind: 0 voice, 1 video. */
    int file_kind() {
        return 0;
    }

    boolean is_list_file(String name) {
        // The check ignores case, so "A.M4A" is listed too.
        return name.toLowerCase(Locale.US).endsWith(".m4a");
    }

    File folder_file() {
        // getExternalFilesDir returns null when storage is unavailable; folder_file then returns
        // null and list_refresh shows the empty list.
        File base = getExternalFilesDir(null);
        return base == null ? null : new File(base, folder());
    }

    /**
     * Re-reads the folder. record_count is the file's number counted from the oldest; nothing
     * uploads the files, so upload_success stays 0.
     */
    private void list_refresh() {
        record_array.clear();
        File dir = folder_file();
        // listFiles returns null when the folder does not exist or is not a directory.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            // Sorts newest first by modification time before filtering, so list_files and
            // record_array keep that order.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            ArrayList<File> list_files = new ArrayList<File>();
            for (File file : files) {
                // Skips subfolders and files of other types.
                if (file.isFile() && is_list_file(file.getName())) list_files.add(file);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
            for (int i = 0; i < list_files.size(); i++) {
                File file = list_files.get(i);
                // record_count is size minus i, so with 3 files the newest (i = 0) gets 3 and the
                // oldest gets 1.
                record_array.add(new Record_file(file.getName(), format.format(new Date(file.lastModified())), file_kind(), list_files.size() - i, 0));
            }
        }
        // Tells the list that the shared array changed so the visible rows are redrawn.
        adapter.notifyDataSetChanged();
    }

    void play(int position) {
        // Read before play_stop, because play_stop resets playing_position to -1.
        boolean same = position == playing_position;
        play_stop();
        if (same) return;
        try {
            mediaPlayer = new MediaPlayer();
            // The path is built from the row's file name in the current folder; if the file was
            // deleted since the last refresh, setDataSource or prepare throws and the catch shows
            // the failure toast.
            mediaPlayer.setDataSource(new File(folder_file(), record_array.get(position).getFile_name()).getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears the state at the end of playback, so the next tap on the same row
                    // plays it again instead of counting as a stop.
                    play_stop();
                }
            });
            // prepare runs synchronously, loading the file on the UI thread before start.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Set only after start succeeds, so a failed play leaves playing_position at -1.
            playing_position = position;
        } catch (Exception e) {
            play_stop();
            play_fail();
        }
    }

    void play_fail() {
        Toast.makeText(getApplicationContext(), text(R.string.record_list_play_fail, R.string.record_list_play_fail_en, R.string.record_list_play_fail_ja), Toast.LENGTH_SHORT).show();
    }

    private void play_stop() {
        playing_position = -1;
        if (mediaPlayer != null) {
            // stop can throw when the player never reached a prepared or started state, for
            // example after a failed prepare; release still runs.
            try { mediaPlayer.stop(); } catch (Exception e) { }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes each time the screen returns, so recordings made in the meantime appear.
        list_refresh();
    }

    @Override
    protected void onPause() {
        // Stops and releases the player before the activity leaves the foreground.
        play_stop();
        super.onPause();
    }
}
