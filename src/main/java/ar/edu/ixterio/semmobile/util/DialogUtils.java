package ar.edu.ixterio.semmobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;

/**
 * The app's message dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows a message with an Aceptar button at once; the dialog is returned for callers that
     * keep it.
     */
    public static Dialog crearDialogo(String titulo, String mensaje, Activity activity) {
        Dialog dialog = crearDialogo(titulo, mensaje, activity, true);
        dialog.show();
        return dialog;
    }

    public static Dialog crearDialogo(String titulo, String mensaje, Activity activity, boolean cancelable) {
        return crearDialogo(titulo, mensaje, activity, cancelable, false);
    }

    /**
     * A message with an Aceptar button, marked as an error when isError.
     */
    public static Dialog crearDialogo(String titulo, String mensaje, Activity activity, boolean cancelable, Boolean isError) {
        return new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setIcon(isError ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.aceptar, null)
                .create();
    }

    /**
     * Offers the update at url. A required update (cancelable false) cannot be put off: the app
     * closes when the store is opened. An optional one put off is not offered again until a
     * required one comes.
     */
    public static Dialog createDialogUpdateVersionRequired(Activity activity, String titulo, String url, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.actualizar, (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    if (!cancelable)
                        activity.finish();
                });
        if (cancelable)
            builder.setNegativeButton(R.string.mas_tarde, (dialog, which) -> new SharedPreference(activity).mostrarDialogoNuevaVersion(false));
        return builder.create();
    }
}
