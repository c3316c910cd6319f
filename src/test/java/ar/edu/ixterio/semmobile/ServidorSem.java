package ar.edu.ixterio.semmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ar.edu.ixterio.semserver.SemServer;

import org.junit.After;
import org.junit.Before;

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
