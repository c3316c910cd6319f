package ar.edu.ixterio.semmobile.activity.comprarcredito;

import ar.edu.ixterio.semmobile.model.EstadoTodoPago;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

import java.util.HashMap;

/**
 * Buys credit through TodoPago: start, the pending operation (its state travels as status) and cancel.
 */
public class ComprarCreditoTodoPagoActivity extends ComprarCreditoActivity {

    public ComprarCreditoTodoPagoActivity() {
        super(Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO, Task.INICIAR_TRANSACCION_TODOPAGO,
                Task.CANCELAR_TRANSACCION_TODOPAGO, null, EstadoTodoPago.PENDING.getNombre());
    }

    @Override
    protected void agregarParametros(HashMap<String, Object> params) {
        params.put("tipoOperacion", "TODOPAGO_CREDIT_CHARGE");
    }

    /**
     * The operation's state is read from the extra's status field.
     */
    @Override
    protected String estado(Extra extra) {
        return extra.getStatus();
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 155: // the last operation
            case 150: // started, pending
            case 152: // cancelled
                cargarEstado(response);
                return true;
            // 156 means no operation yet: true marks the code as handled without loading any
            // state, and any unlisted code returns false.
            case 156: // none yet
                return true;
        }
        return false;
    }
}
