/*
 * Robolectric tests for the account screens reached from MainActivity's menu: notifications,
 * e-mail setup, default payment method and the parking reminder. preparar logs in before each
 * test. menu builds a fresh hub, clicks an entry and returns the intent it queued, and each test
 * builds its target activity from that intent. ajustes adds PreferenceActivity's
 * EXTRA_SHOW_FRAGMENT to open one preference fragment directly, and keeps the controller in
 * ajustesAbiertos so a test can close that screen. The reminder test follows one path from the
 * switch through the alarm manager and the receiver to the posted notification.
 */
package ar.edu.ixterio.semmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.mail.ConfigurarMailActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.receiver.AlarmaReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The account screens that MainActivity's menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuCuentaTest extends ServidorSem {

    private Application app;

    @Before
    public void preparar() {
        // Set before each test, and used for preferences, system services and the stored user.
        app = RuntimeEnvironment.getApplication();
        ingresar();
    }

    /** Picks the menu entry on MainActivity and answers the screen it opens. */
    private Intent menu(int item) {
        // Unlike MapasTest's helper, this one clicks as soon as setup returns, without waiting for
        // the hub's tasks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theNotificationsAreListedWithTheirDates() {
        NotificacionesActivity activity = Robolectric.buildActivity(NotificacionesActivity.class, menu(R.id.action_notificaciones)).setup().get();
        // The list frame becomes visible only once the load has finished, so the test waits for
        // that before reading the list.
        esperar(() -> activity.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        ListView lista = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // Builds the first row straight from the adapter with no recycled view, so its fields can
        // be read without a layout pass.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Bienvenido al estacionamiento medido de Villa Ixterio.", ((TextView) fila.findViewById(R.id.detalle_value)).getText().toString());
        assertEquals("01/03/2024 09:30", ((TextView) fila.findViewById(R.id.fecha)).getText().toString());
    }

    @Test
    public void theEmailIsRegisteredAndAWrongOneIsRefused() {
        ConfigurarMailActivity activity = Robolectric.buildActivity(ConfigurarMailActivity.class, menu(R.id.action_configurar_mail)).setup().get();
        TextView mail = activity.findViewById(R.id.mail_text);
        // The field starts filled with the stored account's e-mail.
        assertEquals("vecino@villaixterio.gob.ar", mail.getText().toString());

        mail.setText("vecino.nuevo@correo.com");
        activity.findViewById(R.id.boton_setear_mail).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Su e-mail fue registrado.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A valid address is confirmed in a dialog and also written to the user held in
        // SharedPreference.
        assertEquals("vecino.nuevo@correo.com", new SharedPreference(app).getUsuario().getEmail());

        // Clears the latest dialog so the next wait sees only the new dialog. Otherwise it would
        // pass at once on the old one.
        ShadowDialog.reset();
        mail.setText("vecino.correo.com");
        activity.findViewById(R.id.boton_setear_mail).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        // An address without "@" is refused with its own message.
        assertEquals("El e-mail no es válido.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anAccountWithoutEmailIsSentToSetIt() {
        // Removing the e-mail from the server's record before the hub loads makes the hub send the
        // user to ConfigurarMailActivity. peekNextStartedActivity waits without consuming the
        // intent, so it can be read afterwards.
        server.estado().buscarUsuario(USUARIO).remove("email");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ConfigurarMailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDefaultPaymentMethodIsChosenAmongTheMunicipiosMethods() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, menu(R.id.action_settings)).setup().get();
        // The settings screen lists three headers.
        assertEquals(3, activity.getListAdapter().getCount());
        ListPreference tipoPago = (ListPreference) ajustes(SettingsActivity.TiposPagoPreferenceFragment.class).findPreference(SettingsActivity.KEY_TIPO_DE_PAGO);
        assertEquals(Arrays.asList("todos", "mercadopago", "bancard", "decidir", "macroclick", "epagos", "todopago", "ecopago", "pim", "pagouno"),
                Arrays.asList(tipoPago.getEntryValues()));
    }

    /**
     * Holds the last settings screen that ajustes opened, so a test can pause, stop and destroy
     * it.
     */
    private ActivityController<SettingsActivity> ajustesAbiertos;

    /** Answers the settings screen showing that fragment, opened from MainActivity's menu. */
    private PreferenceFragment ajustes(Class<?> fragment) {
        Intent intent = menu(R.id.action_settings);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ajustesAbiertos = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity activity = ajustesAbiertos.get();
        // Runs the pending transactions so the requested fragment is attached before getFragments
        // is read. The framework manager is used because these are android.preference fragments.
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void theParkingReminderNotifiesWhileAParkingIsActiveUntilTheSwitchIsTurnedOff() {
        // The manifest's provider starts WorkManager; Robolectric creates it when its authority is first asked for.
        app.getContentResolver().acquireContentProviderClient("ar.edu.ixterio.semmobile.androidx-startup");
        // The default shared preferences are where the screens keep the alarm flag checked below.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        PreferenceFragment alarma = ajustes(SettingsActivity.AlarmaPreferenceFragment.class);
        ((SwitchPreference) alarma.findPreference(SettingsActivity.KEY_ALARMA_SWITCH)).setChecked(true);
        ((ListPreference) alarma.findPreference(SettingsActivity.KEY_ALARMA_FREQUENCY)).setValue("15");
        // The first settings screen is destroyed, so the later change goes through a new screen,
        // as the comment further down notes.
        ajustesAbiertos.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EstacionamientoTest.esperarTareas(main, "task_fragment");
        // Starting a parking from the hub schedules a repeating alarm. Its interval of 15 × 60000
        // = 900000 ms shows that the frequency value "15" is read as minutes.
        EstacionamientoTest.click(main, R.id.iniciar_button);
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(15 * 60000L, alarmas.getNextScheduledAlarm().getIntervalMs());
        assertTrue(preferences.getBoolean(SettingsActivity.KEY_ALARMA_ACTIVADA, false));
        // The receiver is called directly, and the notification it posts names the parked plate.
        new AlarmaReceiver().onReceive(app, new Intent(app, AlarmaReceiver.class));
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("La patente AB123CD sigue estacionada.", shadowOf(shadowOf(notificaciones).getAllNotifications().get(0)).getContentText());

        // turned off on the settings opened again; the closed screen no longer listens
        alarma = ajustes(SettingsActivity.AlarmaPreferenceFragment.class);
        ((SwitchPreference) alarma.findPreference(SettingsActivity.KEY_ALARMA_SWITCH)).setChecked(false);
        // Turning the switch off on the reopened screen cancels the alarm and clears the flag.
        assertNull(alarmas.getNextScheduledAlarm());
        assertFalse(preferences.getBoolean(SettingsActivity.KEY_ALARMA_ACTIVADA, true));
    }
}
