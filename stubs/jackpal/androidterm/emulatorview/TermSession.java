/*
 * Stand-in for jackpal's EmulatorView TermSession (the library is not published): joins a remote
 * shell's streams to an EmulatorView. Once a view attaches, a thread reads the shell's output
 * (termIn, UTF-8) into a transcript of lines: plain text, carriage return, line feed, backspace
 * and tab move a cursor; ANSI escape sequences are removed, and only the erase, cursor-left/right
 * and insert/delete-character ones are applied to the current line. write sends text to termOut on
 * a writer thread. finish closes both streams and tells the FinishCallback; end of output does the
 * same when the session was created with exitOnEOF.
 */
package jackpal.androidterm.emulatorview;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TermSession {

    /**
     * Told when the session has finished.
     */
    public interface FinishCallback {
        void onSessionFinish(TermSession session);
    }

    private static final int MAX_ROWS = 10000;
    private static final char ESC = 27;

    private final boolean exitOnEOF;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private InputStream termIn;
    private OutputStream termOut;
    private FinishCallback finishCallback;
    private Runnable updateCallback;
    private Thread reader;
    private volatile boolean running;
    private boolean finished;

    // Transcript, guarded by this.
    private final List<StringBuilder> rows = new ArrayList<>();
    private int row, col;

    // Escape sequence parser: 0 text, 1 after ESC, 2 CSI, 3 OSC, 4 one char to skip, 5 ESC in OSC.
    private int escState;
    private final StringBuilder escParams = new StringBuilder();

    public TermSession(boolean exitOnEOF) {
        this.exitOnEOF = exitOnEOF;
        rows.add(new StringBuilder());
    }

    public void setTermIn(InputStream termIn) {
        this.termIn = termIn;
    }

    public void setTermOut(OutputStream termOut) {
        this.termOut = termOut;
    }

    public void setFinishCallback(FinishCallback callback) {
        this.finishCallback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Called by EmulatorView when it attaches: starts reading the shell's output, once.
     */
    synchronized void start() {
        if (reader != null || finished || termIn == null) {
            return;
        }
        running = true;
        reader = new Thread(this::readLoop, "TermSession reader");
        reader.start();
    }

    /**
     * Run on the main thread after new output reached the transcript.
     */
    void setUpdateCallback(Runnable callback) {
        this.updateCallback = callback;
    }

    private void readLoop() {
        char[] buffer = new char[4096];
        try {
            Reader in = new InputStreamReader(termIn, StandardCharsets.UTF_8);
            int n;
            while (running && (n = in.read(buffer)) != -1) {
                synchronized (this) {
                    for (int i = 0; i < n; i++) {
                        process(buffer[i]);
                    }
                }
                mainHandler.post(() -> {
                    Runnable callback = updateCallback;
                    if (callback != null) {
                        callback.run();
                    }
                });
            }
        } catch (IOException ignored) {
            // The stream was closed or broke; treated as end of output.
        }
        if (running && exitOnEOF) {
            mainHandler.post(this::finish);
        }
    }

    private void process(char c) {
        switch (escState) {
            case 0:
                processText(c);
                break;
            case 1:
                if (c == '[') {
                    escParams.setLength(0);
                    escState = 2;
                } else if (c == ']') {
                    escState = 3;
                } else if (c == '(' || c == ')' || c == '*' || c == '+' || c == '#' || c == '%') {
                    escState = 4;
                } else {
                    escState = 0;
                }
                break;
            case 2:
                if (c >= 0x40 && c <= 0x7e) {
                    applyCsi(c);
                    escState = 0;
                } else {
                    escParams.append(c);
                }
                break;
            case 3:
                if (c == 7) {
                    escState = 0;
                } else if (c == ESC) {
                    escState = 5;
                }
                break;
            default:
                escState = 0;
                break;
        }
    }

    private void processText(char c) {
        switch (c) {
            case ESC:
                escState = 1;
                break;
            case '\r':
                col = 0;
                break;
            case '\n':
                row++;
                if (row == rows.size()) {
                    rows.add(new StringBuilder());
                }
                if (rows.size() > MAX_ROWS) {
                    rows.remove(0);
                    row--;
                }
                break;
            case '\b':
                if (col > 0) {
                    col--;
                }
                break;
            case '\t':
                col = (col / 8 + 1) * 8;
                break;
            default:
                if (c >= ' ' && c != 127) {
                    StringBuilder line = currentLine();
                    if (col < line.length()) {
                        line.setCharAt(col, c);
                    } else {
                        line.append(c);
                    }
                    col++;
                }
                break;
        }
    }

    /**
     * The current line, padded with spaces up to the cursor.
     */
    private StringBuilder currentLine() {
        StringBuilder line = rows.get(row);
        while (line.length() < col) {
            line.append(' ');
        }
        return line;
    }

    private void applyCsi(char command) {
        String params = escParams.toString();
        int n;
        try {
            n = params.isEmpty() ? 0 : Integer.parseInt(params);
        } catch (NumberFormatException e) {
            // Private or multi-parameter sequences are only removed.
            return;
        }
        StringBuilder line = rows.get(row);
        switch (command) {
            case 'K': // erase in line: 0 to the end, 1 to the start, 2 all
                if (n == 0) {
                    if (col < line.length()) {
                        line.setLength(col);
                    }
                } else if (n == 1) {
                    for (int i = 0; i <= col && i < line.length(); i++) {
                        line.setCharAt(i, ' ');
                    }
                } else if (n == 2) {
                    line.setLength(0);
                }
                break;
            case 'C': // cursor right
                col += Math.max(1, n);
                break;
            case 'D': // cursor left
                col = Math.max(0, col - Math.max(1, n));
                break;
            case 'G': // cursor to column
                col = Math.max(0, n - 1);
                break;
            case 'P': // delete characters
                if (col < line.length()) {
                    line.delete(col, Math.min(line.length(), col + Math.max(1, n)));
                }
                break;
            case '@': // insert blanks
                if (col < line.length()) {
                    for (int i = 0; i < Math.max(1, n); i++) {
                        line.insert(col, ' ');
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The whole transcript, lines joined with '\n'.
     */
    public synchronized String getTranscriptText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(rows.get(i));
        }
        return text.toString();
    }

    /**
     * The last count lines of the transcript.
     */
    synchronized String[] getLastRows(int count) {
        int from = Math.max(0, rows.size() - count);
        String[] result = new String[rows.size() - from];
        for (int i = from; i < rows.size(); i++) {
            result[i - from] = rows.get(i).toString();
        }
        return result;
    }

    synchronized int getRowCount() {
        return rows.size();
    }

    /**
     * Cursor line counted back from the last line (0 = last line).
     */
    synchronized int getCursorRowFromEnd() {
        return rows.size() - 1 - row;
    }

    synchronized int getCursorColumn() {
        return col;
    }

    /**
     * Sends the text, UTF-8 encoded, to the shell.
     */
    public void write(String data) {
        if (finished || termOut == null) {
            return;
        }
        final byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        final OutputStream out = termOut;
        writer.execute(() -> {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException ignored) {
                // The connection is gone; the reader side ends the session.
            }
        });
    }

    /**
     * Stops the session: closes the streams (on the writer thread, after pending writes) and
     * tells the finish callback.
     */
    public void finish() {
        if (finished) {
            return;
        }
        running = false;
        finished = true;
        final InputStream in = termIn;
        final OutputStream out = termOut;
        writer.execute(() -> {
            closeQuietly(in);
            closeQuietly(out);
        });
        writer.shutdown();
        if (finishCallback != null) {
            finishCallback.onSessionFinish(this);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing more to do with a stream that will not close.
        }
    }
}
