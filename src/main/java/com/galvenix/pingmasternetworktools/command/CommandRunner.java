/*
 * Runs a shell command as a child process and returns its collected output. Each runner joins its
 * parameters into one space-separated string and gets a random UUID key. The static runners map
 * links that key to the ProcessTask doing the work, so stopKey and cancel can kill the process
 * from another thread. execute goes through runWithListener, which kills every registered process
 * first; runCommand then blocks until the task finishes, and the listener gets onResult or
 * onError.
 */
package com.galvenix.pingmasternetworktools.command;

import android.os.RemoteException;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class CommandRunner {

    private int timeoutMs = 90 * 1000;
    private String key = null;
    private String args = null;
    private String output = null;

    private CommandRunner.ResultListener listener = null;

    private boolean cancelled = false;

    public CommandRunner(String... params) {
        this(90 * 1000, params);
    }

    public CommandRunner(int timeoutMs, String... params) {
        Objects.requireNonNull(params, "params is not null.");

        StringBuilder sb = new StringBuilder();
        // Every parameter is followed by a space, so ("ping", "-c", "1") becomes "ping -c 1 ";
        // ProcessTask.start splits on single spaces, and String.split drops the trailing empty
        // piece. A parameter that holds a space, such as "-W 2", turns into two arguments.
        for (String param : params) {
            sb.append(param).append(" ");
        }
        this.args = sb.toString();
        this.key = UUID.randomUUID().toString();
        this.timeoutMs = timeoutMs;
    }

    /**
     * Running processes, keyed by the id of the runner that started them.
     */
    private static final Map<String, ProcessTask> runners = Collections.synchronizedMap(new HashMap<String, ProcessTask>());


    public static void cancel(CommandRunner runner) {
        runner.cancelled = true;
        stopKey(runner.key);
    }

    public static void stopKey(String key) {
        // The lookup runs without the lock, and the kill happens after the lock is released; a key
        // that was never registered, or is already removed, does nothing.
        ProcessTask process = runners.get(key);
        if (process != null) {
            synchronized (runners) {
                try {
                    runners.remove(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            process.killProcess();
        }
    }

    private static void stopAll() {
        synchronized (runners) {
            for (ProcessTask process : runners.values()) {
                process.killProcess();
            }
            runners.clear();
        }
    }

    public static String execute(CommandRunner runner) throws Exception {
        try {
            return runWithListener(runner);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Starts the command for the given key unless one is already running, waits for its output
     * and then forgets the key.
     */
    public static String runCommand(String key, int timeoutMs, String args) throws RemoteException {
        // The unlocked get reuses a running task cheaply; the second get under the lock stops two
        // threads from starting the same key twice.
        ProcessTask process = runners.get(key);
        if (process == null) {
            synchronized (runners) {
                process = runners.get(key);
                if (process == null) {
                    // start returns null when the process cannot be launched; nothing is then
                    // stored and the result is null.
                    process = ProcessTask.start(timeoutMs, args);
                    if (process != null) {
                        runners.put(key, process);
                    }
                }
            }
        }

        String result = null;
        if (process != null) {
            result = process.awaitOutput();
        }

        // The key is removed whether or not a task ran, so a later call with the same key starts a
        // fresh process.
        synchronized (runners) {
            try {
                runners.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static String runWithListener(CommandRunner runner) {
        // Kills and unregisters every process started by any runner, not just this one.
        stopAll();

        if (runner.cancelled) {
            return runner.output;
        }
        if (runner.listener != null) {
            runner.listener.onStart();
        }
        boolean ok = false;
        try {
            runner.output = runCommand(runner.key, runner.timeoutMs, runner.args);
            if (runner.listener != null) {
                runner.listener.onResult(runner.output);
            }
            ok = true;
        } catch (Exception e) {
        }
        // A failure reports onError with null rather than the caught exception, and runner.output
        // stays null.
        if (!ok) {
            if (runner.listener != null)
                runner.listener.onError(null);
        }

        // runCommand has already removed this runner's key, so the count stays above zero only
        // when other runners registered processes in the meantime.
        if (activeCount() <= 0) {
            cleanup();
        }

        return runner.output;
    }

    private static void cleanup() {
        stopAll();

    }

    public static int activeCount() {
        synchronized (runners) {
            return runners.size();
        }
    }

    public interface ResultListener {
        void onError(Exception e);

        void onStart();

        void onResult(String output);
    }
}
