/*
 * Tests the queries for a user's pending credit charges, fine payments and stored Bancard cards
 * against the test server that ServidorSem provides. Each test opens or closes payments directly
 * in server.estado(). It then runs a task through TareaHost.correr and checks the answer's error
 * code and payment method. preparar logs in first and builds the shared params map from the stored
 * user and the server URL.
 */
package ar.edu.ixterio.semmobile.tasks;

import static ar.edu.ixterio.semmobile.tasks.TareaHost.correr;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.TarjetaBancard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OperacionesPendientesTest extends ServidorSem {

    /**
     * Reads the application's stored data, the same data the tasks write.
     */
    private SharedPreference preference;
    /**
     * Parameters shared by the query tasks: the stored user under "usuario" and the server URL
     * under "urlSem".
     */
    private Map<String, Object> params;

    @Before
    public void preparar() {
        // A new instance each test, over the Robolectric application context.
        preference = new SharedPreference(RuntimeEnvironment.getApplication());
        ingresar();
        params = new HashMap<>();
        // Read only after ingresar() has run, so the map carries the user as stored at that point.
        params.put("usuario", preference.getUsuario());
        // Map keys are case-sensitive: these tasks are given "urlSem", while the GET_PARAMETROS
        // call below uses "urlsem".
        params.put("urlSem", urlSem());
    }

    @Test
    public void aPendingCreditChargeIsFoundWithItsMethod() {
        // The answer changes with the server state. It is 501 while no charge is open, 500 once
        // abrirPago opens one, and 501 again after marcarPago(id, true).
        assertEquals(501, (int) correr(Task.CONSULTAR_ULTIMA_CARGA, params).getErrorCode());
        long id = server.estado().abrirPago(USUARIO, "mercadopago", "CARGA", 200);
        ResponseWS pendiente = correr(Task.CONSULTAR_ULTIMA_CARGA, params);
        assertEquals(500, (int) pendiente.getErrorCode());
        assertEquals("mercadopago", pendiente.getExtra().getMetodoPago());
        server.estado().marcarPago(id, true);
        assertEquals(501, (int) correr(Task.CONSULTAR_ULTIMA_CARGA, params).getErrorCode());
    }

    @Test
    public void thePendingFinePaymentOfTheFirstMethodIsTheOneReported() {
        // The municipio's method list must reach the device before querying. GET_PARAMETROS stores
        // it.
        server.estado().municipio().addProperty("metodoPago", "todopago,ecopago");
        correr(Task.GET_PARAMETROS, Map.of("id", "1", "urlsem", urlSem()));
        // 503 with no pending fine payment, before either abrirPago call.
        assertEquals(503, (int) correr(Task.CONSULTAR_ULTIMO_PAGO, params).getErrorCode());
        server.estado().abrirPago(USUARIO, "todopago", "PAGO_VOLUNTARIO", 80);
        server.estado().abrirPago(USUARIO, "ecopago", "PAGO_VOLUNTARIO", 90);
        ResponseWS pendiente = correr(Task.CONSULTAR_ULTIMO_PAGO, params);
        assertEquals(502, (int) pendiente.getErrorCode());
        assertEquals("todopago", pendiente.getExtra().getMetodoPago());
    }

    @Test
    public void theSavedPaymentMethodIsAskedFirst() {
        server.estado().abrirPago(USUARIO, "mercadopago", "PAGO_VOLUNTARIO", 80);
        server.estado().abrirPago(USUARIO, "decidir", "PAGO_VOLUNTARIO", 90);
        // The stored tipo_pago preference outranks opening order: decidir is reported though the
        // mercadopago payment was opened first. commit() writes synchronously, so the value is in
        // place before the task runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tipo_pago", "decidir").commit();
        assertEquals("decidir", correr(Task.CONSULTAR_ULTIMO_PAGO, params).getExtra().getMetodoPago());
    }

    @Test
    public void theStoredBancardCardsAreListedAndKept() {
        assertEquals(1052, (int) correr(Task.LISTAR_TARJETAS_BANCARD, params).getErrorCode());
        // The cards are read back from preferences, not from the response, so this checks that the
        // task stored them.
        List<TarjetaBancard> tarjetas = preference.getTarjetasBancard();
        assertEquals(1, tarjetas.size());
        assertEquals("tok-visa-4242", tarjetas.get(0).getAliasToken());
    }
}
