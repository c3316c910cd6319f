/*
 * Tests buying credit through the Bancard screens against the test server. preparar logs in and
 * copies the municipality's service addresses into SharedPreference. One test pays with a new card
 * through the document form and BancardWebActivity. The others reach TarjetasBancardActivity
 * through tarjetas() to pay with, delete and add stored cards. Rows are built straight from the
 * card list's adapter. aceptar accepts each dialog and idles the main looper so the dialog's
 * action runs.
 */
package ar.edu.ixterio.semmobile.activity.comprarcredito;

import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.abrir;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.assertVuelveA;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.escribir;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.esperarPantalla;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.texto;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.visible;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.TarjetasBancardActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.BancardWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComprarCreditoBancardTest extends ServidorSem {

    private static final String EMAIL = "vecino@villaixterio.gob.ar";
    /**
     * Created after ingresar; the assertions compare against the stored user and Bancard data it
     * reads.
     */
    private SharedPreference preference;

    /** Logs in and keeps the service's addresses, as the app's start does. */
    @Before
    public void preparar() {
        ingresar();
        preference = new SharedPreference(RuntimeEnvironment.getApplication());
        Municipio municipio = preference.getMunicipio();
        preference.setUrlSem(municipio.getUrlSem());
        preference.setUrlMunicipio(municipio.getUrlMunicipio());
    }

    private static void elegirDocumento(Activity activity, int posicion) {
        ((Spinner) activity.findViewById(R.id.listTiposDocumento)).setSelection(posicion);
        // A selection reaches the form only once the main looper runs the spinner's selection
        // callback, so the looper is idled before the next field is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargeWithANewCardChecksTheDocumentAndEndsOnTheReturnPage() {
        ComprarCreditoBancardActivity activity = abrir(ComprarCreditoBancardActivity.class);
        escribir(activity, R.id.monto_edit_text, "100");
        escribir(activity, R.id.email_edit_text, EMAIL);
        // Position 1 brings up the RUC fields. With the denomination given here, the start is
        // refused and the denomination error appears on its layout.
        elegirDocumento(activity, 1);
        escribir(activity, R.id.ruc_numero_edit_text, "80012345");
        escribir(activity, R.id.ruc_dv_edit_text, "6");
        escribir(activity, R.id.ruc_denominacion_edit_text, "S.A.");
        activity.findViewById(R.id.iniciar_vpos_button).performClick();
        assertEquals(activity.getString(R.string.error_field_ruc_denominacion),
                ((TextInputLayout) activity.findViewById(R.id.ruc_denominacion_input_layout)).getError().toString());
        // Position 3 switches to the cédula fields, and a number with a name lets the payment
        // start.
        elegirDocumento(activity, 3);
        assertTrue(visible(activity, R.id.layout_cedula));
        escribir(activity, R.id.cedula_numero_edit_text, "1234567");
        escribir(activity, R.id.cedula_nombre_apellido_edit_text, "Ana Pérez");
        activity.findViewById(R.id.iniciar_vpos_button).performClick();
        esperarPantalla(activity);

        // The e-mail typed is kept in the stored Bancard data.
        assertEquals(EMAIL, preference.getBancard().getEmail());
        WebView pagina = web(activity, BancardWebActivity.class, R.id.bancard_webview);
        assertEquals(urlSem() + "/getHTML?processIDValue=proc-1001", shadowOf(pagina).getLastLoadedUrl());
        // Starting the return page with resultado=true makes the screen show the success toast and
        // go back to MainActivity.
        shadowOf(pagina).getWebViewClient().onPageStarted(pagina, urlSem() + "/credito?resultado=true", null);
        assertEquals("Su pago fue realizado con éxito", ShadowToast.getTextOfLatestToast());
        assertVuelveA(pagina, MainActivity.class);

        // The charge stays pending until it is cancelled from the reopened screen, which then
        // reads cancelada.
        activity = abrir(ComprarCreditoBancardActivity.class);
        assertEquals("Última operación: pendiente", texto(activity, R.id.estadoUltOp));
        activity.findViewById(R.id.cancelar_button).performClick();
        esperarPantalla(activity);
        assertEquals("Última operación: cancelada", texto(activity, R.id.estadoUltOp));
    }

    /** The stored cards, reached from the Bancard credit screen with an amount and e-mail. */
    private ActivityController<TarjetasBancardActivity> tarjetas() {
        ComprarCreditoBancardActivity activity = abrir(ComprarCreditoBancardActivity.class);
        escribir(activity, R.id.monto_edit_text, "100");
        escribir(activity, R.id.email_edit_text, EMAIL);
        activity.findViewById(R.id.iniciar_token_button).performClick();
        // The card screen is built from the intent that the token button started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<TarjetasBancardActivity> controller = Robolectric.buildActivity(TarjetasBancardActivity.class, intent).setup();
        esperarPantalla(controller.get());
        return controller;
    }

    private static View fila(Activity activity, int posicion) {
        ListView lista = activity.findViewById(R.id.tarjetas_list);
        return lista.getAdapter().getView(posicion, null, lista);
    }

    private static void tocar(Activity activity, int posicion) {
        ((ListView) activity.findViewById(R.id.tarjetas_list)).performItemClick(fila(activity, posicion), posicion, posicion);
    }

    /** Accepts the dialog shown; its button's action runs on the main looper. */
    private static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int cantidad(Activity activity) {
        return ((ListView) activity.findViewById(R.id.tarjetas_list)).getAdapter().getCount();
    }

    @Test
    public void aStoredCardPaysTheChargeAndCardsAreDeletedAndAdded() {
        TarjetasBancardActivity activity = tarjetas().get();
        // The server's stored card is listed first with its masked number.
        assertEquals("4242 XXXX XXXX 4242", ((TextView) fila(activity, 0).findViewById(R.id.tarjeta_text)).getText().toString());
        tocar(activity, 0);
        aceptar();
        esperarPantalla(activity);
        assertEquals("Pago enviado. Se acreditará al confirmarse.", ShadowToast.getTextOfLatestToast());
        // After the toast the card screen starts MainActivity, and the charge shows pending on a
        // reopened credit screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Última operación: pendiente", texto(abrir(ComprarCreditoBancardActivity.class), R.id.estadoUltOp));

        TarjetasBancardActivity otra = tarjetas().get();
        // Deleting the only card empties the list and shows the empty layout. Adding a card then
        // opens registerCard with the user's token, the USUARIO number and the e-mail, with @
        // encoded as %40.
        fila(otra, 0).findViewById(R.id.delete_tarjeta).performClick();
        aceptar();
        esperar(() -> cantidad(otra) == 0);
        assertTrue(visible(otra, R.id.empty_tarjetas_layout));
        otra.findViewById(R.id.agregarTarjetaButton).performClick();
        WebView alta = web(otra, BancardWebActivity.class, R.id.bancard_webview);
        assertEquals(urlSem() + "/registerCard?token=" + preference.getUsuario().getToken() + "&celular=" + USUARIO + "&email=" + EMAIL.replace("@", "%40"),
                shadowOf(alta).getLastLoadedUrl());
    }

    @Test
    public void afterRecreationATapPicksTheCardTheListShows() {
        // A MASTERCARD card is appended to the user's stored cards on the server, so the list
        // opens with two.
        server.estado().buscarUsuario(USUARIO).getAsJsonArray("tarjetasBancard").add(JsonParser.parseString(
                "{\"alias_token\": \"tok-master-5454\", \"card_brand\": \"MASTERCARD\", \"card_masked_number\": \"5454 XXXX XXXX 5454\"}"));
        // After recreation, deleting row 0 leaves one card. Tapping row 0 must then ask about the
        // MASTERCARD card, the one the list now shows.
        TarjetasBancardActivity activity = tarjetas().recreate().get();
        fila(activity, 0).findViewById(R.id.delete_tarjeta).performClick();
        aceptar();
        esperar(() -> cantidad(activity) == 1);
        tocar(activity, 0);
        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("¿Pagar con la tarjeta MASTERCARD 5454 XXXX XXXX 5454?", mensaje.getText().toString());
    }
}
