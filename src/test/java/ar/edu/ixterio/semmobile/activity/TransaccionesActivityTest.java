/*
 * Tests the transactions menu and the payment method chooser against the municipality stored for
 * the test user. Each menu is built fresh from MainActivity's menu item. Each option is tapped,
 * and the intent it starts is checked by target class and extras. Changing the Municipio kept in
 * SharedPreference and rebuilding the menu shows the other routes. The chooser test sets the
 * municipality's methods and remembers a choice in the default preferences. It then opens a
 * pending charge on the server and checks that the chooser hands over to that charge's screen.
 */
package ar.edu.ixterio.semmobile.activity;

import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.texto;
import static ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoMercadoPagoActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoPIMActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MediosDePagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.BuscarInfraccionesActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The transactions menu that MainActivity's menu opens, and the payment method chooser it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class TransaccionesActivityTest extends ServidorSem {

    /**
     * Read and written between rebuilds of the screens; created in preparar only after ingresar
     * has run.
     */
    private SharedPreference preference;

    @Before
    public void preparar() {
        ingresar();
        preference = new SharedPreference(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a new MainActivity and menu on each call, so a Municipio saved to preference just
     * before reaches freshly created screens.
     */
    private static TransaccionesActivity transacciones() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_transacciones);
        return Robolectric.buildActivity(TransaccionesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the option and answers the screen it opens. */
    private static Intent tocar(Activity activity, int opcion) {
        activity.findViewById(opcion).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only the intent
        // its own click started, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertAbre(Class<?> pantalla, Intent intent) {
        // Only the target class is compared; the callers check the extras.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachOptionOpensItsScreenOrTellsItIsNotOffered() {
        TransaccionesActivity activity = transacciones();
        assertAbre(PuntosDeVentaActivity.class, tocar(activity, R.id.buscarPuntosVentaButton));
        Intent credito = tocar(activity, R.id.comprarCreditoButton);
        assertAbre(MediosDePagoActivity.class, credito);
        // Each default is the opposite of the expected value, so a missing extra fails.
        // cargaCredito must be present and true for credit, and present and false for fines, as
        // must iniciarPago.
        assertTrue(credito.getBooleanExtra("cargaCredito", false));
        Intent multas = tocar(activity, R.id.buscarInfraccionButton);
        assertAbre(MediosDePagoActivity.class, multas);
        assertFalse(multas.getBooleanExtra("cargaCredito", true));
        assertFalse(multas.getBooleanExtra("iniciarPago", true));
        assertAbre(TransferirCreditoActivity.class, tocar(activity, R.id.transferirCreditoButton));
        assertAbre(MovimientosActivity.class, tocar(activity, R.id.verMovimientosButton));
        assertAbre(AyudaActivity.class, tocar(activity, R.id.masInformacionButton));

        // With pasameSaldo off and pagoVoluntarioConsulta on, the fines button takes its label
        // from textoBuscarInfracciones and opens BuscarInfraccionesActivity. The transfer button
        // opens ServicioNoDisponibleActivity instead.
        Municipio municipio = preference.getMunicipio();
        municipio.setPasameSaldo(false);
        municipio.setPagoVoluntarioConsulta(true);
        municipio.setTextoBuscarInfracciones("Consultar multas");
        preference.setMunicipio(municipio);
        activity = transacciones();
        assertEquals("Consultar multas", texto(activity, R.id.buscarInfraccionButton));
        assertAbre(BuscarInfraccionesActivity.class, tocar(activity, R.id.buscarInfraccionButton));
        Intent noDisponible = tocar(activity, R.id.transferirCreditoButton);
        assertAbre(ServicioNoDisponibleActivity.class, noDisponible);
        assertEquals("Este servicio no está disponible en su municipio.",
                texto(Robolectric.buildActivity(ServicioNoDisponibleActivity.class, noDisponible).setup().get(), R.id.texto));
    }

    /** The method chooser for buying credit, as the transactions menu opens it, once it has asked for a pending charge. */
    private static MediosDePagoActivity medios() {
        MediosDePagoActivity activity = Robolectric.buildActivity(MediosDePagoActivity.class, tocar(transacciones(), R.id.comprarCreditoButton)).setup().get();
        // Stops waiting once the chooser either finishes itself to hand over to a pending charge
        // or shows its form.
        esperar(() -> activity.isFinishing() || visible(activity, R.id.form));
        return activity;
    }

    @Test
    public void theChooserShowsTheMunicipiosMethodsRemembersTheChoiceAndFindsAPendingCharge() {
        Municipio municipio = preference.getMunicipio();
        // A comma-separated list of methods; only the two listed show their buttons.
        municipio.setMetodoPago("mercadopago,pim");
        preference.setMunicipio(municipio);
        MediosDePagoActivity activity = medios();
        assertTrue(visible(activity, R.id.mercadopago));
        assertTrue(visible(activity, R.id.pim));
        assertFalse(visible(activity, R.id.bancard));
        assertFalse(visible(activity, R.id.ecopago));

        activity.findViewById(R.id.pim).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive action runs from the main looper, so the looper is idled before
        // checking the stored tipo_pago and the started PIM screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pim", PreferenceManager.getDefaultSharedPreferences(activity).getString("tipo_pago", null));
        assertAbre(ComprarCreditoPIMActivity.class, shadowOf(activity).getNextStartedActivity());

        // a charge pending through another method is offered first
        server.estado().abrirPago(USUARIO, "mercadopago", "CARGA", 300);
        activity = medios();
        assertTrue(activity.isFinishing());
        assertAbre(ComprarCreditoMercadoPagoActivity.class, shadowOf(activity).getNextStartedActivity());
    }
}
