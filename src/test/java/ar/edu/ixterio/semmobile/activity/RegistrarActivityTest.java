/*
 * Robolectric tests of registration for each tipoNombreUsuario. registrar sets that value on the
 * server's municipio, opens the login, calls its register handler and builds RegistrarActivity
 * from the queued intent. volverAlLogin requires the screen to finish with RESULT_OK before
 * handing the result to the login. llenarMail fills the mail form, letting only the repeated
 * e-mail vary, which isolates the mismatch check. The TELM test walks through required fields, the
 * date picker, a taken document and the two screens started on success.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.validatelogin.ValidateLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrarActivityTest extends ServidorSem {

    /**
     * The login that opened the screen. It receives the result and is used again by ingresarCon.
     */
    private LoginActivity login;

    /** The registration screen as the login opens it for the municipio's tipoNombreUsuario. */
    private RegistrarActivity registrar(String tipo) {
        server.estado().municipio().addProperty("tipoNombreUsuario", tipo);
        login = abrirLogin();
        login.registrarse(null);
        return abrir(RegistrarActivity.class, siguiente(login));
    }

    /** Hands the screen's result back to the login, which shows its message. */
    private String volverAlLogin(Activity activity) {
        assertTrue(activity.isFinishing());
        // Registration counts as successful only with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(login).receiveResult(new Intent(login, RegistrarActivity.class), Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    private void llenarMail(RegistrarActivity pantalla, String emailRepetido) {
        escribir(pantalla, R.id.usuario_edit_text, "ana");
        escribir(pantalla, R.id.nombre_edit_text, "Ana");
        escribir(pantalla, R.id.apellido_edit_text, "Paz");
        escribir(pantalla, R.id.email_edit_text, "ana@correo.com");
        // The passwords always match here, so the only possible mismatch is the e-mail.
        escribir(pantalla, R.id.email_repetir_edit_text, emailRepetido);
        escribir(pantalla, R.id.pass_edit_text, "ana12345");
        escribir(pantalla, R.id.pass_repetir_edit_text, "ana12345");
    }

    @Test
    public void aMailUserRegistersAndThenLogsIn() {
        RegistrarActivity pantalla = registrar("MAIL");
        llenarMail(pantalla, "ana@correo.com");
        tocar(pantalla, R.id.registrar_button);
        assertEquals("Su cuenta fue creada. Ya puede ingresar.", volverAlLogin(pantalla));
        // The new credentials must log in and reach MainActivity.
        assertEquals(MainActivity.class.getName(), ingresarCon(login, "ana", "ana12345").getComponent().getClassName());
    }

    @Test
    public void mismatchedEmailsAreCaughtOnTheRepeatField() {
        RegistrarActivity pantalla = registrar("MAIL");
        llenarMail(pantalla, "otra@correo.com");
        tocar(pantalla, R.id.registrar_button);
        // The mismatch is shown on the repeat field, the screen stays open and the server has no
        // user "ana".
        assertEquals("Los e-mails no coinciden", error(pantalla, R.id.email_repetir_input_layout).toString());
        assertFalse(pantalla.isFinishing());
        assertNull(server.estado().buscarUsuario("ana"));
    }

    @Test
    public void aTelUserIsSentToRegisterBySms() {
        RegistrarActivity pantalla = registrar("TEL");
        assertEquals("Para registrarse envíe un SMS con la palabra SEM al 22533. Recibirá su clave por SMS.",
                ((TextView) pantalla.findViewById(R.id.ayudaTelTextView)).getText().toString());
        // The button starts an SMSTO intent to the number in the help text, with "SEM" as the
        // body.
        pantalla.findViewById(R.id.registrar_clave_button).performClick();
        Intent sms = siguiente(pantalla);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:22533", sms.getDataString());
        assertEquals("SEM", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aTextoUserPicksACarrierTheServiceListsAndATakenLineIsRefusedOnItsField() {
        RegistrarActivity pantalla = registrar("TEXTO");
        Spinner carriers = pantalla.findViewById(R.id.listCarriers);
        // The spinner lists the two carriers the service returns, with the first one selected.
        assertEquals(2, carriers.getCount());
        assertEquals("Móvil Norte", carriers.getSelectedItem().toString());
        escribir(pantalla, R.id.celular_edit_text, USUARIO);
        tocar(pantalla, R.id.registrar_button);
        // A number that is already registered is refused on the cell field. A new number then
        // completes registration.
        assertEquals("El usuario ya está registrado.", error(pantalla, R.id.celular_input_layout).toString());

        escribir(pantalla, R.id.celular_edit_text, "2215550077");
        tocar(pantalla, R.id.registrar_button);
        assertEquals("Su cuenta fue creada. Le enviamos su contraseña por SMS.", volverAlLogin(pantalla));
    }

    @Test
    public void aTelmUserPicksTheBirthDateAndIsSentToValidateTheAccount() {
        server.estado().municipio().addProperty("ciudadanos360Enabled", true);
        // These flags turn on account validation. The validators JSON reaches
        // ValidateLoginActivity unchanged, as the check on its extra shows.
        server.estado().municipio().addProperty("registrationValidators", "{\"validateCellphone\":true,\"validateEmail\":true}");
        // a service that lists no carriers leaves the spinner empty, and the line registers all the same
        server.estado().lista("carriers").asList().clear();
        RegistrarActivity pantalla = registrar("TELM");
        // For TELM the password fields are hidden.
        assertEquals(View.GONE, pantalla.findViewById(R.id.pass_container).getVisibility());
        escribir(pantalla, R.id.celular_edit_text, "2215550088");
        escribir(pantalla, R.id.email_edit_text, "luis@correo.com");
        escribir(pantalla, R.id.email_repetir_edit_text, "luis@correo.com");
        escribir(pantalla, R.id.dni_edit_text, "20111222");
        tocar(pantalla, R.id.registrar_button);
        // Submitting without a birth date marks that field as required.
        assertEquals("Este campo es obligatorio", error(pantalla, R.id.fecha_nacimiento_input_layout).toString());

        tocar(pantalla, R.id.boton_elegir_fecha_nacimiento);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March. Picking 1990, 2, 5 therefore
        // shows "05/03/1990" as day/month/year.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's listener run and fill the date field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText fecha = pantalla.findViewById(R.id.fecha_nacimiento_edit_text);
        assertEquals("05/03/1990", fecha.getText().toString());

        tocar(pantalla, R.id.registrar_button);
        // Document 20111222 is already taken. Changing it to 30111222 lets registration go
        // through.
        assertEquals("El documento ya está registrado.", error(pantalla, R.id.dni_input_layout).toString());
        escribir(pantalla, R.id.dni_edit_text, "30111222");
        tocar(pantalla, R.id.registrar_button);
        // After success the errors must be cleared on both the input layouts and the edit texts.
        for (int id : new int[]{R.id.fecha_nacimiento_input_layout, R.id.dni_input_layout})
            assertNull(error(pantalla, id));
        for (int id : new int[]{R.id.fecha_nacimiento_edit_text, R.id.dni_edit_text})
            assertNull(((EditText) pantalla.findViewById(id)).getError());
        // Two screens are started in order: the login first, then ValidateLoginActivity.
        assertEquals(LoginActivity.class.getName(), siguiente(pantalla).getComponent().getClassName());
        Intent validar = siguiente(pantalla);
        assertEquals(ValidateLoginActivity.class.getName(), validar.getComponent().getClassName());
        assertEquals("{\"validateCellphone\":true,\"validateEmail\":true}", validar.getStringExtra("validator"));
        assertEquals("Le enviamos un código para validar su cuenta.", volverAlLogin(pantalla));
    }
}
