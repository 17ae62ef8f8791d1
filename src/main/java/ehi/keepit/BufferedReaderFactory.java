/*
 * Opens a buffered reader on a file inside a given directory, joining the two with the platform
 * separator. A missing directory is logged and reported as FileNotFoundException before any open.
 * A missing file raises the same type from FileReader. The caller must close the reader.
 */
package ehi.keepit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BufferedReaderFactory {
    private static String TAG = BufferedReaderFactory.class.getSimpleName();

    /**
     * 리더 생성
     *
     * @param dirPath
     * @param fileName
     * @throws IOException
     */
    public static BufferedReader create(String dirPath, String fileName) throws IOException {

        File dir = new File(dirPath);
        if (!dir.exists()) {
            Log.e(TAG, "경로" + dirPath + "가 존재하지 않습니다.");
            throw new FileNotFoundException();
        }

        String filePath = dirPath + File.separator + fileName;

        FileReader fr = new FileReader(filePath);
        BufferedReader br = new BufferedReader(fr);

        return br;
    }

}
