/*
 * Stand-in for the ndt7 client library's NDTTest. It runs a real ndt7 test over WebSockets
 * (okhttp): the download phase reads the server's binary frames for up to ten seconds, the upload
 * phase sends random binary frames for ten seconds, and the server's JSON measurements arrive as
 * text frames. Progress goes to the callbacks every quarter second. M-Lab's locate service cannot
 * be used, so the server is taken from the system property ndt7.server.url (for example
 * "wss://ndt.example.net"), with its place from ndt7.server.city and ndt7.server.country. Without
 * a server, or on any failure, onFinished gets a null response and the error.
 */
package net.measurementlab.ndt7.android;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.measurementlab.ndt7.android.models.ClientResponse;
import net.measurementlab.ndt7.android.models.Location;
import net.measurementlab.ndt7.android.models.Measurement;

import java.io.IOException;
import java.net.URI;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public abstract class NDTTest {
    public enum TestType { DOWNLOAD, UPLOAD, DOWNLOAD_AND_UPLOAD }

    public static final String SERVER_URL_PROPERTY = "ndt7.server.url";
    private static final String PROTOCOL = "net.measurementlab.ndt.v7";
    private static final long TEST_DURATION_MS = 10_000;
    private static final long MAX_WAIT_MS = 15_000;
    private static final long REPORT_INTERVAL_MS = 250;
    private static final int UPLOAD_FRAME = 1 << 13;
    private static final long MAX_QUEUED = 1 << 20;

    private final OkHttpClient httpClient;
    private final Gson gson = new Gson();

    public NDTTest(OkHttpClient client) {
        httpClient = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(MAX_WAIT_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Blocks the calling thread for the whole test; interrupting it ends the test with an error.
     */
    public void startTest(TestType testType) {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY, "");
        TestType first = testType == TestType.UPLOAD ? TestType.UPLOAD : TestType.DOWNLOAD;
        if (serverUrl.isEmpty()) {
            onFinished(null, new IOException("no ndt7 server set in " + SERVER_URL_PROPERTY), first);
            return;
        }
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        String host = URI.create(base).getHost();
        onServerLocation(new Location(System.getProperty("ndt7.server.city", host),
                System.getProperty("ndt7.server.country", "")));
        onTestStarted();
        if (testType != TestType.UPLOAD && !runPhase(base, TestType.DOWNLOAD)) {
            return;
        }
        if (testType != TestType.DOWNLOAD) {
            runPhase(base, TestType.UPLOAD);
        }
    }

    /**
     * One direction; true when it ended normally.
     */
    private boolean runPhase(String base, TestType phase) {
        boolean download = phase == TestType.DOWNLOAD;
        String name = download ? "download" : "upload";
        Request request = new Request.Builder()
                .url(base + "/ndt/v7/" + name)
                .header("Sec-WebSocket-Protocol", PROTOCOL)
                .build();
        AtomicLong received = new AtomicLong();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch opened = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        WebSocket webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                received.addAndGet(bytes.size());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.addAndGet(text.length());
                try {
                    Measurement measurement = gson.fromJson(text, Measurement.class);
                    if (download) {
                        onMeasurementDownloadProgress(measurement);
                    } else {
                        onMeasurementUploadProgress(measurement);
                    }
                } catch (JsonParseException ignored) {
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                opened.countDown();
                closed.countDown();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                failure.set(t);
                opened.countDown();
                closed.countDown();
            }
        });

        long start = System.nanoTime();
        long sent = 0;
        ClientResponse last = new ClientResponse(0, 0, name);
        Random random = new Random();
        byte[] frame = new byte[UPLOAD_FRAME];
        try {
            if (!opened.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS)) {
                throw new IOException("ndt7 server did not answer");
            }
            long nextReport = 0;
            while (failure.get() == null) {
                long elapsedMs = (System.nanoTime() - start) / 1_000_000;
                if (download) {
                    if (closed.await(REPORT_INTERVAL_MS / 5, TimeUnit.MILLISECONDS) || elapsedMs > MAX_WAIT_MS) break;
                } else {
                    if (elapsedMs >= TEST_DURATION_MS) break;
                    if (webSocket.queueSize() < MAX_QUEUED) {
                        random.nextBytes(frame);
                        if (!webSocket.send(ByteString.of(frame))) break;
                        sent += frame.length;
                    } else {
                        Thread.sleep(5);
                    }
                }
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                if (elapsedMs >= nextReport) {
                    nextReport = elapsedMs + REPORT_INTERVAL_MS;
                    last = progress(start, download ? received.get() : sent - webSocket.queueSize(), name);
                    if (download) onDownloadProgress(last); else onUploadProgress(last);
                }
            }
            if (!download) {
                webSocket.close(1000, null);
                closed.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS);
            }
            if (failure.get() != null) throw failure.get();
            last = progress(start, download ? received.get() : sent - webSocket.queueSize(), name);
            onFinished(last, null, phase);
            return true;
        } catch (Throwable e) {
            webSocket.cancel();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            onFinished(null, e, phase);
            return false;
        }
    }

    private static ClientResponse progress(long startNanos, long bytes, String name) {
        return new ClientResponse((System.nanoTime() - startNanos) / 1000, bytes, name);
    }

    public void onDownloadProgress(ClientResponse clientResponse) {
    }

    public void onUploadProgress(ClientResponse clientResponse) {
    }

    public void onMeasurementDownloadProgress(Measurement measurement) {
    }

    public void onMeasurementUploadProgress(Measurement measurement) {
    }

    public void onFinished(ClientResponse clientResponse, Throwable error, TestType testType) {
    }

    public void onServerLocation(Location location) {
    }

    public void onTestStarted() {
    }
}
