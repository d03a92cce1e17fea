/* Replacement of the download manager library (see README), written from the app's calls: it does the real downloads. */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads each request over HTTP on a pool thread into its destination, telling its listener on the main
 * thread. The file is written under a temporary name and renamed only once whole.
 */
public class ThinDownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 4;
    /** What query answers for an id it does not know, or no longer knows once its download has ended. */
    public static final int STATUS_NOT_FOUND = 64;
    public static final int ERROR_CONNECTION = 1001;
    public static final int ERROR_FILE = 1002;

    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> statuses = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize, task -> new Thread(task, "download"));
    }

    /** Ends the pool's threads once the downloads already added are done. */
    public void release() {
        pool.shutdown();
    }

    public int add(DownloadRequest request) {
        int id = lastId.incrementAndGet();
        request.setDownloadId(id);
        statuses.put(id, STATUS_PENDING);
        pool.execute(() -> download(request));
        return id;
    }

    public int query(int downloadId) {
        Integer status = statuses.get(downloadId);
        return status == null ? STATUS_NOT_FOUND : status;
    }

    private void download(DownloadRequest request) {
        statuses.put(request.getDownloadId(), STATUS_RUNNING);
        File destination = new File(request.destinationURI.getPath());
        File partial = new File(destination.getPath() + ".part");
        int tries = 0;
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setConnectTimeout(request.retryPolicy.getTimeoutMillis());
                connection.setReadTimeout(request.retryPolicy.getTimeoutMillis());
                int code = connection.getResponseCode();
                if (code >= 400) {
                    fail(request, code, "HTTP " + code + " " + connection.getResponseMessage());
                    return;
                }
                copy(request, connection, partial);
                if (!partial.renameTo(destination)) {
                    partial.delete();
                    fail(request, ERROR_FILE, "Cannot write " + destination);
                    return;
                }
                end(request, () -> request.statusListener.onDownloadComplete(request));
                return;
            } catch (IOException e) {
                partial.delete();
                if (tries++ >= request.retryPolicy.getRetryCount()) {
                    fail(request, ERROR_CONNECTION, String.valueOf(e.getMessage()));
                    return;
                }
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
    }

    private void copy(DownloadRequest request, HttpURLConnection connection, File partial) throws IOException {
        File folder = partial.getParentFile();
        if (folder != null) folder.mkdirs();
        long total = connection.getContentLengthLong();
        long done = 0;
        int reported = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != reported) {
                    reported = percent;
                    long downloaded = done;
                    mainHandler.post(() -> request.statusListener.onProgress(request, total, downloaded, percent));
                }
            }
        }
    }

    private void fail(DownloadRequest request, int code, String message) {
        end(request, () -> request.statusListener.onDownloadFailed(request, code, message));
    }

    private void end(DownloadRequest request, Runnable report) {
        statuses.remove(request.getDownloadId());
        mainHandler.post(report);
    }
}
