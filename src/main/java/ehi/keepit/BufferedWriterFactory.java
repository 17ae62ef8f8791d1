package ehi.keepit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BufferedWriterFactory {

    /**
     * writer 객체를 반환한다 폴더 경로가 존재하지 않을시 자동으로 생성한다
     *
     * @param folderPath 저장할 폴더 경로
     * @param fileName 저장할 파일명(확장자까지)
     * @throws IOException
     */
    public static BufferedWriter create(String folderPath, String fileName) throws IOException {

        // Missing folders are created, and the mkdirs result is not checked. FileWriter truncates
        // any existing file. The caller must close the writer.
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String filePath = folderPath + File.separator + fileName;

        FileWriter fw = new FileWriter(filePath);
        BufferedWriter bw = new BufferedWriter(fw);
        return bw;
    }

}
