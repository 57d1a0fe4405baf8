/*
 * Stand-in for libcore.io.DiskLruCache (the copy of AOSP's cache the app imports; no registry
 * serves that package). It hands every call on to com.jakewharton.disklrucache.DiskLruCache
 * 2.0.2, which has the same API. Written for this project.
 */
package libcore.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bounded cache of files on disk. Each entry has a key ([a-z0-9_-]{1,120}) and a fixed number
 * of values, written through an {@link Editor} and read through a {@link Snapshot}.
 */
public final class DiskLruCache implements Closeable {

    private final com.jakewharton.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    /** Opens the cache in directory, creating it if needed. */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory,
                appVersion, valueCount, maxSize));
    }

    /** The entry for key, or null if there is none (or it is being written for the first time). */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = mCache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /** An editor for key, or null if another edit of it is in progress. */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public boolean isClosed() {
        return mCache.isClosed();
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    @Override
    public void close() throws IOException {
        mCache.close();
    }

    /** Writes the values of one entry; finish with {@link #commit()} or {@link #abort()}. */
    public static final class Editor {

        private final com.jakewharton.disklrucache.DiskLruCache.Editor mEditor;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return mEditor.newOutputStream(index);
        }

        public void commit() throws IOException {
            mEditor.commit();
        }

        public void abort() throws IOException {
            mEditor.abort();
        }
    }

    /** The values of one entry as they were when it was read. */
    public static final class Snapshot implements Closeable {

        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot mSnapshot;

        private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return mSnapshot.getInputStream(index);
        }

        @Override
        public void close() {
            mSnapshot.close();
        }
    }
}
