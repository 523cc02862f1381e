/*
 * Logs the message and throwable at error level under the tag ErrorReporter.
 */
package lib.util;

import android.util.Log;

/** Reports an error to the log. */
public class ErrorReporter {
    public static void report(String message, Throwable throwable) {
        Log.e("ErrorReporter", message, throwable);
    }
}
