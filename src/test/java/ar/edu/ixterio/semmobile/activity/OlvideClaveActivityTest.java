/*
 * Robolectric tests of password recovery for each tipoNombreUsuario the server's municipio can
 * have: MAIL, TEXTO, TELM and TEL. olvideClave sets that value, opens the login through
 * LoginActivityTest's helpers, calls its recovery handler and builds the next screen from the
 * queued intent. volverAlLogin passes the finished screen's result to the same login and returns
 * the toast it shows. The MAIL case also logs in with the issued password.
 */
package ar.edu.ixterio.semmobile.activity;

import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.abrir;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.abrirLogin;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.error;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.escribir;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.ingresarCon;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.siguiente;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlvideClaveActivityTest extends ServidorSem {

    /**
     * The same login receives the result and is used again by ingresarCon after the recovery
     * screen finishes.
     */
    private LoginActivity login;

    private OlvideClaveActivity olvideClave(String tipo) {
        server.estado().municipio().addProperty("tipoNombreUsuario", tipo);
        login = abrirLogin();
        // The button handler is called directly with a null view.
        login.olvideClave(null);
        return abrir(OlvideClaveActivity.class, siguiente(login));
    }

    private String volverAlLogin(Activity activity) {
        assertTrue(activity.isFinishing());
        // Mimics onActivityResult by passing the screen's own result code and data, which makes
        // the login show its toast.
        shadowOf(login).receiveResult(new Intent(login, OlvideClaveActivity.class), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMailUserGetsANewPasswordThatLogsInAndMustBeChanged() {
        OlvideClaveActivity pantalla = olvideClave("MAIL");
        escribir(pantalla, R.id.email_edit_text, "nadie@correo.com");
        tocar(pantalla, R.id.olvide_clave_button);
        // An unknown address is reported on the e-mail field, and the screen stays open.
        assertEquals("No hay ninguna cuenta con ese dato.", error(pantalla, R.id.email_input_layout).toString());

        escribir(pantalla, R.id.email_edit_text, "vecino@villaixterio.gob.ar");
        tocar(pantalla, R.id.olvide_clave_button);
        assertEquals("Le enviamos una nueva contraseña.", volverAlLogin(pantalla));
        // The new password is read from the server's record. Logging in with it must lead to
        // CambiarClaveActivity.
        String nueva = server.estado().buscarUsuario(USUARIO).get("contrasenia").getAsString();
        assertEquals(CambiarClaveActivity.class.getName(), ingresarCon(login, USUARIO, nueva).getComponent().getClassName());
    }

    @Test
    public void aTextoUserSeesTheServiceErrorOnTheMailForm() {
        OlvideClaveActivity pantalla = olvideClave("TEXTO");
        escribir(pantalla, R.id.email_edit_text, "nadie@correo.com");
        tocar(pantalla, R.id.olvide_clave_button);
        // A TEXTO municipio also uses the e-mail form, and the service's error appears on that
        // field.
        assertEquals("No hay ninguna cuenta con ese dato.", error(pantalla, R.id.email_input_layout).toString());
    }

    @Test
    public void aTelmUserGetsItThroughTheLine() {
        OlvideClaveActivity pantalla = olvideClave("TELM");
        // For TELM the phone number goes in the cell field. The toast says the password went by
        // e-mail, and the server marks the account with cambiarClave.
        escribir(pantalla, R.id.cel_edit_text, USUARIO);
        tocar(pantalla, R.id.olvide_clave_button);
        assertEquals("Le enviamos una nueva contraseña a su e-mail.", volverAlLogin(pantalla));
        assertTrue(server.estado().buscarUsuario(USUARIO).has("cambiarClave"));
    }

    @Test
    public void aTelUserSendsTheSmsWithTheKeyword() {
        // SEND_SMS is granted first, so the button sends the message directly. The destination
        // number and the keyword are read from the SMS shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        OlvideClaveActivity pantalla = olvideClave("TEL");
        pantalla.findViewById(R.id.olvide_clave_button).performClick();
        assertEquals("22533", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("CLAVE", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("Le enviamos un SMS para recuperar su clave.", volverAlLogin(pantalla));
    }
}
