/*
 * Exercises the credit transfer form against the test server. abrir logs in and waits for the
 * balance, transferir fills and submits the form, confirmar accepts the confirmation dialog, and
 * mensaje reads the next result dialog. ShadowDialog is reset in transferir and confirmar, so an
 * earlier step's dialog is not read as the current one. The tests cover the server's target and
 * amount checks, a repeat-transfer wait, empty fields caught before any dialog, and the keyboard
 * for mail user names.
 */
package ar.edu.ixterio.semmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransferirCreditoActivityTest extends ServidorSem {

    private TransferirCreditoActivity activity;

    private void abrir() {
        ingresar();
        activity = Robolectric.buildActivity(TransferirCreditoActivity.class).setup().get();
        // Waiting for a non-empty balance text keeps the tests from acting before the screen has
        // shown the balance.
        esperar(() -> texto(R.id.saldo_text_view).length() > 0);
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // Null when the layout shows no error, which the waits below poll for.
        return error == null ? null : error.toString();
    }

    /** Fills the form, taps Transferir and, when asked, confirms. */
    private void transferir(String usuario, String monto) {
        ShadowDialog.reset();
        ((TextView) activity.findViewById(R.id.usuario_edit_text)).setText(usuario);
        ((TextView) activity.findViewById(R.id.monto_edit_text)).setText(monto);
        activity.findViewById(R.id.transferir_credito_button).performClick();
    }

    private void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cleared after confirming, so mensaje waits for the result dialog instead of returning
        // the confirmation just accepted. Idling the looper runs the button's posted action.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String mensaje() {
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void creditIsTransferredToAnotherUserWithinTheLimits() {
        abrir();
        assertEquals("Saldo disponible: $ 500,00", texto(R.id.saldo_text_view));
        JsonObject otro = new JsonObject();
        otro.addProperty("usuario", "2215550002");
        otro.addProperty("saldo", 0.0);
        // A second user with a zero balance, the target of the valid transfers; the first attempt
        // goes to a number not in the list.
        server.estado().lista("usuarios").add(otro);

        transferir("2215559999", "50");
        confirmar();
        esperar(() -> error(R.id.usuario_input_layout) != null);
        assertEquals("El usuario destino no está registrado.", error(R.id.usuario_input_layout));

        // 5 is under the $10 minimum and 1500 is over the $1000 maximum, and each is reported on
        // the amount field.
        transferir("2215550002", "5");
        confirmar();
        esperar(() -> error(R.id.monto_input_layout) != null);
        assertEquals("El monto mínimo es $ 10,00", error(R.id.monto_input_layout));

        transferir("2215550002", "1500");
        confirmar();
        esperar(() -> error(R.id.monto_input_layout) != null);
        assertEquals("El monto máximo es $ 1.000,00", error(R.id.monto_input_layout));

        // Spaces in the number are dropped: the receipt names 2215550002.
        transferir("221 555 0002", "50");
        // Confirming while this test holds server.estado()'s monitor lets it see the progress bar
        // shown and the form hidden before the result dialog appears.
        synchronized (server.estado()) {
            confirmar();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.form).getVisibility());
        }
        assertTrue(mensaje().contains("Para: 2215550002\nMonto: $ 50,00"));
        // 500 minus the 50 transferred.
        assertEquals("Saldo disponible: $ 450,00", texto(R.id.saldo_text_view));

        transferir("2215550002", "20");
        confirmar();
        // A second transfer right after the first is refused with a ten-minute wait, and the
        // balance stays at 450.
        assertTrue(mensaje().endsWith("Podrá volver a transferir en 10 minutos."));
        assertEquals("Saldo disponible: $ 450,00", texto(R.id.saldo_text_view));
    }

    @Test
    public void anEmptyFieldIsCaughtBeforeAsking() {
        abrir();
        // A blank user name counts as empty, and both errors appear without any confirmation
        // dialog.
        transferir(" ", "");
        assertEquals("Este campo es obligatorio", error(R.id.usuario_input_layout));
        assertEquals("Este campo es obligatorio", error(R.id.monto_input_layout));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMailUserNameGetsTheEmailKeyboard() {
        // Set on the server's municipality before abrir, so the screen is created with it already
        // in place.
        server.estado().municipio().addProperty("tipoNombreUsuario", "MAIL");
        abrir();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((TextView) activity.findViewById(R.id.usuario_edit_text)).getInputType());
    }
}
