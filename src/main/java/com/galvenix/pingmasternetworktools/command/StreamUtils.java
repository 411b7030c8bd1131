/*
 * Stream helpers for the command runners: closeQuietly closes a stream or reader and ignores a null
 * argument or an IOException, so cleanup code can close every stream in turn.
 */
package com.galvenix.pingmasternetworktools.command;

import java.io.Closeable;
import java.io.IOException;

final class StreamUtils {

    private StreamUtils() {
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
