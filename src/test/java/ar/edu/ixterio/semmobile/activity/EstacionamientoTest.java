/*
 * Exercises the parking hub MainActivity after a login. It covers listing running parkings,
 * managing plates, starting and ending parkings with the charge they make, and picking a place
 * from the sensor map. Tests change the test server's state directly (parkings, infractions,
 * balance, plates, start times) and then open or reopen the hub to see the result. estacionar
 * starts parkings the way another device would, through TareaHost and without the screen. Most
 * waits go through the fragment tagged task_fragment, and the map tests read markers from the
 * GoogleMap handed back by getMapAsync.
 */
package ar.edu.ixterio.semmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The parking jobs of MainActivity, from the screen the user sees after logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class EstacionamientoTest extends ServidorSem {

    /**
     * Finds the SEMFragmentTask under the given tag and waits until it no longer reports running.
     * The fragment must already be attached, because the lookup happens before the wait.
     */
    static void esperarTareas(AppCompatActivity activity, String tag) {
        SEMFragmentTask tareas = (SEMFragmentTask) activity.getSupportFragmentManager().findFragmentByTag(tag);
        esperar(() -> !tareas.isRunning());
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view, then waits for the hub's task fragment so the click's request has ended
     * before the test reads the screen.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        esperarTareas((AppCompatActivity) activity, "task_fragment");
    }

    /** Opens the hub as the login leaves it and waits for its state, plates and zones. */
    protected MainActivity abrir() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarTareas(main, "task_fragment");
        return main;
    }

    /** Starts a parking of the logged user, as another device of the same account would. */
    private void estacionar(String matricula) {
        Map<String, Object> params = new HashMap<>();
        // The user is taken from the app's shared preferences, the same store the screens use.
        params.put("usuario", new SharedPreference(RuntimeEnvironment.getApplication()).getUsuario());
        params.put("urlSem", urlSem());
        params.put("matricula", matricula);
        // Zone id 1 is used for every parking started here, and the hub later shows it as Centro.
        params.put("idZona", 1L);
        // The start task returns its result directly and must report error code 3; otherwise the
        // test stops here.
        assertEquals(3, (int) TareaHost.correr(Task.INICIAR_ESTACIONAMIENTO, params).getErrorCode());
    }

    /** Moves the start of the running parkings back, as if that much time had passed (a minute begun is charged). */
    private void pasanMinutos(int minutos) {
        for (JsonElement e : server.estado().lista("estacionamientos")) {
            JsonObject activo = e.getAsJsonObject();
            // minutos * 60000L is computed in long because the long literal widens it. With 59,
            // the start moves back 3,540,000 ms.
            activo.addProperty("inicio", activo.get("inicio").getAsLong() - minutos * 60000L);
        }
    }

    private JsonObject usuario() {
        // Returns the server's JSON object for USUARIO, so properties added to it change what the
        // server answers next, as with saldo 754 below.
        return server.estado().buscarUsuario(USUARIO);
    }

    /** Types the plate in the plate dialog on screen and adds it. */
    private static void agregar(MainActivity main, String patente) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.patente_edit_text)).setText(patente);
        // The positive button adds the plate. Waiting on the task fragment lets the add request
        // finish before the spinner is read.
        aceptar(DialogInterface.BUTTON_POSITIVE);
        esperarTareas(main, "task_fragment");
    }

    private static void aceptar(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        // After the click comes a wait whose condition holds at once, so the caller goes on after
        // a single pass of esperar.
        esperar(() -> true);
    }

    @Test
    public void severalRunningParkingsAreListedAndTheTappedOneIsShownWithItsInfractions() {
        ingresar();
        // Two parkings in zone 1 plus one infraction for the second plate, so only that plate's
        // detail carries an infraction notice.
        estacionar("AB123CD");
        estacionar("AC456BD");
        JsonObject infraccion = new JsonObject();
        infraccion.addProperty("licensePlateNumber", "AC456BD");
        server.estado().lista("infracciones").add(infraccion);

        MainActivity main = abrir();
        ListView lista = main.findViewById(android.R.id.list);
        assertEquals(2, lista.getAdapter().getCount());
        // Row 1 is expected to be the second parking started, AC456BD.
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("Patente: AC456BD", ((TextView) fila.findViewById(R.id.patente_text)).getText().toString());
        assertTrue(((TextView) fila.findViewById(R.id.inicio_text)).getText().toString().startsWith("Inicio: "));

        // Tapping the row opens that parking's detail in the hub. There the multiple-start button
        // is hidden and the infraction count reads 1.
        lista.performItemClick(fila, 1, 1);
        esperar(() -> main.findViewById(R.id.patenteTextView) != null);
        assertEquals("Patente: AC456BD", texto(main, R.id.patenteTextView));
        assertEquals("Zona: Centro", texto(main, R.id.zonaTextView));
        assertEquals("Tiene 1 infracciones", texto(main, R.id.titulo_aviso_infracciones));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_infracciones_pv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.inicio_multiple_button).getVisibility());
    }

    @Test
    public void thePlateDialogAddsAndRemovesPlatesAndTheSpinnerFollows() {
        ingresar();
        MainActivity main = abrir();
        Spinner patentes = main.findViewById(R.id.patenteSpinner);
        assertEquals("AB123CD", patentes.getSelectedItem().toString());

        click(main, R.id.agregarPatenteButton);
        // The lower-case plate is expected back in upper case, added to the spinner and selected.
        agregar(main, "ac456bd");
        assertEquals(2, patentes.getCount());
        assertEquals("AC456BD", patentes.getSelectedItem().toString());

        click(main, R.id.agregarPatenteButton);
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.patentes_list_view);
        // The second dialog shows the plate list. Tapping position 0 (AB123CD) and confirming
        // removes it from the screen and from the server, leaving one plate on both.
        lista.performItemClick(null, 0, 0);
        aceptar(DialogInterface.BUTTON_POSITIVE);
        esperarTareas(main, "task_fragment");
        assertEquals(1, patentes.getCount());
        assertEquals("AC456BD", patentes.getItemAtPosition(0).toString());
        assertEquals(1, usuario().getAsJsonArray("patentes").size());
    }

    @Test
    public void startingParksThePlateInTheZoneAndTheBalanceRunsDownByItsTariff() {
        ingresar();
        MainActivity main = abrir();
        assertEquals("Cuenta Nº 100001", texto(main, R.id.nroCuentaTextView));
        assertEquals("Saldo: $ 500,00", texto(main, R.id.saldoTextView));
        assertEquals("Centro", ((Spinner) main.findViewById(R.id.zonaSpinner)).getSelectedItem().toString());
        main.findViewById(R.id.zonaButton).performClick();
        assertEquals(ZonaEMActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Starting uses the selected plate AB123CD and zone Centro, and turns the hub into that
        // parking's detail.
        click(main, R.id.iniciar_button);
        assertEquals("Patente: AB123CD", texto(main, R.id.patenteTextView));
        assertEquals("Zona: Centro", texto(main, R.id.zonaTextView));

        // Worked example: 59 minutes moved back, plus the seconds the test has run, make 60
        // minutes begun. So 500 becomes 440, and the chronometer base sits at least 59 minutes
        // behind.
        pasanMinutos(59);
        MainActivity luego = abrir();
        assertEquals("Saldo: $ 440,00", texto(luego, R.id.saldoTextView));
        Chronometer tiempo = luego.findViewById(R.id.tiempo);
        assertTrue(SystemClock.elapsedRealtime() - tiempo.getBase() >= 59 * 60000L);

        // the same plate again, from the start form of a second parking
        click(luego, R.id.inicio_multiple_button);
        esperar(() -> luego.findViewById(R.id.iniciar_button) != null);
        // A second start with the same plate is refused by the server, with a dialog naming the
        // plate.
        click(luego, R.id.iniciar_button);
        assertEquals("La patente AB123CD ya está estacionada.", mensaje());
    }

    @Test
    public void theHubShowsTheBalanceTheServiceHoldsWhenTheUserComesBackToIt() {
        ingresar();
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controlador.get();
        esperarTareas(main, "task_fragment");
        // Stopping and restarting the hub while the server's balance changes shows that the hub
        // reloads the balance on coming back, not only on create.
        controlador.pause().stop();
        usuario().addProperty("saldo", 754.0);
        controlador.restart().start().resume();
        esperar(() -> texto(main, R.id.saldoTextView).equals("Saldo: $ 754,00"));
    }

    @Test
    public void endingChargesTheTimeParkedAndAnotherCanStartWhileOneRuns() {
        ingresar();
        estacionar("AB123CD");
        // Worked example: with 29 minutes moved back, the one running parking has charged 30, so
        // 500 shows as 470.
        pasanMinutos(29);
        MainActivity main = abrir();
        assertEquals(View.VISIBLE, main.findViewById(R.id.inicio_multiple_button).getVisibility());
        assertEquals("Saldo: $ 470,00", texto(main, R.id.saldoTextView));

        // From the detail, the multiple-start button brings back the start form. A new plate is
        // added and parked there, giving two rows.
        click(main, R.id.inicio_multiple_button);
        esperar(() -> main.findViewById(R.id.iniciar_button) != null);
        click(main, R.id.agregarPatenteButton);
        agregar(main, "AC456BD");
        click(main, R.id.iniciar_button);
        assertEquals(2, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());

        ListView lista = main.findViewById(android.R.id.list);
        // Row 0 is the first parking. Ending it charges its 30 minutes, and the hub moves to the
        // remaining parking, AC456BD.
        lista.performItemClick(null, 0, 0);
        esperar(() -> main.findViewById(R.id.finalizar_button) != null);
        click(main, R.id.finalizar_button);
        assertTrue(mensaje().endsWith("Importe: $ 30,00"));
        assertEquals("Patente: AC456BD", texto(main, R.id.patenteTextView));
        // 469 is 500, minus the 30 of the ended parking, minus 1 for the minute begun by the
        // second parking.
        assertEquals("Saldo: $ 469,00", texto(main, R.id.saldoTextView));
    }

    @Test
    public void startingWithoutAPlateIsCaughtAndAServerRefusalIsShown() {
        // An empty plates array is set before login, so the spinner starts with no items.
        usuario().add("patentes", new JsonArray());
        ingresar();
        MainActivity main = abrir();
        Spinner patentes = main.findViewById(R.id.patenteSpinner);
        assertEquals(0, patentes.getCount());

        // The missing plate is caught on the device: the dialog shows and no parking reaches the
        // server.
        click(main, R.id.iniciar_button);
        assertEquals(main.getString(R.string.em_sin_patente), mensaje());
        assertEquals(0, server.estado().lista("estacionamientos").size());

        // A touch down and up on the empty spinner opens the plate dialog that agregar then fills.
        patentes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        patentes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        esperarTareas(main, "task_fragment");
        agregar(main, "AB123CD");

        // With a zero balance the server refuses the start and its message is shown, still with no
        // parking stored.
        usuario().addProperty("saldo", 0);
        click(main, R.id.iniciar_button);
        assertEquals("Saldo insuficiente. Cargue crédito para estacionar.", mensaje());
        assertEquals(0, server.estado().lista("estacionamientos").size());
    }

    /** The map a map screen drew on. */
    static GoogleMap mapa(AppCompatActivity activity) {
        // A one-element array is used because the lambda can only write through an effectively
        // final reference. esperar then waits for the callback to fill it.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    /** Lets the app use the location and puts the device near the seeded parking places. */
    static void ubicacion(double latitud, double longitud) {
        // Grants fine location on the application shadow and sets the GPS provider's last-known
        // location, the fix the map screen is expected to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(latitud);
        aqui.setLongitude(longitud);
        aqui.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
    }

    @Test
    public void aFreePlacePickedOnTheMapComesBackToTheStartFormAndIsParkedAt() {
        ingresar();
        ubicacion(-34.9211, -57.9541);
        MainActivity main = abrir();
        click(main, R.id.buscar_lugares_libres_button);
        // The hub starts the map for a result. The request's intent is kept both to build the map
        // screen and to hand its result back later.
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        MapaSensoresActivity sensores = Robolectric.buildActivity(MapaSensoresActivity.class, pedido.intent).setup().get();
        GoogleMap mapa = mapa(sensores);
        esperar(() -> mapa.getMarkers().size() == 3);
        assertEquals("Lugares (3 libres)", texto(sensores, R.id.tituloSensoresEM));
        // By default only free places show: 3 markers, the first with the green icon.
        assertEquals(R.drawable.marker_map_green, mapa.getMarkers().get(0).getIcon().getResourceId());

        ((SwitchCompat) sensores.findViewById(R.id.switch_sensores_libres)).setChecked(false);
        // Turning off the free-only switch shows all 4 places, along with the list of them.
        esperar(() -> mapa.getMarkers().size() == 4);
        RecyclerView lista = sensores.findViewById(R.id.sensoresView);
        assertEquals(View.VISIBLE, lista.getVisibility());
        // The RecyclerView is measured and laid out by hand so that it creates the row view
        // holders findViewHolderForAdapterPosition needs.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 2000);
        lista.findViewHolderForAdapterPosition(1).itemView.performClick();
        aceptar(DialogInterface.BUTTON_POSITIVE);
        // Confirming the pick ends the map screen with result code 102.
        assertEquals(102, shadowOf(sensores).getResultCode());

        // The result is delivered to the hub by hand, with the request intent and the map screen's
        // result code and intent.
        shadowOf(main).receiveResult(pedido.intent, 102, shadowOf(sensores).getResultIntent());
        assertEquals("S-102", texto(main, R.id.sensor_code));
        click(main, R.id.iniciar_button);
        assertEquals("S-102", texto(main, R.id.sensorTextView));
        // Parking at the picked place marks server sensor index 1 as OCCUPIED.
        assertEquals("OCCUPIED", server.estado().lista("sensores").get(1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void aPlaceIsFoundByItsCodeFromTheStartFormAndOnTheMap() {
        ingresar();
        MainActivity main = abrir();
        ((TextView) main.findViewById(R.id.sensorIdInput)).setText(" s-104 ");
        // The code typed with spaces and in lower case is expected to be found as S-104.
        main.findViewById(R.id.buscarsensorButton).performClick();
        esperar(() -> texto(main, R.id.sensor_code).equals("S-104"));
        assertEquals("Calle 8 nº 830", texto(main, R.id.sensor_address));
        assertEquals("Libre", texto(main, R.id.sensor_status));
        ((TextView) main.findViewById(R.id.sensorIdInput)).setText("S-999");
        main.findViewById(R.id.buscarsensorButton).performClick();
        // An unknown code hides the place card.
        esperar(() -> main.findViewById(R.id.sensor_card_view).getVisibility() == View.GONE);

        ubicacion(-34.9211, -57.9541);
        // This map screen is built without the hub's intent, as a plain screen with its search
        // menu.
        MapaSensoresActivity sensores = Robolectric.buildActivity(MapaSensoresActivity.class).setup().get();
        GoogleMap mapa = mapa(sensores);
        esperar(() -> mapa.getMarkers().size() == 3);
        MenuItem buscar = shadowOf(sensores).getOptionsMenu().findItem(R.id.search_menu_buscar_sensor);
        assertTrue(buscar.isVisible());
        ((SearchView) buscar.getActionView()).setQuery("S-999", true);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown code only shows a toast and leaves the 3 markers as they were.
        assertEquals(sensores.getString(R.string.sin_datos_busqueda), ShadowToast.getTextOfLatestToast());
        assertEquals(3, mapa.getMarkers().size());
        ((SearchView) buscar.getActionView()).setQuery("S-103", true);
        // A known code narrows the map to that one place. The title counts 0 free because S-103 is
        // not free.
        esperar(() -> mapa.getMarkers().size() == 1);
        assertEquals("Calle 8 nº 810", mapa.getMarkers().get(0).getTitle());
        assertEquals("Lugares (0 libres)", texto(sensores, R.id.tituloSensoresEM));
    }

    /** The message of the dialog on screen. */
    static String mensaje() {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails first if the latest dialog is not showing, so a dismissed dialog is never read.
        assertTrue(dialogo.isShowing());
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }
}
