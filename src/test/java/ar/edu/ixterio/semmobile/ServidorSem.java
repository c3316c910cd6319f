package ar.edu.ixterio.semmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semserver.SemServer;

import org.junit.After;
import org.junit.Before;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts a fresh SEM server stand-in for each test, on a free port that the Firestore stand-in
 * hands to the app.
 */
public abstract class ServidorSem {

    protected SemServer server;

    @Before
    public void iniciarServidor() throws Exception {
        server = SemServer.start(0);
        System.setProperty("sem.port", String.valueOf(server.port()));
    }

    @After
    public void detenerServidor() {
        server.stop();
    }

    /** The seeded user of the stand-in's data file. */
    public static final String USUARIO = "2215550001";
    public static final String CLAVE = "clave123";

    /** Stores the municipio and logs the seeded user in, as the app's start does. */
    protected void ingresar() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "1");
        map.put("urlsem", urlSem());
        TareaHost.correr(Task.GET_PARAMETROS, map);
        TareaHost.correr(Task.LOGIN, login(USUARIO, CLAVE, urlSem()));
    }

    public static Map<String, Object> login(String usuario, String clave, String urlSem) {
        Usuario u = new Usuario();
        u.setUsuario(usuario);
        u.setContrasenia(clave);
        Map<String, Object> map = new HashMap<>();
        map.put("usuario", u);
        map.put("urlSem", urlSem);
        return map;
    }

    protected String urlSem() {
        return "http://127.0.0.1:" + server.port() + "/sem";
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
