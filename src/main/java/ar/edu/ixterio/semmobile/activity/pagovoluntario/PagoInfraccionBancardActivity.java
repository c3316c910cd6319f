/*
 * Pays a fine through Bancard. When a fine is given, a second button lists stored cards: it saves
 * a ParametroBancard with the user's email and PAGO_VOLUNTARIO, then passes the request map as
 * JSON to TarjetasBancardActivity. A new-card payment starts through the base flow; its 1033
 * answer saves the same kind of ParametroBancard plus the process id, then opens
 * BancardWebActivity. The remaining codes load the last or cancelled payment.
 */
package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.TarjetasBancardActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoBancardActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.BancardWebActivity;
import ar.edu.ixterio.semmobile.model.E_TipoOperacionBancard;
import ar.edu.ixterio.semmobile.model.EstadoBancard;
import ar.edu.ixterio.semmobile.model.ParametroBancard;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.util.HashMap;

/**
 * Pays a fine through Bancard, as ComprarCreditoBancardActivity buys credit: with a new card on the
 * vPOS page (BancardWebActivity), or with a stored card on TarjetasBancardActivity (PAGO_VOLUNTARIO);
 * a pending payment can be cancelled.
 */
public class PagoInfraccionBancardActivity extends PagoInfraccionActivity {

    /**
     * No pay task is given, because the start's answer (1033) already leads to the vPOS page.
     */
    public PagoInfraccionBancardActivity() {
        super(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_BANCARD, Task.INICIAR_PAGO_VOLUNTARIO_BANCARD,
                Task.CANCELAR_TRANSACCION_BANCARD, null, EstadoBancard.PENDING.getNombre());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored-cards button appears only with a fine; without one, the base's search button
        // is the only action.
        if (conInfraccion()) {
            ((Button) findViewById(R.id.iniciar_button)).setText(R.string.pagos_pagar_tarjeta_nueva);
            View tarjetas = findViewById(R.id.iniciar_token_button);
            tarjetas.setVisibility(View.VISIBLE);
            tarjetas.setOnClickListener(v -> listarTarjetas());
        }
    }

    @Override
    protected void agregarParametros(HashMap<String, Object> params) {
        super.agregarParametros(params);
        params.put("email", preference.getUsuario().getEmail());
        // preferenceId copies the idOperacion already in params, or null if it is not there yet;
        // super's values do not include it.
        params.put("preferenceId", params.get("idOperacion"));
    }

    /**
     * The stored cards pay the fine with these parameters.
     */
    private void listarTarjetas() {
        // The card screen receives this map under KEY_PARAMS, and the saved ParametroBancard takes
        // its email from the map; it carries no process id.
        HashMap<String, Object> params = parametros();
        preference.guardarBancard(parametroBancard((String) params.get("email")));
        startActivity(new Intent(this, TarjetasBancardActivity.class)
                .putExtra(ComprarCreditoBancardActivity.KEY_PARAMS, JsonUtils.gson().toJson(params)));
    }

    private ParametroBancard parametroBancard(String email) {
        ParametroBancard bancard = new ParametroBancard();
        bancard.setEmail(email);
        bancard.setTipoOperacion(E_TipoOperacionBancard.PAGO_VOLUNTARIO);
        return bancard;
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 1044: // the last payment
            case 1034: // cancelled
                cargarEstado(response);
                return true;
            case 1045: // none yet
                return true;
            case 1033: // started, for the vPOS page
                // The process id from the answer is saved with the parameters before abrirWeb
                // opens the vPOS page.
                ParametroBancard bancard = parametroBancard(preference.getUsuario().getEmail());
                bancard.setProcessId(response.getExtra().getProcessId());
                preference.guardarBancard(bancard);
                abrirWeb(BancardWebActivity.class);
                return true;
        }
        return false;
    }
}
