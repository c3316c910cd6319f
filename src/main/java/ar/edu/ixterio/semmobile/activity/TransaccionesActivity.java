/*
 * Shows a menu of transaction options for the municipality saved in preferences. Each button
 * handler checks one of the municipality's feature flags. If the flag is on, it opens that
 * feature's screen with a fade; if off, it opens the service-unavailable screen. Every handler
 * uses the municipality loaded in onCreate, so preferences must already hold one when this screen
 * starts.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MediosDePagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.BuscarInfraccionesActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;

public class TransaccionesActivity extends AppCompatActivity {

    private Municipio municipio;

    private SharedPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transacciones);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.transacciones_title);
        }

        // carga preferencias
        preference = new SharedPreference(this);

        // carga datos del municipio
        municipio = preference.getMunicipio();

        // When the municipality defines its own label for the infraction search, it replaces the
        // button's default text; a null or empty label keeps the default.
        if(municipio.getTextoBuscarInfracciones() != null && !municipio.getTextoBuscarInfracciones().isEmpty()){
            TextView button = findViewById(R.id.buscarInfraccionButton);
            button.setText(municipio.getTextoBuscarInfracciones());
        }

    }

    public void buscarPuntosVenta(View view) {

        if(getMunicipio().getMostrarPuntosVenta()) {
            startActivity(new Intent(getApplicationContext(), PuntosDeVentaActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            servicioNoDisponible();
        }
    }

    public void comprarCredito(View view) {
        if (getMunicipio().getCargaCreditoHabilitada()) {
            Intent intent = new Intent(this, MediosDePagoActivity.class);
            // The cargaCredito extra set to TRUE tells the payment methods screen this is a credit
            // load. buscarInfracciones sends FALSE for voluntary payment.
            intent.putExtra("cargaCredito", Boolean.TRUE);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            servicioNoDisponible();
        }
    }

    public void buscarInfracciones(View view) {
        Intent intent;
        // Two flags choose the path. Payment enabled without consultation opens payment methods
        // with both extras false. Payment enabled with consultation opens the infraction search.
        // Payment disabled opens the unavailable screen.
        if (getMunicipio().getPagoVoluntarioHabilitado() && !getMunicipio().getPagoVoluntarioConsulta()) {     //Pago voluntario por medios de pago
            intent = new Intent(this, MediosDePagoActivity.class);
            intent.putExtra("cargaCredito", Boolean.FALSE);
            intent.putExtra("iniciarPago", Boolean.FALSE);
        } else if (getMunicipio().getPagoVoluntarioHabilitado() && getMunicipio().getPagoVoluntarioConsulta()) { //Pago voluntario con consulta de infracciones

            intent = new Intent(getApplicationContext(), BuscarInfraccionesActivity.class);
        } else {                                                        //Pago voluntario deshabilitado
            servicioNoDisponible();
            // Returns early because servicioNoDisponible already started its screen and
            // transition, and intent was never assigned.
            return;
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void transferirCredito(View view) {
        if (getMunicipio().getPasameSaldo()) {
            startActivity(new Intent(this, TransferirCreditoActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            servicioNoDisponible();
        }
    }

    public void verMovimientos(View view) {
        if (getMunicipio().getMostrarUltimasTransacciones()) {
            startActivity(new Intent(this, MovimientosActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            servicioNoDisponible();
        }
    }

    /**
     * Shared by every feature check above. It opens the unavailable screen with the same fade used
     * for enabled features.
     */
    public void servicioNoDisponible() {
        startActivity(new Intent(this, ServicioNoDisponibleActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens help without any flag check and without the fade transition.
     */
    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }
}
