/*
 * Tests the start and login flow from the launcher intent. It covers the form shaped by the
 * server's municipio and version, field and credential errors, and the screens the service sends
 * the user to: password change, account change and code validation. It also holds helpers the
 * other activity tests import. abrir builds a screen and waits until ocupada reports no running
 * task, tocar clicks and waits the same way, and siguiente takes the next started intent. The
 * server's user object is edited before logging in to choose which branch the login takes.
 */
package ar.edu.ixterio.semmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.validatelogin.ValidateLoginActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServidorSem {

    /** Starts the app at its launcher and waits until the start's tasks have shown the form. */
    static LoginActivity abrirLogin() {
        // Builds from the package's real launcher intent, so the test also checks that the
        // manifest makes LoginActivity the entry point.
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ar.edu.ixterio.semmobile");
        assertEquals(LoginActivity.class.getName(), inicio.getComponent().getClassName());
        return abrir(LoginActivity.class, inicio);
    }

    static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        T activity = Robolectric.buildActivity(pantalla, intent).setup().get();
        esperar(() -> !ocupada(activity));
        return activity;
    }

    /** A screen is busy while its task runs; the login also until its start has run one. */
    static boolean ocupada(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            SEMFragmentTask tareas = f instanceof SEMFragmentTask ? (SEMFragmentTask) f : null;
            // && binds tighter than ||, so a running task counts on any screen, while a task
            // fragment with no task yet counts only on LoginActivity. A screen with no task
            // fragment is never busy.
            if (tareas != null && (tareas.isRunning() || activity instanceof LoginActivity && tareas.getmTask() == null))
                return true;
        }
        return false;
    }

    static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /** Clicks and waits for the answer the click asked for, if any (after the reCAPTCHA check). */
    static void tocar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper first runs what the click posted, so the task it starts exists
        // before ocupada is checked. Without this, the wait could end before the request begins.
        shadowOf(Looper.getMainLooper()).idle();
        esperar(() -> !ocupada(activity));
    }

    /** The next screen the activity opened, once it has opened one. */
    static Intent siguiente(Activity activity) {
        // peekNextStartedActivity is used for the wait because it does not consume the intent.
        // getNextStartedActivity then takes and removes it, so a later call sees the next one.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent ingresarCon(LoginActivity login, String usuario, String clave) {
        escribir(login, R.id.usuario_edit_text, usuario);
        escribir(login, R.id.password_edit_text, clave);
        // The result is whatever screen the login opens, so callers decide by its class which
        // branch was taken.
        tocar(login, R.id.sign_in_button);
        return siguiente(login);
    }

    @Test
    public void theStartShapesTheFormByTheMunicipioAndAsksForARequiredUpdate() {
        // MAIL makes the user field an e-mail input. A minimum version of 2.0 is expected to be
        // above the app's, so the start shows the required-update dialog over the form.
        server.estado().municipio().addProperty("tipoNombreUsuario", "MAIL");
        server.estado().objeto("version").addProperty("minVersion", 2.0);
        LoginActivity login = abrirLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) login.findViewById(R.id.usuario_edit_text)).getInputType());
        assertEquals("Usuario", ((TextInputLayout) login.findViewById(R.id.usuario_input_layout)).getHint().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tarifas_button).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.title_update_version_required),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void anEmptyFieldIsCaughtBeforeAnyCall() {
        LoginActivity login = abrirLogin();
        escribir(login, R.id.usuario_edit_text, USUARIO);
        // Only the user is filled. The empty password is flagged on its layout and nothing is
        // opened.
        tocar(login, R.id.sign_in_button);
        assertEquals("Este campo es obligatorio", error(login, R.id.password_input_layout).toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aUserLogsInAfterAWrongPasswordAndAnUnknownUser() {
        // A locally stored registration id is expected to appear on the server user as regId after
        // the login.
        new SharedPreference(RuntimeEnvironment.getApplication()).setRegistrationId("registro-1");
        LoginActivity login = abrirLogin();
        escribir(login, R.id.usuario_edit_text, USUARIO);
        escribir(login, R.id.password_edit_text, "otra");
        tocar(login, R.id.sign_in_button);
        // The wrong-password and unknown-user errors land on different layouts: first the password
        // layout, then the user layout.
        assertEquals("La contraseña es incorrecta.", error(login, R.id.password_input_layout).toString());
        escribir(login, R.id.usuario_edit_text, "2215559999");
        tocar(login, R.id.sign_in_button);
        assertEquals("El usuario no está registrado.", error(login, R.id.usuario_input_layout).toString());

        // The user typed with spaces around and inside is expected to log in as USUARIO, and the
        // login finishes once it has opened MainActivity.
        Intent main = ingresarCon(login, " 221 555 0001 ", CLAVE);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("registro-1", server.estado().buscarUsuario(USUARIO).get("regId").getAsString());
    }

    @Test
    public void theServiceSendsTheUserToChangeThePasswordOrTheAccount() {
        // cambiarClave on the server user sends the login to CambiarClaveActivity, with the
        // activity extra set to 1.
        server.estado().buscarUsuario(USUARIO).addProperty("cambiarClave", true);
        Intent cambiarClave = ingresarCon(abrirLogin(), USUARIO, CLAVE);
        assertEquals(CambiarClaveActivity.class.getName(), cambiarClave.getComponent().getClassName());
        assertEquals(1, cambiarClave.getIntExtra("activity", 0));

        CambiarClaveActivity pantalla = abrir(CambiarClaveActivity.class, cambiarClave);
        escribir(pantalla, R.id.clave_edit_text, CLAVE);
        escribir(pantalla, R.id.clave_repetir_edit_text, CLAVE);
        // Reusing the current password is refused on the form before a different one is accepted.
        tocar(pantalla, R.id.cambiar_clave_button);
        assertEquals("La contraseña nueva debe ser distinta de la actual.", error(pantalla, R.id.clave_input_layout).toString());
        escribir(pantalla, R.id.clave_edit_text, "nueva456");
        escribir(pantalla, R.id.clave_repetir_edit_text, "nueva456");
        tocar(pantalla, R.id.cambiar_clave_button);
        Intent login = siguiente(pantalla);
        // After the change, the screen reopens the login with the message in the mensajeError
        // extra, which the login shows as a toast.
        assertEquals("Su contraseña fue cambiada. Ingrese con la nueva.", login.getStringExtra("mensajeError"));

        LoginActivity otraVez = abrir(LoginActivity.class, login);
        assertEquals("Su contraseña fue cambiada. Ingrese con la nueva.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), ingresarCon(otraVez, USUARIO, "nueva456").getComponent().getClassName());

        // cuentaMigrada sends the login to CambiarCuentaActivity instead, and that screen's
        // ingresar goes back to the login.
        server.estado().buscarUsuario(USUARIO).addProperty("cuentaMigrada", true);
        Intent cambiarCuenta = ingresarCon(abrirLogin(), USUARIO, "nueva456");
        assertEquals(CambiarCuentaActivity.class.getName(), cambiarCuenta.getComponent().getClassName());
        CambiarCuentaActivity cuenta = abrir(CambiarCuentaActivity.class, cambiarCuenta);
        cuenta.ingresar(null);
        assertEquals(LoginActivity.class.getName(), siguiente(cuenta).getComponent().getClassName());
    }

    @Test
    public void theAccountIsValidatedWithTheCodesSentToTheLineAndTheMail() {
        JsonObject usuario = server.estado().buscarUsuario(USUARIO);
        // The user must validate both the line and the mail, each with its own code held on the
        // server user.
        usuario.add("validar", JsonParser.parseString("{\"validateCellphone\":true,\"validateEmail\":true}"));
        usuario.addProperty("codigoCel", "111111");
        usuario.addProperty("codigoMail", "222222");
        ActivityController<LoginActivity> inicio = Robolectric.buildActivity(LoginActivity.class).setup();
        esperar(() -> !ocupada(inicio.get()));
        Intent intent = ingresarCon(inicio.get(), USUARIO, CLAVE);
        assertEquals(ValidateLoginActivity.class.getName(), intent.getComponent().getClassName());
        // back from the validation screen, the login shows its form and opens nothing again
        inicio.pause().stop().restart().start().resume();
        assertNull(shadowOf(inicio.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, inicio.get().findViewById(R.id.login_form).getVisibility());

        ValidateLoginActivity validar = abrir(ValidateLoginActivity.class, intent);
        assertEquals("Valide su cuenta con el código que le enviamos.", ((TextView) validar.findViewById(R.id.mensaje_text)).getText().toString());
        escribir(validar, R.id.codigo_edit_text, "111111");
        // The first code validates the line, and the screen moves on to the mail.
        tocar(validar, R.id.validar_button);
        assertEquals("Su celular fue validado.", ((TextView) validar.findViewById(R.id.mensaje_text)).getText().toString());
        escribir(validar, R.id.codigo_edit_text, "222222");
        // Resending after typing the mail code makes that code wrong. The server is expected to
        // replace codigoMail, so the next try reads the new code from the user object instead of
        // the literal.
        tocar(validar, R.id.reenviar_button);
        assertEquals("Le enviamos un nuevo código.", ShadowToast.getTextOfLatestToast());
        tocar(validar, R.id.validar_button);
        assertEquals("El código no es correcto.", error(validar, R.id.codigo_input_layout).toString());
        escribir(validar, R.id.codigo_edit_text, usuario.get("codigoMail").getAsString());
        tocar(validar, R.id.validar_button);
        Intent login = siguiente(validar);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Finishing validation reopens the login with a message extra, and logging in again
        // reaches MainActivity.
        assertEquals("Su e-mail fue validado. Ya puede ingresar.", login.getStringExtra("mensajeError"));
        assertEquals(MainActivity.class.getName(), ingresarCon(abrir(LoginActivity.class, login), USUARIO, CLAVE).getComponent().getClassName());
    }
}
