/*
 * Drives the scheduled-parking screens end to end against the test server. The setup logs in,
 * seeds one zone both on the server and in local preferences, and reaches AlarmasActivity through
 * the main menu. programar walks the add button into AlarmaConfigActivity and saves a form. The
 * tests then check the list, the detail screen, deletion, the refusal of a schedule with no day,
 * and the retry after a failed delete. Each screen is built by Robolectric from the intent the
 * previous one started, so the order of clicks and builds in each test matters.
 */
package ar.edu.ixterio.semmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmasActivityTest extends ServidorSem {

    /**
     * One zone as JSON. The same text goes into the server's zone list and, wrapped in brackets as
     * a one-element array, into the app's local zones, so server and device agree on zone 5.
     */
    private static final String ZONA = "{\"id\": 5, \"name\": \"Centro\"}";

    private ActivityController<AlarmasActivity> controller;
    private AlarmasActivity activity;

    @Before
    public void abrir() {
        ingresar();
        server.estado().lista("zonas").add(JsonParser.parseString(ZONA));
        // The local copy is parsed with the app's own Gson setup; the anonymous TypeToken keeps
        // the List<Zona> generic type for parsing.
        new SharedPreference(RuntimeEnvironment.getApplication()).setZonas(JsonUtils.gson().fromJson("[" + ZONA + "]", new TypeToken<List<Zona>>() {}.getType()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_alarmas);
        controller = Robolectric.buildActivity(AlarmasActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        // The tests read the list right after setup, so setup waits until the content frame is
        // shown.
        esperar(() -> activity.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
    }

    /** Fills the new scheduled parking's form, opened from the list's add button, and saves it. */
    private AlarmaConfigActivity programar(String patente, int... dias) {
        activity.findViewById(R.id.agregarAlarmaButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The form runs as its own activity, built from the add button's intent. The list screen
        // must still be brought back up to see the result, as the tests do with pause and resume.
        AlarmaConfigActivity config = Robolectric.buildActivity(AlarmaConfigActivity.class, intent).setup().get();
        ((TextView) config.findViewById(R.id.matricula_edit_text)).setText(patente);
        // Days are checkbox ids such as R.id.dia_1. Passing none leaves every day unchecked, which
        // is the case the form must refuse.
        for (int dia : dias)
            ((CheckBox) config.findViewById(dia)).setChecked(true);
        ((TimePicker) config.findViewById(R.id.hora_inicio)).setHour(8);
        ((TimePicker) config.findViewById(R.id.hora_inicio)).setMinute(0);
        ((TimePicker) config.findViewById(R.id.hora_fin)).setHour(12);
        ((TimePicker) config.findViewById(R.id.hora_fin)).setMinute(30);
        // Times are fixed at 08:00 to 12:30, which the list later shows as "08:00 - 12:30".
        config.findViewById(R.id.guardar_button).performClick();
        return config;
    }

    @Test
    public void aScheduledParkingIsCreatedShownAndDeleted() {
        ListView lista = activity.findViewById(R.id.alarmas_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_alarma_layout).getVisibility());

        AlarmaConfigActivity config = programar("ab123cd", R.id.dia_1, R.id.dia_3);
        esperar(config::isFinishing);
        assertEquals("Estacionamiento programado.", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list screen makes it load again, so the schedule saved in the
        // other activity appears.
        controller.pause().resume();
        esperar(() -> lista.getAdapter().getCount() == 1);
        View fila = lista.getAdapter().getView(0, null, lista);
        // The plate typed as ab123cd is expected in upper case, and days 1 and 3 as Lun, Mié.
        assertEquals("AB123CD", ((TextView) fila.findViewById(R.id.matricula)).getText().toString());
        assertEquals("08:00 - 12:30", ((TextView) fila.findViewById(R.id.horas)).getText().toString());
        assertEquals("Lun, Mié", ((TextView) fila.findViewById(R.id.dias)).getText().toString());

        fila.performClick();
        AlarmaDetalleActivity detalle = Robolectric.buildActivity(AlarmaDetalleActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Centro", ((TextView) detalle.findViewById(R.id.zona)).getText().toString());
        assertEquals("Activada", ((TextView) detalle.findViewById(R.id.estado)).getText().toString());

        // Deleting asks for confirmation, and only the positive button of the latest alert sends
        // the delete.
        fila.findViewById(R.id.button_delete_alarma).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getCount() == 0);
        assertEquals("Estacionamiento programado eliminado.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_alarma_layout).getVisibility());
    }

    @Test
    public void aScheduledParkingWithoutDaysIsRefusedOnTheForm() {
        AlarmaConfigActivity config = programar("AB123CD");
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Elija al menos un día.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, config.findViewById(R.id.form).getVisibility());
    }

    @Test
    public void retryingAFailedDeleteReloadsTheList() {
        programar("AB123CD", R.id.dia_5);
        controller.pause().resume();
        ListView lista = activity.findViewById(R.id.alarmas_list);
        esperar(() -> lista.getAdapter().getCount() == 1);
        // With the server stopped the delete fails, and the screen is expected to swap to its
        // connection-error layout.
        server.stop();
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.button_delete_alarma).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> activity.findViewById(R.id.error_conexion_layout).getVisibility() == View.VISIBLE);

        // Retrying shows the progress bar at once. With the server still down, the screen falls
        // back to the error layout.
        activity.reintentar(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        esperar(() -> activity.findViewById(R.id.error_conexion_layout).getVisibility() == View.VISIBLE);
    }
}
