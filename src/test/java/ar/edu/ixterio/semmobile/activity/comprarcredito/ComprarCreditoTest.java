/*
 * Holds helpers shared by the credit and fine payment tests, plus tests of the credit screen for
 * each of the other payment methods. The helpers do five jobs: open a screen and wait on its
 * progress bar, type into and read views, check that a pending operation is on screen, ask the
 * service for the balance, and follow a screen's hand-off to its web payment screen. A typical
 * test calls comprar to start a charge. It then either runs assertPendiente on the same screen or
 * uses web() to reach the form the web screen loaded, and reopens with abrir to see what the
 * screen reads back. The methods differ in which buttons a pending charge shows and in the state
 * names the screen prints.
 */
package ar.edu.ixterio.semmobile.activity.comprarcredito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.mediosdepago.DecidirWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.EpagoWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MacroClickWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComprarCreditoTest extends ServidorSem {

    @Before
    public void preparar() {
        ingresar();
    }

    /** Opens the credit screen and waits for its last-operation query. */
    static <T extends Activity> T abrir(Class<T> pantalla) {
        // setup() takes the activity through create, start and resume before the wait begins.
        T activity = Robolectric.buildActivity(pantalla).setup().get();
        esperarPantalla(activity);
        return activity;
    }

    public static void esperarPantalla(Activity activity) {
        // The finishing check comes first, so a screen that hands off to a web payment screen ends
        // the wait without a progress bar lookup. Any other screen must have R.id.progress_bar, or
        // getVisibility throws.
        esperar(() -> activity.isFinishing() || activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    /** Types the amount and starts the charge. */
    static <T extends Activity> T comprar(Class<T> pantalla, String monto) {
        T activity = abrir(pantalla);
        // The amount goes in exactly as given; an empty string is refused by the screen, as
        // anEmptyAmountIsCaught shows.
        escribir(activity, R.id.monto_edit_text, monto);
        activity.findViewById(R.id.iniciar_button).performClick();
        esperarPantalla(activity);
        return activity;
    }

    /**
     * Sets the text directly, with no key events. The view must be a TextView or a subclass such
     * as an EditText, or the cast throws ClassCastException.
     */
    static void escribir(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }

    public static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean visible(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The pending operation is on screen: number, amount, state, and no form. */
    public static void assertPendiente(Activity activity, String numero, String monto) {
        // numero and monto are the texts as the screen shows them, so amounts use its format: 1200
        // is passed as 1.200,00.
        assertEquals("Operación Nº " + numero, texto(activity, R.id.numeroUltOp));
        assertEquals("Última operación: pendiente", texto(activity, R.id.estadoUltOp));
        assertEquals("Monto: $ " + monto, texto(activity, R.id.montoUltOp));
        // A pending operation hides the form for a new one and offers cancel instead.
        assertFalse(visible(activity, R.id.form_transaccion));
        assertTrue(visible(activity, R.id.cancelar_button));
    }

    /** The account's balance, as the service now holds it. */
    static double saldo(String urlSem) {
        // Map.of throws NullPointerException on a null value, so a user must already be stored in
        // the preferences.
        Map<String, Object> params = Map.of("usuario", new SharedPreference(RuntimeEnvironment.getApplication()).getUsuario(), "urlSem", urlSem);
        // Runs the GET_ESTADO_ESTACIONAMIENTO task through TareaHost.correr and reads the balance
        // from its result, so the figure comes from the service rather than from any screen.
        return TareaHost.correr(Task.GET_ESTADO_ESTACIONAMIENTO, params).getSaldo();
    }

    /** The web payment screen the credit screen opened, as it comes up. */
    public static WebView web(Activity credito, Class<? extends Activity> pantalla, int webview) {
        // The credit screen must have finished to hand off. getNextStartedActivity takes the
        // intent off Robolectric's queue, so a second call would not find it again.
        assertTrue(credito.isFinishing());
        Intent intent = shadowOf(credito).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        // The hand-off intent is passed on so the web screen gets its extras. webview is the id of
        // that screen's WebView, which differs between screens: R.id.webview or
        // R.id.macro_webview.
        return Robolectric.buildActivity(pantalla, intent).setup().get().findViewById(webview);
    }

    /** The screen a web payment screen's return page opened. */
    public static void assertVuelveA(WebView webView, Class<?> pantalla) {
        // The WebView's context is the web activity that holds it, and the cast relies on that.
        Activity web = (Activity) webView.getContext();
        assertTrue(web.isFinishing());
        assertEquals(pantalla.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todoPagoChargeStaysPendingUntilCancelled() {
        ComprarCreditoTodoPagoActivity activity = comprar(ComprarCreditoTodoPagoActivity.class, "150");
        assertPendiente(activity, "1001", "150,00");
        // This method offers no pay button on a pending charge, only cancel.
        assertFalse(visible(activity, R.id.pago_button));
        activity.findViewById(R.id.cancelar_button).performClick();
        esperarPantalla(activity);
        // The state name is printed as this method reports it, CANCELLED, where the MercadoPago
        // screen prints cancelada.
        assertEquals("Última operación: CANCELLED", texto(activity, R.id.estadoUltOp));
        assertTrue(visible(activity, R.id.form_transaccion));
    }

    @Test
    public void ecopagoChargeIsShownPendingWithItsOwnStateName() {
        assertPendiente(comprar(ComprarCreditoEcopagoActivity.class, "80"), "1001", "80,00");
    }

    @Test
    public void pagoUnoPendingChargeIsFoundAgainOnReturn() {
        // The pending charge is found again on a fresh opening, not only on the screen that
        // started it.
        comprar(ComprarCreditoPagoUnoActivity.class, "90");
        assertPendiente(abrir(ComprarCreditoPagoUnoActivity.class), "1001", "90,00");
    }

    @Test
    public void pimChargeCompletedAndConfirmedAddsToTheBalance() {
        ComprarCreditoPIMActivity activity = comprar(ComprarCreditoPIMActivity.class, "200");
        // The pay button completes the PIM charge, which still shows as pending until the service
        // marks it paid.
        activity.findViewById(R.id.pago_button).performClick();
        esperarPantalla(activity);
        assertPendiente(activity, "1001", "200,00");
        server.estado().marcarPago(1001, true);
        activity = abrir(ComprarCreditoPIMActivity.class);
        // Reopened after marcarPago, the state reads PAID and the form is offered again; 700 is
        // the 200 charged on top of the earlier balance.
        assertEquals("Última operación: PAID", texto(activity, R.id.estadoUltOp));
        assertTrue(visible(activity, R.id.form_transaccion));
        assertEquals(700.0, saldo(urlSem()), 0);
    }

    @Test
    public void decidirChargeIsPaidOnItsFormAgainWhilePending() {
        WebView webView = web(comprar(ComprarCreditoDecidirActivity.class, "120"), DecidirWebActivity.class, R.id.webview);
        // getLastLoadData holds the HTML form the web screen loaded. The amount goes in as a
        // double, 120.0, while the screen shows 120,00.
        String form = shadowOf(webView).getLastLoadData().data;
        assertTrue(form.contains("name=\"NROOPERACION\" value=\"1001\""));
        assertTrue(form.contains("name=\"MONTO\" value=\"120.0\""));
        ComprarCreditoDecidirActivity activity = abrir(ComprarCreditoDecidirActivity.class);
        assertPendiente(activity, "1001", "120,00");
        // While the charge is pending, the pay button leads to the same web screen again, which
        // web() checks.
        activity.findViewById(R.id.pago_button).performClick();
        esperarPantalla(activity);
        web(activity, DecidirWebActivity.class, R.id.webview);
    }

    @Test
    public void macroClickChargeOpensItsFormAndCanOnlyBeCancelledLater() {
        // This web screen keeps its WebView under R.id.macro_webview rather than R.id.webview.
        WebView webView = web(comprar(ComprarCreditoMacroClickActivity.class, "60"), MacroClickWebActivity.class, R.id.macro_webview);
        String form = shadowOf(webView).getLastLoadData().data;
        assertTrue(form.contains("name=\"TransaccionComercioId\" value=\"1001\""));
        assertTrue(form.contains("name=\"Monto\" value=\"60.0\""));
        ComprarCreditoMacroClickActivity activity = abrir(ComprarCreditoMacroClickActivity.class);
        assertPendiente(activity, "1001", "60,00");
        // Unlike Decidir, a pending MacroClick charge offers no pay button, only cancel.
        assertFalse(visible(activity, R.id.pago_button));
    }

    @Test
    public void ePagoChargeOpensItsForm() {
        WebView webView = web(comprar(ComprarCreditoEpagoActivity.class, "75"), EpagoWebActivity.class, R.id.webview);
        String form = shadowOf(webView).getLastLoadData().data;
        assertTrue(form.contains("name=\"numero_operacion\" value=\"1001\""));
        assertTrue(form.contains("name=\"monto_operacion\" value=\"75.0\""));
        assertPendiente(abrir(ComprarCreditoEpagoActivity.class), "1001", "75,00");
    }

    @Test
    public void anEmptyAmountIsCaught() {
        // comprar still presses start with an empty amount, so the screen itself must refuse it.
        ComprarCreditoPagoUnoActivity activity = comprar(ComprarCreditoPagoUnoActivity.class, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_required),
                ((TextInputLayout) activity.findViewById(R.id.monto_input_layout)).getError().toString());
        // With the amount refused, no operation reaches the service's list.
        assertEquals(0, server.estado().lista("operaciones").size());
    }
}
