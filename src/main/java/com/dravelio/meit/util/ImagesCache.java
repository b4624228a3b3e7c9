/*
 * Stores image streams in a DiskLruCache inside a newly named directory that is opened on a
 * background task. getImagesCache creates one shared instance whose directory is named after the
 * current time and sits under the external cache dir when that is usable, otherwise the internal
 * one. InitDiskCacheTask runs init while holding mDiskCacheLock, then clears mDiskCacheStarting
 * and wakes any waiters. getStreamFromDiskCache blocks until that happens, while addStreamToCache
 * and contains just test whether diskLruCache is set. Keys pass through prepareKey before reaching
 * the disk cache.
 */
package com.dravelio.meit.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.Pair;

import com.jakewharton.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ImagesCache implements Cache {

    private static ImagesCache instance = null;

    /**
     * Builds the instance only on the first call, and later calls return it whatever context they
     * pass. If construction throws an IOException, null is returned and the next call tries again.
     */
    public static ImagesCache getImagesCache(Context context) {
        if(instance == null){
            // The current time in milliseconds names the directory, so each new instance gets its
            // own directory under the chosen cache root.
            String uniqueId = Long.toString(new Date().getTime());
            File cacheDir = getDiskCacheDir(context, uniqueId);

            try {
                instance = new ImagesCache(cacheDir);
            }
            catch (IOException e) {
                e.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }

    private File cacheDir;
    private final int appVersion = 100;
    private DiskLruCache diskLruCache;
    private String JOURNAL_FILE = "JOURNAL_FILE";
    private LruCache<String, InputStream> mMemoryCache;
    /**
     * Guards the setup of diskLruCache and the mDiskCacheStarting flag; readers wait on this
     * object until initialization signals it.
     */
    private final Object mDiskCacheLock = new Object();
    /**
     * Stays true until InitDiskCacheTask finishes. It turns false even when init fails with an
     * IOException, and getStreamFromDiskCache waits while it is true.
     */
    private boolean mDiskCacheStarting = true;

    /**
     * Returns before the disk cache is open: init runs on InitDiskCacheTask, so cacheDir and
     * diskLruCache stay null until that task completes.
     */
    public ImagesCache(File cacheDir) throws IOException{
        InitDiskCacheTask task = new InitDiskCacheTask();
        task.execute(cacheDir);
    }


    public File getCacheDir() {
        return cacheDir;
    }

    private String prepareKey(String key) {
        return key.replace(":", "_").replace("/", "_").replace(".", "_");
    }

    @Override
    public boolean addObject(String key, InputStream stream) {
        // Requires initialization to have finished. The stream must support reset, or the edit is
        // aborted and false is returned. Once the edit has begun, the caller's stream is closed
        // whether or not the write succeeds.
        boolean success = false;
        try {
            String internalKey = prepareKey(key);
            DiskLruCache.Editor editor = diskLruCache.edit(internalKey);
            try {
                //Write your object's content into out stream.
                stream.reset();
                OutputStream out = editor.newOutputStream(0);
                copyStreamToStream(stream, out);
                success = true;
            } catch (Exception ex) {
                try { stream.close(); } catch (IOException ignored) { }
                Log.d("CACHE", String.valueOf(ex.getMessage()));
                success = false;
            }
            finally {
                // The entry is committed only after a full copy; an aborted edit is discarded and
                // leaves any earlier entry for the key in place.
                if(success) {
                    editor.commit();
                }
                else{
                    editor.abort();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Buffers each side unless it is already buffered, copies with
     * Utils.inputStreamToOutputStream, flushes, and then closes both streams, including the
     * caller's originals through their wrappers.
     */
    public static void copyStreamToStream(InputStream input, OutputStream output) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            // Check for already buffered streams.  The buffer adds performance efficiency.
            if (input instanceof BufferedInputStream)
                is = input;
            else
                is = new BufferedInputStream(input);
            if (output instanceof BufferedOutputStream)
                os = output;
            else
                os = new BufferedOutputStream(output);

            Utils.inputStreamToOutputStream(is, os);

            // Flushing inside the try lets a write error surface as the main exception rather than
            // only during close.
            os.flush();
        }
        finally
        {
            // Close both streams; if both fail, throw the first.
            IOException outputCloseException = null;
            IOException inputCloseException = null;
            // If closing the output throws something other than IOException, the input is still
            // closed before that throwable is rethrown.
            if (os != null)
                try { os.close(); } catch (IOException ex) { outputCloseException = ex; } catch (Throwable ex)
                {
                    if (is != null)
                        try { is.close(); } catch (IOException ignored) { }
                    throw ex;
                }

            if (is != null)
                try { is.close(); } catch (IOException ex) { inputCloseException = ex;  }

            if(outputCloseException != null && inputCloseException != null)
                throw outputCloseException;
            if(outputCloseException != null)
                throw outputCloseException;

            if(inputCloseException != null)
                throw inputCloseException;

        }
    }

    @Override
    public Object getObject(String key) {
        // Returns a stream over value index 0 of the entry, or null when the key is absent or
        // reading throws an IOException.
        try {
            String internalKey = prepareKey(key);
            DiskLruCache.Snapshot snapshot = diskLruCache.get(internalKey);
            if(snapshot != null){
                return snapshot.getInputStream(0);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the directory if it is missing and deletes every file directly inside it, so each
     * start begins empty. It then opens a DiskLruCache with one value per entry and Long.MAX_VALUE
     * as its size limit.
     */
    @Override
    public void init(File directory) throws IOException {
        cacheDir = directory;
        cacheDir.mkdir();
        File journalFile = new File(directory, JOURNAL_FILE);
        for(File file : directory.listFiles())
        {
            file.delete();
        }
        diskLruCache = DiskLruCache.open(directory, appVersion, 1, Long.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        // Does nothing while diskLruCache is still null, for example before InitDiskCacheTask
        // completes.
        if(diskLruCache != null){
            diskLruCache.close();
        }
    }

    /**
     * Returns at once because the write runs on StreamWriterWorkerTask. The boolean from addObject
     * is dropped, so a failed write only shows up in the log.
     */
    public void addStreamToCacheAsync(String key, InputStream inputStream) {
        StreamWriterWorkerTask writingTask = new StreamWriterWorkerTask();
        writingTask.execute(new Pair<String, InputStream>(key, inputStream));
    }

    /**
     * Because this holds mDiskCacheLock, a write that arrives while init is running waits for it
     * to finish. If init has not begun or could not open the cache, diskLruCache is null and the
     * stream is not stored.
     */
    private void addStreamToCache(String key, InputStream stream) {
        synchronized (mDiskCacheLock) {
            if (diskLruCache != null) {
                this.addObject(key, stream);
            }
        }
    }

    class StreamWriterWorkerTask extends AsyncTask<Pair<String, InputStream>, Void, Void> {

        @Override
        protected Void doInBackground(Pair<String, InputStream>... params) {
            String objectKey = params[0].first;
            InputStream stream = params[0].second;
            addStreamToCache(objectKey, stream);
            return null;
        }
    }

    public InputStream getStreamFromDiskCache(String key) {
        synchronized (mDiskCacheLock) {
            // Wait while disk cache is started from background thread
            while (mDiskCacheStarting) {
                try {
                    // wait releases the lock so InitDiskCacheTask can take it; an interrupt is
                    // ignored and the loop checks the flag again.
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            InputStream stream = null;
            // After initialization, diskLruCache is still null if opening failed, and null is
            // returned in that case.
            if (diskLruCache != null) {
                String internalKey = prepareKey(key);
                // getObject applies prepareKey again, which changes nothing because its output
                // contains no colons, slashes or dots.
                stream = (InputStream) this.getObject(internalKey);
            }
            return stream;
        }
    }

    /**
     * Performs getStreamFromDiskCache, including its wait for initialization, on an AsyncTask
     * background thread.
     */
    class StreamReaderWorkerTask extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... params) {
            String objectKey = params[0];
            return getStreamFromDiskCache(objectKey);
        }
    }

    /**
     * The flag is cleared and waiters are woken even when init throws an IOException, so readers
     * stop waiting and then find diskLruCache null.
     */
    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... params) {
            synchronized (mDiskCacheLock) {
                File cacheDir = params[0];
                try {
                    init(cacheDir);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
            }
            return null;
        }
    }

    /**
     * Uses the external cache dir when storage is mounted or not removable, provided that dir is
     * non-null; otherwise it uses the internal cache dir. The name is then appended as a child
     * path, giving "<base>/<uniqueName>".
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        File extCacheDir = context.getExternalCacheDir();
        File intCacheDir = context.getCacheDir();

        String baseDir =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && extCacheDir != null ||
                        !Environment.isExternalStorageRemovable() && extCacheDir != null  ?
                        extCacheDir.getPath() : intCacheDir.getPath();
        return new File(baseDir + File.separator + uniqueName);
    }

    /**
     * Opens a snapshot and closes it straight away to test presence while holding the lock, and
     * any exception counts as absent. It does not wait for initialization, so before init
     * completes, diskLruCache is null and false is returned.
     */
    public  boolean contains(String urlString) {
        boolean success = false;
        try {
            if (diskLruCache != null) {
                synchronized (mDiskCacheLock) {
                    String internalKey = prepareKey(urlString);
                    DiskLruCache.Snapshot snapshot = diskLruCache.get(internalKey);
                    if (snapshot != null) {
                        success = true;
                        snapshot.close();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }
}
