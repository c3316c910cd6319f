/*
 * Checks the tariffs screen against the test server. One test reaches it from the login screen and
 * compares each zone's whole list as text lines. The other opens it while the server is stopped,
 * then brings the server back and retries. filas flattens the adapter's rows into one string per
 * detail, so every assertion covers everything the list shows.
 */
package ar.edu.ixterio.semmobile.activity;

import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.abrir;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semserver.SemServer;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TarifasActivityTest extends ServidorSem {

    /**
     * Runs the GET_PARAMETROS task with id "1" and the running server's address, so
     * TarifasActivity can later be opened with a null intent instead of through the login screen.
     */
    private void guardarMunicipio() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "1");
        map.put("urlsem", urlSem());
        TareaHost.correr(Task.GET_PARAMETROS, map);
    }

    /** The lines of each tariff row the list shows: day and hours, then one per step. */
    private static List<String> filas(TarifasActivity tarifas) {
        ListFragment lista = (ListFragment) tarifas.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView listView = lista.getListView();
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getListAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row. Each row's children are
            // detail groups whose first two TextViews are joined with a space, so a row with a
            // heading and two steps yields three strings.
            ViewGroup fila = (ViewGroup) lista.getListAdapter().getView(i, null, listView);
            for (int j = 0; j < fila.getChildCount(); j++) {
                ViewGroup detalle = (ViewGroup) fila.getChildAt(j);
                filas.add(((TextView) detalle.getChildAt(0)).getText() + " " + ((TextView) detalle.getChildAt(1)).getText());
            }
        }
        return filas;
    }

    @Test
    public void eachZoneShowsItsTariffs() {
        LoginActivity login = LoginActivityTest.abrirLogin();
        login.findViewById(R.id.tarifas_button).performClick();
        TarifasActivity tarifas = abrir(TarifasActivity.class, LoginActivityTest.siguiente(login));
        Spinner zonas = tarifas.findViewById(R.id.zonaSpinner);
        assertEquals(2, zonas.getCount());
        assertEquals(View.VISIBLE, tarifas.findViewById(R.id.content_frame).getVisibility());
        // The default zone has a weekday row with two steps and a Saturday row with one, five
        // strings in all.
        assertEquals(List.of("Lunes a viernes (08:00 - 20:00)", "Escalón 60 Minutos. - $100", "Escalón 30 Minutos. - $60",
                "Sábado (08:00 - 13:00)", "Escalón 60 Minutos. - $80"), filas(tarifas));

        zonas.setSelection(1);
        // Changing the zone reloads the list, so the check waits for the second zone's two
        // strings: one row and its single step.
        esperar(() -> filas(tarifas).size() == 2);
        assertEquals("Microcentro", zonas.getSelectedItem().toString());
        assertEquals(List.of("Lunes a viernes (07:00 - 19:00)", "Escalón 60 Minutos. - $70"), filas(tarifas));
    }

    @Test
    public void aRetryAfterTheZonesFailedToLoadLoadsThem() throws Exception {
        guardarMunicipio();
        // The port is kept so the server can come back at the address guardarMunicipio stored.
        // Stopping the server makes the zone load fail and shows the connection error layout.
        int port = server.port();
        server.stop();
        TarifasActivity tarifas = abrir(TarifasActivity.class, null);
        assertEquals(View.VISIBLE, tarifas.findViewById(R.id.error_conexion_layout).getVisibility());

        server = SemServer.start(port);
        // Called directly, as the retry handler, with no view. Five strings and two zones mean
        // both the zones and the default zone's tariffs loaded.
        tarifas.reintentar(null);
        esperar(() -> filas(tarifas).size() == 5);
        assertEquals(2, ((Spinner) tarifas.findViewById(R.id.zonaSpinner)).getCount());
    }
}
