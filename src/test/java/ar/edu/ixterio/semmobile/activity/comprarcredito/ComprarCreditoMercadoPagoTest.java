/*
 * Drives the MercadoPago credit screen against the service held by ServidorSem. The tests cover
 * three cases: a charge started from the form and paid through the checkout web screen, a pending
 * charge cancelled, and a cancel the service refuses because the charge was paid in the meantime.
 * Each test changes the service's state through server.estado() and then reopens the screen with
 * ComprarCreditoTest.abrir, so the checks are on what the screen reads back when it opens. The
 * first operation a test opens is number 1001.
 */
package ar.edu.ixterio.semmobile.activity.comprarcredito;

import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.abrir;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.assertVuelveA;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.escribir;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.esperarPantalla;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.saldo;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.texto;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.visible;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MercadoPagoWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComprarCreditoMercadoPagoTest extends ServidorSem {

    @Before
    public void preparar() {
        ingresar();
    }

    @Test
    public void chargePaidOnTheCheckoutAddsToTheBalance() {
        ComprarCreditoMercadoPagoActivity activity = abrir(ComprarCreditoMercadoPagoActivity.class);
        escribir(activity, R.id.monto_edit_text, "300");
        escribir(activity, R.id.email_edit_text, "vecino@villaixterio.gob.ar");
        // The start button sends the amount and email typed above, and esperarPantalla holds until
        // this screen finishes to hand off to the checkout.
        activity.findViewById(R.id.iniciar_button).performClick();
        esperarPantalla(activity);
        WebView checkout = web(activity, MercadoPagoWebActivity.class, R.id.webview);
        assertEquals("https://pasarela.invalid/mercadopago?pref_id=pref-1001", shadowOf(checkout).getLastLoadedUrl());
        // Calling onPageStarted with the return URL plays the checkout's redirect after payment;
        // on that page the web screen finishes and opens MainActivity.
        shadowOf(checkout).getWebViewClient().onPageStarted(checkout, "https://pasarela.invalid/vuelta?payment_id=777", null);
        assertVuelveA(checkout, MainActivity.class);

        // the payment sent, the pending charge is no longer offered to cancel
        activity = abrir(ComprarCreditoMercadoPagoActivity.class);
        // Right after the checkout the operation is still pending, since nothing has marked it
        // paid on the service yet.
        assertEquals("Última operación: pendiente", texto(activity, R.id.estadoUltOp));
        assertTrue(visible(activity, R.id.pago_button));
        assertFalse(visible(activity, R.id.cancelar_button));
        // Marks the test's first operation as paid, so the next opening reads it as paid.
        server.estado().marcarPago(1001, true);
        activity = abrir(ComprarCreditoMercadoPagoActivity.class);
        assertEquals("Última operación: pagada", texto(activity, R.id.estadoUltOp));
        // The paid operation's amount is put back in the form, and the stored MercadoPago payment
        // id is cleared.
        assertEquals("300", texto(activity, R.id.monto_edit_text));
        assertEquals("", new SharedPreference(RuntimeEnvironment.getApplication()).getIdPagoMp());
        // 800 is the 300 charged on top of the earlier balance; the PIM credit test reaches 700
        // from a 200 charge, and both fit a balance of 500 before the charge.
        assertEquals(800.0, saldo(urlSem()), 0);
    }

    @Test
    public void aPendingChargeIsCancelled() {
        // Opens a pending charge of 250 straight on the service, so the screen finds it when it
        // opens.
        server.estado().abrirPago(USUARIO, "mercadopago", "CARGA", 250);
        ComprarCreditoMercadoPagoActivity activity = abrir(ComprarCreditoMercadoPagoActivity.class);
        // Amounts are shown with a comma for decimals, so 250 reads as 250,00.
        assertEquals("Monto: $ 250,00", texto(activity, R.id.montoUltOp));
        activity.findViewById(R.id.cancelar_button).performClick();
        esperarPantalla(activity);
        // Once cancelled, the state reads cancelada and the form is shown again for a new charge.
        assertEquals("Última operación: cancelada", texto(activity, R.id.estadoUltOp));
        assertTrue(visible(activity, R.id.form_transaccion));
    }

    @Test
    public void aCancelRefusedLeavesNoPayButton() {
        long id = server.estado().abrirPago(USUARIO, "mercadopago", "CARGA", 250);
        ComprarCreditoMercadoPagoActivity activity = abrir(ComprarCreditoMercadoPagoActivity.class);
        // The charge is marked paid only after the screen opened, so the screen still offers
        // cancel while the service no longer holds the charge as pending.
        server.estado().marcarPago(id, true);
        activity.findViewById(R.id.cancelar_button).performClick();
        esperarPantalla(activity);
        // The service's refusal reaches the user as a toast, and the screen does not offer to pay
        // the charge either.
        assertEquals("La operación no está pendiente.", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(activity, R.id.pago_button));
    }
}
