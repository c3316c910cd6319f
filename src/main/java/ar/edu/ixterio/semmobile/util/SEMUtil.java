/*
 * Static helpers for screens: ending a session, reading the app version, formatting and parsing
 * amounts in es-AR, and mapping sensor statuses to labels, colours and counts. convertirMonto and
 * stringMonto both parse through stringToDouble, which accepts a comma or a dot as the decimal
 * separator.
 */
package ar.edu.ixterio.semmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Html;
import android.text.Spanned;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.E_TipoContribuyente;
import ar.edu.ixterio.semmobile.model.Sensor;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: the session, amounts, dates and sensor states.
 */
public final class SEMUtil {

    /**
     * In es-AR a dot groups thousands and a comma marks decimals; doubleToString, stringMonto and
     * dateToString all use it.
     */
    private static final Locale LOCALE = new Locale("es", "AR");

    private SEMUtil() {
    }

    /**
     * Forgets the session and goes back to the app's start, which shows the message.
     */
    public static void cerrarSesion(Activity activity, String mensaje) {
        SharedPreference preference = new SharedPreference(activity);
        Usuario usuario = preference.getUsuario();
        // Only the token is cleared; the user's other stored fields are kept.
        usuario.setToken(null);
        preference.setUsuario(usuario);
        // NEW_TASK with CLEAR_TASK replaces the whole back stack with the start screen, which gets
        // the message in the mensajeError extra.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("mensajeError", mensaje);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped in an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The amount with two decimals after the currency symbol, e.g. "$ 1.250,50".
     */
    public static String doubleToString(Double monto, String simbolo) {
        // For example, 1234567.891 with "$" gives "$ 1.234.567,89", rounded to two places.
        return String.format(LOCALE, "%s %,.2f", simbolo, monto);
    }

    public static String doubleToStringSinDecimales(Double monto) {
        // For example, 150.5 gives "151", because Math.round rounds halves up.
        return String.valueOf(montoSinDecimales(monto));
    }

    public static Long montoSinDecimales(Double monto) {
        // Unboxing a null monto throws NullPointerException; values beyond long's range clamp to
        // Long.MIN_VALUE or Long.MAX_VALUE.
        return Math.round(monto);
    }

    /**
     * An amount as the SEM service writes it ("150.5" or "150,5").
     */
    public static Double convertirMonto(String monto) {
        return stringToDouble(monto);
    }

    public static Double stringToDouble(String monto) {
        // " 150,5 " gives 150.5, but thousands dots stay, so "1.250,50" becomes "1.250.50" and
        // throws NumberFormatException.
        return Double.valueOf(monto.trim().replace(",", "."));
    }

    /**
     * An amount as the SEM service writes it, shown with two decimals and no symbol.
     */
    public static String stringMonto(String monto) {
        // Parses and then reformats: "1250.5" gives "1.250,50".
        return String.format(LOCALE, "%,.2f", stringToDouble(monto));
    }

    public static String dateToString(Date fecha, String patron) {
        // Unlike DateUtils.format, month and day names come out in Spanish whatever the device
        // locale.
        return new SimpleDateFormat(patron, LOCALE).format(fecha);
    }

    public static int cantFreeSensors(List<Sensor> sensores) {
        int libres = 0;
        // Counts only sensors whose isFree is true; an empty list gives 0.
        for (Sensor sensor : sensores)
            if (sensor.isFree())
                libres++;
        return libres;
    }

    public static String translateStatus(String status) {
        // Matching is exact and case-sensitive, so "free" falls to the default; a null status
        // throws NullPointerException.
        switch (status) {
            case "FREE":
                return "Libre";
            case "OCCUPIED":
                return "Ocupado";
            default:
                return "Sin datos";
        }
    }

    public static int statusColor(Context context, String status) {
        // Uses the same cases as translateStatus, so each label gets its matching colour.
        switch (status) {
            case "FREE":
                return ContextCompat.getColor(context, R.color.sensor_libre);
            case "OCCUPIED":
                return ContextCompat.getColor(context, R.color.colorButtonRed);
            default:
                return ContextCompat.getColor(context, R.color.sensor_sin_datos);
        }
    }

    public static Drawable drawCircle(int width, int height, int color) {
        // Width and height set the intrinsic size, so an unequal pair draws an ellipse.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicWidth(width);
        circle.setIntrinsicHeight(height);
        circle.getPaint().setColor(color);
        return circle;
    }

    /**
     * The taxpayer type chosen in a document spinner, whose entries follow E_TipoContribuyente.
     */
    public static E_TipoContribuyente getTipoContribuyente(Spinner spinner) {
        // The spinner's entries must follow the enum's order; no selection (-1) or an extra entry
        // throws ArrayIndexOutOfBoundsException.
        return E_TipoContribuyente.values()[spinner.getSelectedItemPosition()];
    }
}
