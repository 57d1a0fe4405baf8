package net.cybelia.star.censor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {

    /**
     * Read the whole file and return its content as a string.
     *
     * @param filepath The filepath to be read.
     * @return String data
     * @throws IOException if the file does not exist, is too large,
     *                     or cannot be read.
     */
    public static String readFileAsString(String filepath) throws IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            throw new FileNotFoundException(filepath);
        }
        // The cap is 1024^3 = 1,073,741,824 bytes. It stays below Integer.MAX_VALUE
        // (2,147,483,647), so the int cast below cannot overflow.
        if (file.length() > 1024L * 1024 * 1024) {
            throw new IOException("File is too large");
        }
        StringBuilder fileData = new StringBuilder((int) file.length());
        FileInputStream in = new FileInputStream(filepath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
        byte[] buf = new byte[10240];
        int numRead;
        while ((numRead = in.read(buf)) > 0) {
            bytes.write(buf, 0, numRead);
        }
        in.close();
        // The whole content is decoded at once with the platform default charset.
        fileData.append(new String(bytes.toByteArray()));
        return fileData.toString();
    }

    public static byte[] readFileByBytes(String fileName) throws IOException {
        File file = new File(fileName);

        if (!file.exists()) {
            throw new FileNotFoundException(fileName);
        }
        // Presized to the file length so the buffer usually need not grow while copying.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            short bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            byte[] temp;
            int len;
            // Reads until end of stream (-1).
            while (-1 != (len = in.read(buffer, 0, bufSize))) {
                bos.write(buffer, 0, len);
            }
            temp = bos.toByteArray();
            return temp;
        } finally {
            // A close failure is printed rather than thrown, so it cannot replace the return value
            // or an exception already in flight.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos.close();
        }
    }
}
