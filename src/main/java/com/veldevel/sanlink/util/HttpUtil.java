/*
 * Runs plain HttpURLConnection requests: a GET returning text, a background download to a file,
 * and a file upload by PUT or by multipart POST. Every connection comes from open() with the same
 * 15-second connect and read timeouts and is disconnected in a finally block. Downloads run on a
 * shared cached thread pool and report to whichever DownloadExecutor is set at that moment. The
 * listener is read again at each step, so setting or clearing it mid-download takes effect from
 * the next event. When a download has a non-zero seq, its 0 or -1 result goes to the file manager.
 */
package com.veldevel.sanlink.util;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.app.common.file.download.DownLoadListener;
import com.veldevel.sanlink.app.common.file.download.DownloadExecutor;
import com.veldevel.sanlink.manager.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plain HTTP: fetching text, downloading a file in the background (progress goes to the one
 * {@link DownLoadListener} set, and the end to the file manager under the request's seq) and
 * uploading a file by PUT or as a multipart POST.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool reuses idle threads and otherwise starts new ones, so several downloads run in
     * parallel with no fixed limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Download ids start at 1 and grow by one per call, unique within the process, even across
     * threads.
     */
    private static final AtomicLong DOWNLOAD_ID = new AtomicLong();

    private static DownloadExecutor sDownloadExecutor;

    public static synchronized void setDownLoadListener(DownLoadListener listener) {
        // A null listener clears the executor, the same as unsetDownLoadListener.
        sDownloadExecutor = listener == null ? null : new DownloadExecutor(listener);
    }

    public static synchronized void unsetDownLoadListener() {
        sDownloadExecutor = null;
    }

    /**
     * Synchronized on the class, like the setters, so a download thread sees the latest listener.
     */
    private static synchronized DownloadExecutor listener() {
        return sDownloadExecutor;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * Reads until the stream reports no more bytes, then closes it; the caller's connection is
     * still disconnected separately.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The body of a GET as UTF-8 text, null when the request fails or is not answered 2xx. */
    public static String getStringByHttp(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "GET");
            // Integer division accepts the whole 2xx range: 204 / 100 = 2 passes, while 304 / 100
            // = 3 returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "getStringByHttp: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads the url to path on a background thread and returns the download's id at once.
     * The listener hears start, progress in bytes, and finish or error; for a non-zero seq the
     * file manager then gets the result (0 or -1), which it broadcasts.
     */
    public static long downLoadFileByHttp(final String url, final String path, final long seq) {
        // The id is taken before the work is queued, so the caller gets it at once while the
        // download is still running.
        final long id = DOWNLOAD_ID.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int result = download(url, path) ? 0 : -1;
                // A seq of 0 means nobody waits on the file manager; the application check avoids
                // reaching it when no application object is available.
                if (seq != 0 && QHApplication.getApplication() != null) {
                    DataManager.getInstance(QHApplication.getApplication()).getFileNetManager()
                            .downloadFileResult(result, seq);
                }
            }
        });
        return id;
    }

    private static boolean download(String url, String path) {
        DownloadExecutor listener = listener();
        if (listener != null) {
            listener.postStart(path);
        }
        HttpURLConnection connection = null;
        File file = new File(path);
        // Bytes go to a ".part" file next to the target, so the target path only ever holds a
        // complete download.
        File part = new File(path + ".part");
        try {
            connection = open(url, "GET");
            if (connection.getResponseCode() / 100 != 2) {
                // A non-2xx answer becomes an IOException, so it goes through the same error path
                // as a network failure.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                    listener = listener();
                    if (listener != null) {
                        // The progress value is the running total in bytes, not the size of this
                        // chunk.
                        listener.postDownloading(path, total);
                    }
                }
            } finally {
                // The nested finally closes the input stream even when closing the file throws.
                try {
                    out.close();
                } finally {
                    in.close();
                }
            }
            // An old file at the target is deleted first, since renameTo can fail when the
            // destination exists.
            if (file.exists()) {
                file.delete();
            }
            if (!part.renameTo(file)) {
                throw new IOException("rename " + part);
            }
            listener = listener();
            if (listener != null) {
                listener.postFinish(path);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + ": " + e);
            // Removes the partial file so a failed download leaves nothing behind besides any
            // earlier file at the target.
            part.delete();
            listener = listener();
            if (listener != null) {
                listener.postError(path);
            }
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** PUTs the file's bytes to the url; true when answered 2xx. */
    public static boolean uploadFileByHttpPut(String url, String path) {
        HttpURLConnection connection = null;
        try {
            File file = new File(path);
            connection = open(url, "PUT");
            connection.setDoOutput(true);
            // Fixed-length streaming sends a Content-Length header and streams the body instead of
            // buffering it in memory; a missing file fails when it is opened and returns false.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The body must be complete before getResponseCode sends the request and waits for the
            // answer.
            out.close();
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            Log.e(TAG, "uploadFileByHttpPut: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** POSTs the picture as the multipart field "file"; the answer's text, "" when it fails. */
    public static String uploadImageByPost(String url, String path) {
        // A random UUID boundary keeps the delimiter from appearing in the file's bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            File file = new File(path);
            connection = open(url, "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The part ends with CRLF, and the boundary with a trailing "--" marks the end of the
            // whole multipart body.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "uploadImageByPost: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
