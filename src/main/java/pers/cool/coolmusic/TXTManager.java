/*
 * Reads and writes whole text files as UTF-8. writeToFile creates missing parent directories,
 * replaces the file's contents and prints any IOException. readFromFile returns the full contents
 * or null. MainActivity uses readFromFile to restore the saved queue.
 */
package pers.cool.coolmusic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//文本文件读写
public class TXTManager {

    //写入文本：自动创建目录，覆盖原文件
    public static void writeToFile(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //读取文本，文件不存在或读取失败返回 null
    public static String readFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file's length at the time of the check.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full.
            // End of stream stops it early, and only the n bytes read are decoded.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, "utf-8");
        } catch (IOException e) {
            return null;
        }
    }
}
