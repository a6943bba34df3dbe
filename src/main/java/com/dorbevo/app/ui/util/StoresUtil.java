package com.dorbevo.app.ui.util;

import com.dorbevo.kilshayapp.Dorbevo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Brand logo cache: files/DorbevoLogoCache/&lt;BrandID&gt;.jpg, read by the store maps.
 */
public class StoresUtil {

    /**
     * The path is inside the app's private files directory. For example, "12.jpg" maps to
     * files/DorbevoLogoCache/12.jpg.
     */
    static File getLogoFile(String fileName) {
        return new File(Dorbevo.getInstance().getFilesDir(), "DorbevoLogoCache/" + fileName);
    }

    /**
     * Blocking download of url into the logo cache under fileName. A null url or a failed
     * download leaves no file behind.
     */
    public static void downloadImages(String url, String fileName) {
        if (url == null) {
            return;
        }
        File file = getLogoFile(fileName);
        File tmp = null;
        HttpURLConnection connection = null;
        try {
            // Creates the cache directory on the first download. An existing directory is fine.
            file.getParentFile().mkdirs();
            // a unique temporary file, so parallel downloads of one logo never mix their bytes
            tmp = File.createTempFile(fileName, ".tmp", file.getParentFile());
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both streams are closed before the rename, so the file is complete when it gets its
            // final name.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Readers of the cache see either no logo or a whole one. When the rename does not
            // succeed, the partial copy is removed.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (tmp != null) {
                tmp.delete();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
