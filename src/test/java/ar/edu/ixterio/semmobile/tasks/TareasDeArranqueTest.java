/*
 * Runs the app's start-up sequence against the test server in order: fetch parameters, check
 * version, log in, configure push. Each step uses what the previous one stored in
 * SharedPreference. The other tests cover the failure answers: a refused login, a call without a
 * session, and a server that is down.
 */
package ar.edu.ixterio.semmobile.tasks;

import static ar.edu.ixterio.semmobile.tasks.TareaHost.correr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TareasDeArranqueTest extends ServidorSem {

    /**
     * A new instance on each call, so every read reflects what the last task stored.
     */
    private SharedPreference preference() {
        return new SharedPreference(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theStartTasksStoreTheMunicipioAndTheLoggedUser() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "1");
        map.put("urlsem", urlSem());
        // GET_PARAMETROS for municipio "1" answers 23 and stores the municipio, whose urlSem must
        // equal the test server's URL.
        assertEquals(23, (int) correr(Task.GET_PARAMETROS, map).getErrorCode());
        Municipio municipio = preference().getMunicipio();
        assertEquals(urlSem(), municipio.getUrlSem());
        assertEquals("TEL", municipio.getTipoNombreUsuario());

        // GET_VERSION gets the same map with only "urlsem" left.
        map.remove("id");
        ResponseWS version = correr(Task.GET_VERSION, map);
        assertEquals(39, (int) version.getErrorCode());
        // A delta of 0 demands exactly 1.0.
        assertEquals(1.0, version.getExtra().getMinVersion(), 0);

        // Logs in through the URL read back from the stored municipio, not urlSem(). This proves
        // the stored value is usable. Success is 15, and then a user with a token and account
        // "100001" is stored.
        assertEquals(15, (int) correr(Task.LOGIN, login("2215550001", "clave123", municipio.getUrlSem())).getErrorCode());
        Usuario usuario = preference().getUsuario();
        assertNotNull(usuario.getToken());
        assertEquals("100001", usuario.getNroCuenta());
        // the parameters, as a log would print them, keep the password out
        assertFalse(login("2215550001", "clave123", urlSem()).toString().contains("clave123"));

        Map<String, Object> pusher = new HashMap<>();
        pusher.put("regId", "registro-1");
        pusher.put("usuario", usuario);
        // The push configuration uses the logged-in user and the stored URL; it answers 199.
        pusher.put("urlSem", municipio.getUrlSem());
        pusher.put("activa", true);
        assertEquals(199, (int) correr(Task.CONFIG_PUSHER, pusher).getErrorCode());
    }

    @Test
    public void aWrongPasswordOrAnUnknownUserIsRefusedAndNothingIsStored() {
        // A wrong password answers 20 and an unknown number answers 17.
        assertEquals(20, (int) correr(Task.LOGIN, login("2215550001", "otra", urlSem())).getErrorCode());
        assertEquals(17, (int) correr(Task.LOGIN, login("2215559999", "clave123", urlSem())).getErrorCode());
        // Neither refused login leaves a token in storage.
        assertNull(preference().getUsuario().getToken());
    }

    @Test
    public void aCallWithoutASessionIsAnsweredEleven() {
        Map<String, Object> pusher = new HashMap<>();
        pusher.put("regId", "registro-1");
        // A fresh Usuario carries no session, so the server answers 11.
        pusher.put("usuario", new Usuario());
        pusher.put("urlSem", urlSem());
        pusher.put("activa", true);
        assertEquals(11, (int) correr(Task.CONFIG_PUSHER, pusher).getErrorCode());
    }

    @Test
    public void aServerThatDoesNotAnswerGivesMinusOne() {
        // With the server stopped the task still answers, with code -1, rather than throwing.
        server.stop();
        assertEquals(-1, (int) correr(Task.LOGIN, login("2215550001", "clave123", urlSem())).getErrorCode());
    }
}
