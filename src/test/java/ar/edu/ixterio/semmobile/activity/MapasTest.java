/*
 * Robolectric tests that drive the map screens against the server held by ServidorSem: zones,
 * block occupancy, points of sale and sensors. desdeElMenu logs in, lets the hub finish its tasks,
 * clicks a menu entry and builds the screen from the intent that click queued, so a test starts
 * from a loaded screen. Each test reads the screen's GoogleMap through EstacionamientoTest.mapa
 * and checks its polygons, polylines, markers or camera. The simulated device is moved with
 * ubicacion. The last test stops the shared server field and starts a new one on the same port, so
 * its steps must run in that order.
 */
package ar.edu.ixterio.semmobile.activity;

import static ar.edu.ixterio.semmobile.activity.EstacionamientoTest.esperarTareas;
import static ar.edu.ixterio.semmobile.activity.EstacionamientoTest.mapa;
import static ar.edu.ixterio.semmobile.activity.EstacionamientoTest.ubicacion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semserver.SemServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map screens: zones, block occupancy and points of sale, each following the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MapasTest extends ServidorSem {

    /** Opens the hub and picks that entry of its menu; answers the screen it opened. */
    private <T extends AppCompatActivity> T desdeElMenu(int item, Class<T> pantalla, String tag) {
        // Logs in before the hub is built, so both the hub and the screen it opens run with that
        // session.
        ingresar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is read only after the hub's tasks under the "task_fragment" tag have run, so
        // the visibility check sees the loaded state.
        esperarTareas(main, "task_fragment");
        assertTrue(shadowOf(main).getOptionsMenu().findItem(item).isVisible());
        shadowOf(main).clickMenuItem(item);
        // Pops the intent the click queued. The screen is then built from that same intent, so any
        // extras the hub put on it reach the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(pantalla, intent).setup().get();
        // The tag names the fragment whose tasks this screen runs, for example "zona_em_fragment"
        // for the zones screen.
        esperarTareas(activity, tag);
        return activity;
    }

    @Test
    public void theZonesAreDrawnInTheirColoursWithACardEachThatMovesTheCamera() {
        ZonaEMActivity zonas = desdeElMenu(R.id.action_zona_em, ZonaEMActivity.class, "zona_em_fragment");
        GoogleMap mapa = mapa(zonas);
        // Three polygons are drawn, but only two cards are expected below, so the card count does
        // not follow the polygon count.
        assertEquals(3, mapa.getPolygons().size());
        PolygonOptions centro = mapa.getPolygons().get(0);
        // The outline is a closed ring: five points with the last equal to the first, which gives
        // four corners.
        assertEquals(5, centro.getPoints().size());
        assertEquals(centro.getPoints().get(0), centro.getPoints().get(4));
        assertEquals(Color.parseColor("#1E88E5"), centro.getStrokeColor());
        // In #AARRGGBB form the fill is the stroke colour with alpha 0x33, so it is a translucent
        // version of the same colour.
        assertEquals(Color.parseColor("#331E88E5"), centro.getFillColor());
        assertEquals(Color.parseColor("#E53935"), mapa.getPolygons().get(2).getStrokeColor());

        LinearLayout tarjetas = zonas.findViewById(R.id.zonas);
        assertEquals(2, tarjetas.getChildCount());
        View microcentro = tarjetas.getChildAt(1);
        // The card's first child is its TextView. It holds the zone name and its schedule joined
        // by a newline, and is trimmed before comparing.
        assertEquals("Microcentro\nLun a Vie de 8 a 20 hs", ((TextView) ((CardView) microcentro).getChildAt(0)).getText().toString().trim());
        // Clicking the second card must centre the camera on that zone's point at zoom 16. A delta
        // of 0 demands an exact zoom.
        microcentro.performClick();
        assertEquals(new LatLng(-34.9160, -57.9530), mapa.getCameraPosition().target);
        assertEquals(16, mapa.getCameraPosition().zoom, 0);
    }

    @Test
    public void eachBlockIsALineColouredByItsShareOfTakenPlacesRefreshedEveryMinute() {
        OcupacionCuadrasActivity ocupacion = desdeElMenu(R.id.action_ocupacion_cuadras, OcupacionCuadrasActivity.class, "ocupacion_cuadras_fragment");
        GoogleMap mapa = mapa(ocupacion);
        // Before any parking starts, the two blocks get different colours. The second block is
        // identified by its first point.
        assertEquals(2, mapa.getPolylines().size());
        assertEquals(Color.parseColor("#43A047"), mapa.getPolylines().get(0).getColor());
        assertEquals(Color.parseColor("#FDD835"), mapa.getPolylines().get(1).getColor());
        assertEquals(new LatLng(-34.9219, -57.9549), mapa.getPolylines().get(1).getPoints().get(0));

        // Starts a parking on sensor S-104 straight through TareaHost, bypassing the UI, with the
        // stored user and the server URL. The test requires the task to answer error code 3.
        Map<String, Object> params = new HashMap<>();
        params.put("usuario", new SharedPreference(RuntimeEnvironment.getApplication()).getUsuario());
        params.put("urlSem", urlSem());
        params.put("matricula", "AB123CD");
        params.put("externalSensorId", "S-104");
        assertEquals(3, (int) TareaHost.correr(Task.INICIAR_ESTACIONAMIENTO, params).getErrorCode());

        // Advancing the main looper by sixty seconds fires the screen's periodic refresh. Without
        // this, the lines keep the colours from the first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        esperarTareas(ocupacion, "ocupacion_cuadras_fragment");
        // The count stays at two, so the refresh redraws the lines instead of adding to them. The
        // second block now carries the #E53935 colour that the third zone also uses.
        assertEquals(2, mapa.getPolylines().size());
        assertEquals(Color.parseColor("#E53935"), mapa.getPolylines().get(1).getColor());
    }

    @Test
    public void eachPointOfSaleWithCoordinatesIsAMarkerWithTheFixedOrMobileIcon() {
        ingresar();
        // This screen is built directly rather than from the menu, so the hub is never shown.
        PuntosDeVentaActivity puntos = Robolectric.buildActivity(PuntosDeVentaActivity.class).setup().get();
        esperarTareas(puntos, "task_fragment");
        GoogleMap mapa = mapa(puntos);
        // Two markers are expected. The first is checked by a title that joins a name and an
        // address with " - ". Each marker's icon resource id tells the fixed kind from the mobile
        // kind.
        assertEquals(2, mapa.getMarkers().size());
        assertEquals("Kiosco Plaza - Calle 7 y 50", mapa.getMarkers().get(0).getTitle());
        assertEquals(R.drawable.ic_pdv_fijo, mapa.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(R.drawable.ic_pdv_ambulante, mapa.getMarkers().get(1).getIcon().getResourceId());
    }

    @Test
    public void eachMapFollowsTheDeviceOnceTheLocationIsAllowedUntilItIsLeft() {
        ingresar();
        // The controller is kept so this screen can be paused at the end of the test.
        ActivityController<PuntosDeVentaActivity> controlador = Robolectric.buildActivity(PuntosDeVentaActivity.class).setup();
        PuntosDeVentaActivity puntos = controlador.get();
        GoogleMap mapa = mapa(puntos);
        esperarTareas(puntos, "task_fragment");
        // On start the screen asks for fine location, and its my-location layer stays off until an
        // answer arrives.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(puntos).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(mapa.isMyLocationEnabled());

        ubicacion(-34.9300, -57.9600);
        // The grant is delivered by calling the handler directly with request code 101 after the
        // fix is set, so the first centring has a position to use.
        puntos.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The zones and occupancy screens are built fresh and checked in the same loop as the
        // points screen.
        List<ActivityController<? extends AppCompatActivity>> pantallas = new ArrayList<>(Arrays.asList(controlador,
                Robolectric.buildActivity(ZonaEMActivity.class).setup(),
                Robolectric.buildActivity(OcupacionCuadrasActivity.class).setup()));
        for (ActivityController<? extends AppCompatActivity> pantalla : pantallas) {
            GoogleMap suyo = mapa(pantalla.get());
            // Waits until the map has drawn any content, whichever kind the screen uses, before
            // relying on its location layer.
            esperar(() -> !suyo.getMarkers().isEmpty() || !suyo.getPolygons().isEmpty() || !suyo.getPolylines().isEmpty());
            esperar(suyo::isMyLocationEnabled);
            // Pressing the my-location button must bring the camera to the simulated fix at zoom
            // 15.
            suyo.getOnMyLocationButtonClickListener().onMyLocationButtonClick();
            esperar(() -> suyo.getCameraPosition() != null && suyo.getCameraPosition().target.equals(new LatLng(-34.9300, -57.9600)));
            assertEquals(15, suyo.getCameraPosition().zoom, 0);
        }

        // Left while the updates start, a map takes no fix afterwards. The sensors map is far
        // from the places, so no sensor moves its camera.
        ubicacion(-34.9500, -57.9800);
        // The sensors screen is waited on until both its location layer and its tasks are ready,
        // and is then added to the screens checked below.
        ActivityController<MapaSensoresActivity> sensores = Robolectric.buildActivity(MapaSensoresActivity.class).setup();
        esperar(mapa(sensores.get())::isMyLocationEnabled);
        esperarTareas(sensores.get(), "task_fragment");
        pantallas.add(sensores);
        ubicacion(-34.9400, -57.9700);
        for (ActivityController<? extends AppCompatActivity> pantalla : pantallas) {
            GoogleMap suyo = mapa(pantalla.get());
            suyo.getOnMyLocationButtonClickListener().onMyLocationButtonClick();
            // runOneTask lets only the first posted task run. The location request is therefore
            // underway but not yet delivered when the screen is paused.
            shadowOf(Looper.getMainLooper()).runOneTask();
            pantalla.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After pausing and one idle second, the camera must not be on the newest fix. Pausing
            // is what keeps the late update from moving it.
            assertNotEquals(new LatLng(-34.9400, -57.9700), suyo.getCameraPosition().target);
        }
    }

    @Test
    public void aServerOutOfReachShowsTheErrorViewAndOneThatForgotTheSessionSendsBackToTheStart() throws Exception {
        ingresar();
        // The port is kept so a new server can listen where urlSem still points.
        int puerto = server.port();
        server.stop();
        ZonaEMActivity zonas = Robolectric.buildActivity(ZonaEMActivity.class).setup().get();
        esperarTareas(zonas, "zona_em_fragment");
        // With nothing listening, the load ends in the connection error view and the content is
        // hidden.
        assertEquals(View.VISIBLE, zonas.findViewById(R.id.error_conexion_layout).getVisibility());
        assertEquals(View.GONE, zonas.findViewById(R.id.contenido).getVisibility());

        // The new server instance does not know the earlier session. The retry therefore ends in
        // the expiry message passed as "mensajeError", and the zones screen finishes.
        server = SemServer.start(puerto);
        zonas.findViewById(R.id.reintentar_button).performClick();
        esperarTareas(zonas, "zona_em_fragment");
        assertEquals("Su sesión ha expirado. Ingrese nuevamente.", shadowOf(zonas).getNextStartedActivity().getStringExtra("mensajeError"));
        assertTrue(zonas.isFinishing());
    }
}
