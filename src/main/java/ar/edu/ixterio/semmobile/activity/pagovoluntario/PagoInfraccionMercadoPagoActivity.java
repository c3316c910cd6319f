package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import android.content.Intent;

import ar.edu.ixterio.semmobile.activity.mediosdepago.MercadoPagoWebActivity;
import ar.edu.ixterio.semmobile.model.EstadoMP;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Pays a fine through Mercado Pago: the start's answer carries the checkout, paid on
 * MercadoPagoWebActivity; a pending payment can be cancelled.
 */
public class PagoInfraccionMercadoPagoActivity extends PagoInfraccionActivity {

    public PagoInfraccionMercadoPagoActivity() {
        super(Task.CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP, Task.INICIAR_PAGO_TRANSACCION_MP,
                Task.CANCELAR_PAGO_TRANSACCION_MP, null, EstadoMP.PENDIENTE.getNombre());
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 129: // the last payment
            case 126: // cancelled
                cargarEstado(response);
                return true;
            case 128: // none yet
                return true;
            case 124: // started, with the checkout
                startActivity(new Intent(this, MercadoPagoWebActivity.class).putExtra("url", response.getExtra().getPreferenceUrl()));
                finish();
                return true;
        }
        return false;
    }
}
