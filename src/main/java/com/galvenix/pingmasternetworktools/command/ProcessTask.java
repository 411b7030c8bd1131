/*
 * Launches a command through a shared ProcessBuilder and collects its merged stdout and stderr as
 * text. The constructor submits the task to a fixed thread pool. There, run polls the process
 * until it exits, reads lines into output, closes the streams, kills the process and sets
 * finished. awaitOutput checks that flag every 500 ms, so callers block until the background run
 * has ended.
 */
package com.galvenix.pingmasternetworktools.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ProcessTask implements Runnable {
    /**
     * One thread per available processor, at least one; tasks beyond that wait in the queue, and
     * their awaitOutput callers wait with them.
     */
    final static ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 0 ? Runtime.getRuntime().availableProcessors() : 1);
    private static final byte[] buffer = new byte[4096];
    private static final ProcessBuilder processBuilder = new ProcessBuilder();
    private final Process process;
    private final StringBuilder output;
    private BufferedReader stdoutReader = null;
    private OutputStream stdin;
    private InputStream stdout;
    private InputStream stderr;
    private volatile boolean finished;
    private final long deadline;

    private ProcessTask(Process process, int timeoutMs) throws IOException {
        this.deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
        this.process = process;
        this.stdin = process.getOutputStream();
        this.stdout = process.getInputStream();
        this.stderr = process.getErrorStream();
        if (this.stdout != null) {
            this.stdoutReader = new BufferedReader(new InputStreamReader(this.stdout), 4096);
        }
        // Without stdout nothing can be read, so the streams are closed and the process is killed
        // before the caller sees the IOException.
        if (this.stdout == null) {
            closeStreams();
            killProcess();
            throw new IOException("The Process.getInputStream() is null.");
        }

        this.output = new StringBuilder();

        executor.execute(this);

    }

    private void closeStreams() {
        StreamUtils.closeQuietly(this.stdin);
        this.stdin = null;
        StreamUtils.closeQuietly(this.stderr);
        this.stderr = null;
        StreamUtils.closeQuietly(this.stdoutReader);
        this.stdoutReader = null;
        StreamUtils.closeQuietly(this.stdout);
        this.stdout = null;
    }

    protected static ProcessTask start(int timeoutMs, String args) {
        ProcessTask process = null;

        // Splitting on single spaces means that two spaces in a row produce an empty argument.
        String[] command = args.split(" ");

        // command() changes the shared builder, so the lock keeps concurrent starts from launching
        // each other's arguments; redirectErrorStream(true) merges stderr into stdout.
        synchronized (processBuilder) {
            try {
                process = new ProcessTask(processBuilder.command(command).redirectErrorStream(true).start(), timeoutMs);
                Thread.sleep(10);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return process;
    }

    private void readOutput() {
        try {
            String oline;
            // readLine blocks until a full line or the end of the stream, so this loop returns
            // only at end of stream or on an error, which is printed and swallowed.
            while ((oline = this.stdoutReader.readLine()) != null) {
                output.append(oline);
                output.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void killProcess() {
        String d = this.process.toString();

        try {
            // the pid is taken from Process.toString(), between "=" and "]"
            this.process.destroy();
            int pid = Integer.parseInt(d.substring(d.indexOf("=") + 1, d.indexOf("]")));
            android.os.Process.killProcess(pid);
        } catch (Exception e) {
        }
    }

    protected String awaitOutput() {
        boolean killed = false;
        while (!finished) {
            if (!killed && System.currentTimeMillis() >= deadline) {
                killProcess();
                killed = true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                killProcess();
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // A process that printed nothing yields null rather than an empty string.
        return output.length() == 0 ? null : output.toString();
    }

    @Override
    public void run() {

        while (true) {
            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // which sends control to the read-and-sleep branch.
                process.exitValue();
                readOutput();
            } catch (IllegalThreadStateException e) {
                // still running
                readOutput();
                try {
                    Thread.sleep(50L);
                    continue;
                } catch (InterruptedException ignore) {
                    continue;
                }
            }
            // Any bytes left on stdout are drained into the shared static buffer and discarded.
            if (this.stdout != null) {
                try {
                    while (stdout.read(buffer) > 0) ;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            closeStreams();

            killProcess();

            finished = true;
            break;
        }
    }


}
