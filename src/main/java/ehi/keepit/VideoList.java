package ehi.keepit;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * The SOS video recordings kept by the tracker service: RecordList's screen over another folder.
 * Folder naming shared with the service: getExternalFilesDir(null)/video holds the video files
 * (.mp4). A tap opens the file in a video player through the FileProvider declared in the
 * manifest (res/xml/record_paths.xml).
 */
public class VideoList extends RecordList {

    @Override
    String title() {
        return text(R.string.video_list_title, R.string.video_list_title_en, R.string.video_list_title_ja);
    }

    @Override
    String empty() {
        return text(R.string.video_list_empty, R.string.video_list_empty_en, R.string.video_list_empty_ja);
    }

    @Override
    String folder() {
        return "video";
    }

    @Override
    int file_kind() {
        return 1;
    }

    @Override
    boolean is_list_file(String name) {
        return name.toLowerCase(Locale.US).endsWith(".mp4");
    }

    @Override
    void play(int position) {
        try {
            File file = new File(folder_file(), record_array.get(position).getFile_name());
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            play_fail();
        }
    }
}
