/*
 * Runs downloads on a two-thread pool. Each fetches a zip over HTTP beside its target folder,
 * unpacks it there and deletes the zip. Per resource id it keeps the latest progress, the task id
 * and the listener list under the running lock, so a second request for the same id joins the
 * first. Progress and the end of each download are posted to the main looper. cancel marks a task
 * id, which the copy loop checks between reads, and finish clears all per-id state and the mark.
 */
package com.LorreLio.potobase.utils.download;

import android.os.Handler;
import android.os.Looper;
import android.util.AndroidException;
import android.util.SparseArray;

import com.LorreLio.potobase.utils.file.CacheDirManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Downloads zips and unpacks each into its folder under the cache. Progress and the end of each
 * download are told on the main looper, to its listener and to the streams.
 */
public class DownloadManager {
    /**
     * Both calls come on the main thread with the task id from download. onComplete gets a null
     * error and the folder path on success, or the error and a null path.
     */
    public interface DownloadListener {
        void onProgress(String id, long downloaded, long total);

        void onComplete(String id, AndroidException e, String path);
    }

    /**
     * A snapshot of the bytes received so far; total is the content length, or 1 when the server
     * gives none.
     */
    public static class DownloadProgress {
        public final int resourceId;
        public final long downloaded;
        public final long total;

        public DownloadProgress(int resourceId, long downloaded, long total) {
            this.resourceId = resourceId;
            this.downloaded = downloaded;
            this.total = total;
        }
    }

    /**
     * The end of a download: the unpacked folder, or the error.
     */
    public static class MediaEvent {
        public final int id;
        public final String path;
        public final AndroidException error;

        public MediaEvent(int id, String path, AndroidException error) {
            this.id = id;
            this.path = path;
            this.error = error;
        }
    }

    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * Shared by all callers. A PublishSubject delivers only what is sent after subscribing, so a
     * late observer misses earlier progress.
     */
    private static final PublishSubject<DownloadProgress> PROGRESS = PublishSubject.create();
    private static final PublishSubject<MediaEvent> DOWNLOADS = PublishSubject.create();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * running, taskIds and listeners are keyed by resource id and change together under the
     * running lock; an entry in running is what marks an id as downloading.
     */
    private final SparseArray<DownloadProgress> running = new SparseArray<>();
    private final SparseArray<String> taskIds = new SparseArray<>();
    private final SparseArray<List<DownloadListener>> listeners = new SparseArray<>();
    private final Set<String> cancelled = new HashSet<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public static Observable<DownloadProgress> getProgressObservable() {
        return PROGRESS;
    }

    public static Observable<MediaEvent> observeDownloads() {
        return DOWNLOADS;
    }

    /**
     * The progress of the download of that resource, or null when none is running.
     */
    public DownloadProgress getProgress(int id) {
        synchronized (running) {
            return running.get(id);
        }
    }

    public void cancel(String taskId) {
        synchronized (cancelled) {
            cancelled.add(taskId);
        }
    }

    /**
     * Starts the download of url and unpacks it into getDirPath(type)/getDirName(url, ver).
     * Returns the task id that the listener is told with. While that resource is already
     * downloading, the listener joins that download and its task id is returned.
     */
    public String download(final int id, String type, int ver, final String url, String name, DownloadListener listener) {
        // A copy-on-write list, because joining callers add to it while the worker and the main
        // thread iterate it for callbacks.
        final List<DownloadListener> told = new CopyOnWriteArrayList<>();
        if (listener != null) {
            told.add(listener);
        }
        final String taskId;
        synchronized (running) {
            // A call for an id that is already running returns the first task id; its own type,
            // ver and url are ignored.
            if (running.get(id) != null) {
                listeners.get(id).addAll(told);
                return taskIds.get(id);
            }
            taskId = UUID.randomUUID().toString();
            taskIds.put(id, taskId);
            listeners.put(id, told);
            // Registering the id before the task is queued lets an immediate second request join
            // it; progress starts at 0 of 1.
            running.put(id, new DownloadProgress(id, 0, 1));
        }
        // For type filter, a URL ending in /warm.zip and ver 3, the target is the warm_3 folder
        // inside the cache's filter folder.
        final File target = new File(CacheDirManager.getInstance().getDirPath(type), CacheDirManager.getInstance().getDirName(url, ver));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AndroidException error = null;
                try {
                    fetch(taskId, id, url, target, told);
                } catch (IOException e) {
                    // A failed download's partly unpacked folder is removed. finish still runs, to
                    // clear the state and tell the listeners.
                    CacheDirManager.deleteFile(target);
                    error = new AndroidException(e);
                }
                finish(taskId, id, error, error == null ? target.getAbsolutePath() : null, told);
            }
        });
        return taskId;
    }

    private void fetch(final String taskId, final int id, String url, File target, final List<DownloadListener> told) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the download before a file is written.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        // A missing length gives -1, which is raised to 1 so that total is always at least 1;
        // downloaded can then exceed it.
        final long total = Math.max(connection.getContentLength(), 1);
        // The zip sits beside the target as the folder's name plus .zip, and the finally below
        // deletes it whether or not unpacking succeeds.
        File zip = new File(target.getParentFile(), target.getName() + ".zip");
        try (InputStream in = new BufferedInputStream(connection.getInputStream());
             OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked after each read of up to 8192 bytes. A cancel therefore takes effect at
                // the next chunk and ends as an IOException, going through the same cleanup as a
                // failure.
                if (isCancelled(taskId)) {
                    throw new IOException("Cancelled");
                }
                out.write(buffer, 0, count);
                downloaded += count;
                final DownloadProgress progress = new DownloadProgress(id, downloaded, total);
                // getProgress sees each chunk at once. The posted runnable captures this chunk's
                // own object, so later chunks don't change what it reports.
                setProgress(id, progress);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PROGRESS.onNext(progress);
                        for (DownloadListener listener : told) {
                            listener.onProgress(taskId, progress.downloaded, progress.total);
                        }
                    }
                });
            }
        } finally {
            connection.disconnect();
        }
        try {
            unzip(zip, target);
        } finally {
            zip.delete();
        }
    }

    private static void unzip(File zip, File target) throws IOException {
        // An earlier unpacked copy is removed first, so files from an older zip don't mix in.
        CacheDirManager.deleteFile(target);
        target.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                // Directory entries only make folders. File entries also make their parents, since
                // a zip need not list a folder before its files.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    private void finish(final String taskId, final int id, final AndroidException error, final String path, final List<DownloadListener> told) {
        // State is cleared before the callbacks are posted. A listener that calls download for the
        // same id from onComplete therefore starts a fresh task.
        synchronized (running) {
            running.remove(id);
            taskIds.remove(id);
            listeners.remove(id);
        }
        synchronized (cancelled) {
            cancelled.remove(taskId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : told) {
                    listener.onComplete(taskId, error, path);
                }
                DOWNLOADS.onNext(new MediaEvent(id, path, error));
            }
        });
    }

    private void setProgress(int id, DownloadProgress progress) {
        synchronized (running) {
            running.put(id, progress);
        }
    }

    private boolean isCancelled(String taskId) {
        synchronized (cancelled) {
            return cancelled.contains(taskId);
        }
    }
}
