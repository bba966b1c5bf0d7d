package app.archive;

import java.io.Closeable;
import java.io.IOException;

final class IoUtils {
    /**
     * Static helpers only; this keeps the class from being instantiated.
     */
    private IoUtils() {
    }

    // Closes c; a null c and a failing close are ignored.
    static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
