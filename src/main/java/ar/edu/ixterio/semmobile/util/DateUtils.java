/*
 * Formats a date with a caller's pattern in the device's default locale.
 */
package ar.edu.ixterio.semmobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static String format(Date fecha, String patron) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(patron, Locale.getDefault()).format(fecha);
    }
}
