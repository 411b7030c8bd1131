/*
 * Runs an ndt7 download-and-upload speed test on a background daemon thread and reports its
 * progress to one SpeedTestListener. NdtTestTask receives the test's callbacks on that thread and
 * turns progress into SpeedMeasure objects. It posts listener calls through handler, so they run
 * on the thread that created the SpeedTester. Flags shared between the threads track the run:
 * running ends when the upload finishes or a response is missing, uploadDone guards the final
 * report, and downloadProgressSent limits the server-name report to once.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.os.Handler;

import com.galvenix.pingmasternetworktools.models.SpeedMeasure;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureServer;

import okhttp3.OkHttpClient;

import net.measurementlab.ndt7.android.NDTTest;
import net.measurementlab.ndt7.android.models.ClientResponse;
import net.measurementlab.ndt7.android.models.Location;
import net.measurementlab.ndt7.android.models.Measurement;
import net.measurementlab.ndt7.android.utils.DataConverter;

public class SpeedTester {
    /**
     * A Handler made with no arguments binds to the creating thread's Looper, so a SpeedTester
     * must be constructed on a thread that has one.
     */
    private final android.os.Handler handler = new Handler();
    private Thread thread;
    private boolean running;
    private SpeedTestListener listener;
    /**
     * Written on the test thread by both download and upload progress and read on the handler
     * thread by notifyUploadFinished.
     */
    private Measurement lastMeasurement;
    private boolean uploadDone = false;
    /**
     * Not reset by start, so the server name is reported only once per SpeedTester instance, even
     * across repeated runs.
     */
    private boolean downloadProgressSent = false;

    boolean isRunning() {
        return thread != null && running;
    }

    void start(Context context, SpeedTestListener listener) {
        this.listener = listener;
        NdtTestTask ndtTask = new NdtTestTask( null);
        running = true;
        uploadDone = false;
        thread = new Thread(() -> ndtTask.startTest(NDTTest.TestType.DOWNLOAD_AND_UPLOAD));
        // As a daemon, the test thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        // Interrupts only a started, running test, but always clears running.
        if (thread != null && running) {
            thread.interrupt();
            thread = null;
        }
        running = false;
    }

    class NdtTestTask extends NDTTest {

        public NdtTestTask(OkHttpClient client) {
            super(client);
        }

        private void notifySpeed(SpeedMeasure speed) {
            if (listener != null) {
                listener.onSpeedUpdate(speed);
            }
        }

        private void notifyUploadFinished() {
            // Only the first call reports; clearing running afterwards makes isRunning return
            // false.
            if (!uploadDone) {
                uploadDone = true;
                if (listener != null) {
                    listener.onUploadFinished();
                    // lastMeasurement is still null if no measurement progress arrived before the
                    // upload finished.
                    listener.onMeasurementFinal(lastMeasurement);
                }
                running = false;
            }
        }

        private void notifyDownloadFinished() {
            if (listener != null) {
                listener.onDownloadFinished();
            }
        }

        private void notifyError() {
            // The error is reported only while running is still set when the posted call runs;
            // reporting it ends the run.
            if (listener != null && running) {
                listener.onError();
            }
            running = false;
        }

        private void notifyServer(Measurement lastMeasurement) {
            if (listener != null) {
                listener.onServerName(lastMeasurement.getConnectionInfo().getServer());
            }
        }

        private void notifyLocation(Location location) {
            if (listener != null) {
                SpeedMeasureServer server = new SpeedMeasureServer();
                server.setCity(location.getCity());
                server.setCountry(location.getCountry());
                listener.onServerSelected(server);
            }
        }

        private void notifyUploadSpeed(SpeedMeasure measure) {
            if (listener != null) {
                listener.onSpeedUpdate(measure);
            }
        }

        @Override
        public void onDownloadProgress(ClientResponse clientResponse) {
            super.onDownloadProgress(clientResponse);
            double speed = DataConverter.convertToMbps(clientResponse);
            SpeedMeasure measure = new SpeedMeasure();
            measure.setDirection(SpeedMeasure.DOWNLOAD);
            // Scales the converter's value by 1024 before storing it as kbps, e.g. 2.5 becomes
            // 2560.
            measure.setSpeedKbps(speed * 1024);
            handler.post(() -> notifySpeed(measure));
        }

        @Override
        public void onFinished(final ClientResponse clientResponse, Throwable error, NDTTest.TestType typeTest) {
            super.onFinished(clientResponse, error, typeTest);
            // A null response counts as failure whatever the test type.
            if (clientResponse != null) {
                if (typeTest == NDTTest.TestType.UPLOAD)
                    handler.post(() -> notifyUploadFinished());
                else if (typeTest == NDTTest.TestType.DOWNLOAD)
                    handler.post(() -> notifyDownloadFinished());
            } else {
                handler.post(() -> notifyError());
            }
        }

        @Override
        public void onMeasurementDownloadProgress(Measurement measurement) {
            super.onMeasurementDownloadProgress(measurement);
            lastMeasurement = measurement;
            // Only the first download measurement triggers the server-name report.
            if (!downloadProgressSent) {
                downloadProgressSent = true;
                handler.post(() -> notifyServer(measurement));
            }
        }

        @Override
        public void onMeasurementUploadProgress(Measurement measurement) {
            super.onMeasurementUploadProgress(measurement);
            lastMeasurement = measurement;
        }

        @Override
        public void onServerLocation(Location location) {
            // Unlike the other overrides, this one does not call super.
            handler.post(() -> notifyLocation(location));
        }

        @Override
        public void onTestStarted() {
            // Posted through handler like the other notifications.
            handler.post(() -> {
                if (listener != null) {
                    listener.onTestStarted();
                }
            });
        }

        @Override
        public void onUploadProgress(ClientResponse clientResponse) {
            super.onUploadProgress(clientResponse);
            double speed = DataConverter.convertToMbps(clientResponse);
            SpeedMeasure measure = new SpeedMeasure();
            measure.setDirection(SpeedMeasure.UPLOAD);
            measure.setSpeedKbps(speed * 1024);
            handler.post(() -> notifyUploadSpeed(measure));
        }
    }

    public interface SpeedTestListener {
        void onServerSelected(SpeedMeasureServer server);

        void onError();

        void onUploadFinished();

        void onDownloadFinished();

        void onSpeedUpdate(SpeedMeasure speed);

        void onServerName(String serverName);

        void onMeasurementFinal(Measurement measurement);

        void onTestStarted();
    }
}
