/*
 * Drives the fines search and the fine payment screens against the service held by ServidorSem.
 * The flow searches the fines of PATENTE and presses a row's pay button. That opens either the
 * method chooser or, when a method is remembered under the tipo_pago preference, that method's own
 * payment screen, already showing the fine's notice and amount. abrirPago and pagar take a test up
 * to that screen and through its start button, and each test then checks either the web form the
 * method loads or that the payment stays pending. cancelar opens a pending fine payment on the
 * service instead, and reaches its state screen through MediosDePagoActivity.
 */
package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.assertPendiente;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.esperarPantalla;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.texto;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.visible;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.TarjetasBancardActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.BancardWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.DecidirWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.EpagoWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MacroClickWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MediosDePagoActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MercadoPagoWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fines of a plate, paying one through each method from the fines list, and the state of the
 * last fine payment of each method as the method chooser finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PagoInfraccionTest extends ServidorSem {

    /**
     * The plate whose fines the service lists: two unpaid fines, EM-4521 and then EM-7002.
     */
    private static final String PATENTE = "AD789CE";
    private Application app;
    private SharedPreference preference;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        ingresar();
        preference = new SharedPreference(app);
        // After ingresar, copies the stored municipio's service and municipality URLs into their
        // own preference entries.
        preference.setUrlSem(preference.getMunicipio().getUrlSem());
        preference.setUrlMunicipio(preference.getMunicipio().getUrlMunicipio());
    }

    private BuscarInfraccionesActivity buscar(String patente) {
        BuscarInfraccionesActivity activity = Robolectric.buildActivity(BuscarInfraccionesActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.patente_edit_text)).setText(patente);
        activity.findViewById(R.id.buscar_button).performClick();
        // Only the progress bar ends this wait, since the search screen is not expected to finish.
        esperar(() -> !visible(activity, R.id.progress_bar));
        return activity;
    }

    private static ListView lista(Activity activity) {
        // The list lives in the ListFragment at R.id.content_frame; the cast means the activity
        // must be a BuscarInfraccionesActivity.
        return ((ListFragment) ((BuscarInfraccionesActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
    }

    private static String fila(Activity activity, int posicion, int id) {
        // Builds row posicion afresh from the adapter, with no view to recycle, and reads the text
        // of view id inside it.
        return ((TextView) lista(activity).getAdapter().getView(posicion, null, lista(activity)).findViewById(id)).getText().toString();
    }

    private void recordar(String metodo) {
        // commit writes synchronously, so the method is stored before the next screen reads
        // tipo_pago.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo_pago", metodo).commit();
    }

    @Test
    public void thePlatesFinesAreListedWithWhatToPay() {
        BuscarInfraccionesActivity activity = buscar(PATENTE);
        // The first row shows the fine's amount as $1500.00, and EM-7002 is the second row.
        assertEquals(2, lista(activity).getAdapter().getCount());
        assertEquals("EM-4521", fila(activity, 0, R.id.valueActa));
        assertEquals(PATENTE, fila(activity, 0, R.id.valuePatente));
        assertEquals("2024-03-04 10:20 hs", fila(activity, 0, R.id.valueFechaInfraccion));
        assertEquals("Calle 7 nº 780", fila(activity, 0, R.id.valueDomicilio));
        assertEquals("2024-04-04", fila(activity, 0, R.id.valueFechaVencimiento));
        assertEquals("$1500.00", fila(activity, 0, R.id.valueMonto));
        assertEquals("EM-7002", fila(activity, 1, R.id.valueActa));
        View pagar = lista(activity).getAdapter().getView(0, null, lista(activity)).findViewById(R.id.buttonPagar);
        assertEquals(View.VISIBLE, pagar.getVisibility());

        // several methods and none remembered: the method is chosen for this fine
        pagar.performClick();
        // The chooser is started with the fine's acta and fineId extras, 7001 for EM-4521.
        Intent medios = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediosDePagoActivity.class.getName(), medios.getComponent().getClassName());
        assertEquals("EM-4521", medios.getStringExtra("acta"));
        assertEquals(7001L, medios.getLongExtra("fineId", 0));
        MediosDePagoActivity elegir = Robolectric.buildActivity(MediosDePagoActivity.class, medios).setup().get();
        elegir.findViewById(R.id.mercadopago).performClick();
        // Choosing MercadoPago raises a dialog; once its negative button is pressed, the chooser
        // starts the payment screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // takes it.
        esperar(() -> shadowOf(elegir).peekNextStartedActivity() != null);
        Activity pago = Robolectric.buildActivity(PagoInfraccionMercadoPagoActivity.class, shadowOf(elegir).getNextStartedActivity()).setup().get();
        esperarPantalla(pago);
        pago.findViewById(R.id.iniciar_button).performClick();
        esperarPantalla(pago);
        // The service's first operation carries the fine's full 1500 and its fineId.
        JsonObject operacion = server.estado().lista("operaciones").get(0).getAsJsonObject();
        assertEquals(1500, operacion.get("monto").getAsDouble(), 0);
        assertEquals(7001L, operacion.get("fineId").getAsLong());

        Municipio municipio = preference.getMunicipio();
        // With pagoVoluntarioConsulta on, the same search shows the first row's pay button as
        // GONE.
        municipio.setPagoVoluntarioConsulta(true);
        preference.setMunicipio(municipio);
        activity = buscar(PATENTE);
        assertEquals(View.GONE, lista(activity).getAdapter().getView(0, null, lista(activity)).findViewById(R.id.buttonPagar).getVisibility());

        // A plate with no unpaid fines gives a toast instead of rows.
        buscar("AB123CD");
        assertEquals("La patente no registra infracciones impagas.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyPlateIsCaught() {
        // A plate of one space is refused like an empty one, and the list stays empty.
        BuscarInfraccionesActivity activity = buscar(" ");
        assertEquals(app.getString(R.string.error_field_required),
                ((TextInputLayout) activity.findViewById(R.id.patente_input_layout)).getError().toString());
        assertEquals(0, lista(activity).getAdapter().getCount());
    }

    /** With the method remembered, the payment screen that the first fine's pay button opens. */
    private <T extends Activity> T abrirPago(String metodo, Class<T> pantalla) {
        // Remembering the method makes the pay button skip the chooser and open that method's
        // screen directly.
        recordar(metodo);
        BuscarInfraccionesActivity busqueda = buscar(PATENTE);
        lista(busqueda).getAdapter().getView(0, null, lista(busqueda)).findViewById(R.id.buttonPagar).performClick();
        Intent intent = shadowOf(busqueda).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(pantalla, intent).setup().get();
        esperarPantalla(activity);
        // The screen names the fine in its notice and fills the amount as 1200, where the fines
        // list shows $1500.00.
        assertEquals("Acta EM-4521", texto(activity, R.id.text_aviso_carga));
        assertEquals("1200", texto(activity, R.id.monto_edit_text));
        return activity;
    }

    /** ... and the fine paid there. */
    private <T extends Activity> T pagar(String metodo, Class<T> pantalla) {
        // Pressing start sends the payment, and esperarPantalla returns once the screen hands off
        // or stops loading.
        T activity = abrirPago(metodo, pantalla);
        activity.findViewById(R.id.iniciar_button).performClick();
        esperarPantalla(activity);
        return activity;
    }

    @Test
    public void mercadoPagoPaysOnItsCheckoutAndThePaidFineLeavesTheList() {
        WebView checkout = web(pagar("mercadopago", PagoInfraccionMercadoPagoActivity.class), MercadoPagoWebActivity.class, R.id.webview);
        assertEquals("https://pasarela.invalid/mercadopago?pref_id=pref-1001", shadowOf(checkout).getLastLoadedUrl());
        // Once operation 1001 is paid, a new search lists only EM-7002.
        server.estado().marcarPago(1001, true);
        BuscarInfraccionesActivity activity = buscar(PATENTE);
        assertEquals(1, lista(activity).getAdapter().getCount());
        assertEquals("EM-7002", fila(activity, 0, R.id.valueActa));
    }

    @Test
    public void bancardPaysWithANewCardOrAStoredOne() {
        WebView vpos = web(pagar("bancard", PagoInfraccionBancardActivity.class), BancardWebActivity.class, R.id.bancard_webview);
        // This web screen loads a page from the service itself, its URL built from urlSem and
        // proc-1001.
        assertEquals(urlSem() + "/getHTML?processIDValue=proc-1001", shadowOf(vpos).getLastLoadedUrl());
        server.estado().marcarPago(1001, false);

        // Reopening after 1001 is marked starts a second payment, which becomes operation 1002.
        PagoInfraccionBancardActivity activity = abrirPago("bancard", PagoInfraccionBancardActivity.class);
        // The token button opens TarjetasBancardActivity to pick a stored card, instead of a web
        // screen.
        activity.findViewById(R.id.iniciar_token_button).performClick();
        TarjetasBancardActivity tarjetas = Robolectric.buildActivity(TarjetasBancardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        esperarPantalla(tarjetas);
        ListView lista = tarjetas.findViewById(R.id.tarjetas_list);
        // Clicking the first card raises a confirmation dialog, and its positive button sends the
        // payment.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted after the confirmation, before waiting for the
        // card screen to finish.
        shadowOf(Looper.getMainLooper()).idle();
        esperar(tarjetas::isFinishing);
        // After a stored-card payment the app returns to the fines search, and the fine's payment
        // screen then shows operation 1002 as pending.
        assertEquals(BuscarInfraccionesActivity.class.getName(), shadowOf(tarjetas).getNextStartedActivity().getComponent().getClassName());
        assertPendiente(abrirPago("bancard", PagoInfraccionBancardActivity.class), "1002", "1.200,00");
    }

    @Test
    public void decidirPaysOnItsForm() {
        String form = shadowOf(web(pagar("decidir", PagoInfraccionDecidirActivity.class), DecidirWebActivity.class, R.id.webview)).getLastLoadData().data;
        assertTrue(form.contains("name=\"NROOPERACION\" value=\"1001\""));
        // The form's amount is 1200.0, the amount the screen filled, written as a double.
        assertTrue(form.contains("name=\"MONTO\" value=\"1200.0\""));
    }

    @Test
    public void macroClickPaysOnItsFormNamingTheFine() {
        String form = shadowOf(web(pagar("macroclick", PagoInfraccionMacroClickActivity.class), MacroClickWebActivity.class, R.id.macro_webview)).getLastLoadData().data;
        // This form names the fine as its first product line, Acta EM-4521.
        assertTrue(form.contains("name=\"Producto[0]\" value=\"Acta EM-4521\""));
        assertTrue(form.contains("name=\"Monto\" value=\"1200.0\""));
    }

    @Test
    public void ePagoPaysOnItsForm() {
        String form = shadowOf(web(pagar("epagos", PagoInfraccionEpagoActivity.class), EpagoWebActivity.class, R.id.webview)).getLastLoadData().data;
        assertTrue(form.contains("name=\"numero_operacion\" value=\"1001\""));
        assertTrue(form.contains("name=\"monto_operacion\" value=\"1200.0\""));
    }

    @Test
    public void ecopagoPaymentStaysPending() {
        // No web screen follows for this method: after start, the same screen shows the payment as
        // pending.
        assertPendiente(pagar("ecash", PagoInfraccionEcopagoActivity.class), "1001", "1.200,00");
    }

    @Test
    public void todoPagoPaymentStaysPending() {
        assertPendiente(pagar("todopago", PagoInfraccionTodoPagoActivity.class), "1001", "1.200,00");
    }

    @Test
    public void pimPaymentIsCompletedAndStaysPendingUntilPimPays() {
        PagoInfraccionPIMActivity activity = pagar("pim", PagoInfraccionPIMActivity.class);
        // As in the credit test, the pay button completes the PIM payment without making it paid.
        activity.findViewById(R.id.pago_button).performClick();
        esperarPantalla(activity);
        assertPendiente(activity, "1001", "1.200,00");
    }

    @Test
    public void pagoUnoPaymentStaysPending() {
        assertPendiente(pagar("pagouno", PagoInfraccionPagoUnoActivity.class), "1001", "1.200,00");
    }

    /**
     * A pending fine payment of the method, found from the method chooser with that method
     * remembered, cancelled there: the screen then leads to the fines search.
     */
    private void cancelar(String metodo, Class<? extends Activity> pantalla, String cancelada) {
        if (!metodo.equals("mercadopago")) // the first method: found by the chooser's own search
            recordar(metodo);
        // The pending fine payment of 900 is opened on the service before the chooser starts, so
        // the chooser finds it.
        server.estado().abrirPago(USUARIO, metodo, "PAGO_VOLUNTARIO", 900);
        // With cargaCredito and iniciarPago both false, the chooser finishes and opens the
        // method's state screen instead of starting a payment.
        Intent intent = new Intent(app, MediosDePagoActivity.class).putExtra("cargaCredito", false).putExtra("iniciarPago", false);
        MediosDePagoActivity medios = Robolectric.buildActivity(MediosDePagoActivity.class, intent).setup().get();
        esperar(medios::isFinishing);
        intent = shadowOf(medios).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(pantalla, intent).setup().get();
        esperarPantalla(activity);
        assertPendiente(activity, "1001", "900,00");
        activity.findViewById(R.id.cancelar_button).performClick();
        esperarPantalla(activity);
        // cancelada is the label this method prints, CANCELADA or CANCELLED, as each test passes
        // it.
        assertEquals("Última operación: " + cancelada, texto(activity, R.id.estadoUltOp));
        assertFalse(visible(activity, R.id.cancelar_button));
        // After the cancel, the start button becomes a way back to the fines search.
        assertEquals("Buscar infracciones", texto(activity, R.id.iniciar_button));
        activity.findViewById(R.id.iniciar_button).performClick();
        assertEquals(BuscarInfraccionesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mercadoPagoPendingPaymentIsCancelled() {
        // MercadoPago is the one case that remembers no method before opening the chooser.
        cancelar("mercadopago", EstadoInfraccionMPActivity.class, "CANCELADA");
    }

    @Test
    public void bancardPendingPaymentIsCancelled() {
        cancelar("bancard", EstadoInfraccionBancardActivity.class, "CANCELLED");
    }

    @Test
    public void decidirPendingPaymentIsCancelled() {
        cancelar("decidir", EstadoInfraccionDecidirActivity.class, "CANCELLED");
    }

    @Test
    public void macroClickPendingPaymentIsCancelled() {
        cancelar("macroclick", EstadoInfraccionMacroClickActivity.class, "CANCELLED");
    }

    @Test
    public void ePagoPendingPaymentIsCancelled() {
        cancelar("epagos", EstadoInfraccionEpagoActivity.class, "CANCELLED");
    }

    @Test
    public void ecopagoPendingPaymentIsCancelled() {
        cancelar("ecopago", EstadoInfraccionEcopagoActivity.class, "CANCELADA");
    }

    @Test
    public void todoPagoPendingPaymentIsCancelled() {
        cancelar("todopago", EstadoInfraccionTodoPagoActivity.class, "CANCELLED");
    }

    @Test
    public void pimPendingPaymentIsCancelled() {
        cancelar("pim", EstadoInfraccionPIMActivity.class, "CANCELLED");
    }

    @Test
    public void pagoUnoPendingPaymentIsCancelled() {
        cancelar("pagouno", EstadoInfraccionPagoUnoActivity.class, "CANCELLED");
    }
}
