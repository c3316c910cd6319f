/*
 * Tests the subscription search and purchase flow that MainActivity's menu opens. abrir builds the
 * screen and keeps its controller in pantalla, buscar types a plate and searches, and comprar taps
 * the first result's pay card and confirms. Each helper waits through esperarPantalla before
 * returning. Results are read by building rows from the list fragment's adapter. The tests cover
 * the listing and rotation, an empty plate, a checkout purchase and the cancelling of its pending
 * operation, and a stored-card payment that the server later marks paid.
 */
package ar.edu.ixterio.semmobile.activity.comprarabono;

import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.esperarPantalla;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.texto;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.visible;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.TarjetasBancardActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MercadoPagoWebActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The subscriptions a plate can buy, as MainActivity's menu opens their search, and buying one.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscarAbonoActivityTest extends ServidorSem {

    @Before
    public void preparar() {
        ingresar();
    }

    /**
     * Controller of the screen most recently built by abrir, overwritten on each call; the
     * rotation check recreates through it.
     */
    private static ActivityController<BuscarAbonoActivity> pantalla;

    /** The subscriptions screen, once it has asked for the method's last purchase. */
    private static BuscarAbonoActivity abrir() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_buscar_abono);
        pantalla = Robolectric.buildActivity(BuscarAbonoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BuscarAbonoActivity activity = pantalla.get();
        esperarPantalla(activity);
        return activity;
    }

    /**
     * Each search opens a new screen, so the plate is typed into a fresh form.
     */
    private static BuscarAbonoActivity buscar(String patente) {
        BuscarAbonoActivity activity = abrir();
        ((TextView) activity.findViewById(R.id.patente_edit_text)).setText(patente);
        activity.findViewById(R.id.buscar_button).performClick();
        esperarPantalla(activity);
        return activity;
    }

    private static View fila(Activity activity, int posicion) {
        ListView lista = ((ListFragment) ((BuscarAbonoActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // A null convert view builds a new row view bound to the item at that position.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    private static String valor(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /** Taps the subscription's card and confirms the purchase. */
    private static BuscarAbonoActivity comprar(String patente) {
        BuscarAbonoActivity activity = buscar(patente);
        // Only the first row's pay card is tapped, so for AB123CD the monthly Centro subscription
        // is the one bought.
        fila(activity, 0).findViewById(R.id.card_pagar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        esperarPantalla(activity);
        return activity;
    }

    @Test
    public void thePlatesSubscriptionsAreListed() {
        BuscarAbonoActivity activity = buscar("AB123CD");
        // The card view is hidden here and only shows in the last test, once the last operation
        // reads PAID.
        assertFalse(visible(activity, R.id.cardView));
        View fila = fila(activity, 0);
        assertEquals("Abono mensual Centro", valor(fila, R.id.valueNombre));
        assertEquals("Centro", valor(fila, R.id.valueZona));
        assertEquals("MENSUAL", valor(fila, R.id.valueTipo));
        assertEquals("30 días", valor(fila, R.id.valuePeriodoAbonoView));
        assertEquals("$ 3000.00", valor(fila, R.id.valueMonto));
        // The frontager label is hidden on an ordinary subscription and shown on a frontager one.
        assertEquals(View.GONE, fila.findViewById(R.id.value_tipo_frentista).getVisibility());
        fila = fila(activity, 1);
        assertEquals("Abono frentista Microcentro", valor(fila, R.id.valueNombre));
        assertEquals("Frentista", valor(fila, R.id.value_tipo_frentista));
        assertEquals(View.VISIBLE, fila.findViewById(R.id.value_tipo_frentista).getVisibility());
        // rotated, the kept rows are drawn for the new screen
        BuscarAbonoActivity girada = pantalla.recreate().get();
        assertSame(girada, fila(girada, 1).getContext());

        // a frontager's subscription is sold only to its block's plates
        activity = buscar("AD789CE");
        // AD789CE gets a single row, where AB123CD got at least two.
        assertEquals(1, ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListAdapter().getCount());
    }

    @Test
    public void anEmptyPlateIsCaught() {
        BuscarAbonoActivity activity = buscar("");
        // The required-field error is set on the plate layout and the list has no rows.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_required),
                ((TextInputLayout) activity.findViewById(R.id.patente_input_layout)).getError().toString());
        assertEquals(0, ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListAdapter().getCount());
    }

    @Test
    public void aSubscriptionIsBoughtOnTheCheckoutAndAPendingPurchaseCancelled() {
        BuscarAbonoActivity activity = comprar("AB123CD");
        // The checkout page loaded in MercadoPagoWebActivity carries the preference id pref-1001
        // of the operation just created.
        assertEquals("https://pasarela.invalid/mercadopago?pref_id=pref-1001", shadowOf(web(activity, MercadoPagoWebActivity.class, R.id.webview)).getLastLoadedUrl());

        activity = abrir();
        // The reopened screen shows that operation, 1001, pending at the 3000 price. Cancelling it
        // turns the state to CANCELADA and hides the cancel button.
        assertEquals("Operación Nº 1001", texto(activity, R.id.numeroUltOp));
        assertEquals("Última operación: pendiente", texto(activity, R.id.estadoUltOp));
        assertEquals("Monto: $ 3.000,00", texto(activity, R.id.montoUltOp));
        activity.findViewById(R.id.cancelar_button).performClick();
        esperarPantalla(activity);
        assertEquals("Última operación: CANCELADA", texto(activity, R.id.estadoUltOp));
        assertFalse(visible(activity, R.id.cancelar_button));
    }

    @Test
    public void withBancardAStoredCardPaysTheSubscriptionOnceConfirmed() {
        // commit writes synchronously, so the bancard method is stored before comprar, and the
        // purchase leads to TarjetasBancardActivity instead of the checkout.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tipo_pago", "bancard").commit();
        BuscarAbonoActivity activity = comprar("AB123CD");
        TarjetasBancardActivity tarjetas = Robolectric.buildActivity(TarjetasBancardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        esperarPantalla(tarjetas);
        ListView lista = tarjetas.findViewById(R.id.tarjetas_list);
        // Tapping the first stored card asks for confirmation. The positive action runs once the
        // main looper is idled, and then the card screen finishes.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        esperar(tarjetas::isFinishing);
        assertEquals("Pago enviado. Se acreditará al confirmarse.", ShadowToast.getTextOfLatestToast());
        assertEquals("Última operación: pendiente", texto(abrir(), R.id.estadoUltOp));

        // Once the server marks operation 1001 paid, a reopened screen shows PAID, reveals the
        // card view and drops the cancel button.
        server.estado().marcarPago(1001, true);
        activity = abrir();
        assertEquals("Última operación: PAID", texto(activity, R.id.estadoUltOp));
        assertTrue(visible(activity, R.id.cardView));
        assertFalse(visible(activity, R.id.cancelar_button));
    }
}
