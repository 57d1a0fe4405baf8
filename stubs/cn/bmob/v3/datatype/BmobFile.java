/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.datatype.BmobFile. Uploading copies the file into the
 * local store's "files" folder (see cn.bmob.v3.BmobStore) and its url is that copy's file: URI.
 */
package cn.bmob.v3.datatype;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filename;

    private String url;

    private transient File localFile;

    public BmobFile() {
    }

    /** A local file to upload. */
    public BmobFile(File file) {
        localFile = file;
        filename = file == null ? null : file.getName();
    }

    /** An uploaded file as kept in a row. */
    public BmobFile(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Stores the local file; on success getUrl() gives its url. */
    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        try {
            if (localFile == null || !localFile.isFile()) {
                throw new BmobException(9003, "file not found: " + localFile);
            }
            File dir = BmobStore.getDir();
            if (dir == null) {
                throw new BmobException(9001, "Bmob.initialize has not been called");
            }
            File files = new File(dir, "files");
            files.mkdirs();
            File target = new File(files, UUID.randomUUID().toString().replace("-", "")
                    + "_" + localFile.getName());
            copy(localFile, target);
            url = Uri.fromFile(target).toString();
        } catch (BmobException e) {
            error = e;
        } catch (IOException e) {
            error = new BmobException(9003, "upload failed: " + e);
        }
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    /** Deletes the stored file named by url; only files in the store's "files" folder. */
    public void delete(final UpdateListener listener) {
        BmobException error = null;
        File dir = BmobStore.getDir();
        File file = null;
        if (dir != null && url != null && url.startsWith("file:")) {
            String path = Uri.parse(url).getPath();
            file = path == null ? null : new File(path);
        }
        if (file == null || !file.isFile()
                || !new File(dir, "files").getAbsoluteFile().equals(file.getAbsoluteFile().getParentFile())) {
            error = new BmobException(151, "file not found: " + url);
        } else if (!file.delete()) {
            error = new BmobException(151, "cannot delete " + url);
        }
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    public String toString() {
        return "BmobFile [filename=" + filename + ", url=" + url + "]";
    }
}
