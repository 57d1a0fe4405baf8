/* Stand-in for afinal's SimpleDownloader (afinal is not served): reads a URL into memory, null on failure. */
package net.tsz.afinal.bitmap.download;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SimpleDownloader implements Downloader {

    @Override
    public byte[] download(String urlString) {
        try (InputStream in = new URL(urlString).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
