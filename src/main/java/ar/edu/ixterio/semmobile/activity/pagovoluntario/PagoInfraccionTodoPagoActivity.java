package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.model.EstadoTodoPago;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

import java.util.HashMap;

/**
 * Pays a fine through TodoPago: start, the pending payment (its state travels as status) and cancel.
 */
public class PagoInfraccionTodoPagoActivity extends PagoInfraccionActivity {

    public PagoInfraccionTodoPagoActivity() {
        super(Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO, Task.PAGO_VOLUNTARIO_TODOPAGO,
                Task.CANCELAR_TRANSACCION_TODOPAGO, null, EstadoTodoPago.PENDING.getNombre());
    }

    @Override
    protected void agregarParametros(HashMap<String, Object> params) {
        super.agregarParametros(params);
        params.put("tipoOperacion", "TODOPAGO_FINE_VOLUNTARY_PAYMENT");
    }

    @Override
    protected String estado(Extra extra) {
        return extra.getStatus();
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 155: // the last payment
            case 153: // started, pending
            case 152: // cancelled
                // Codes 155, 153 and 152 all load the returned payment's state. Code 156 is
                // accepted with nothing to load. Any other code falls through to false, for the
                // caller to handle.
                cargarEstado(response);
                return true;
            case 156: // none yet
                return true;
        }
        return false;
    }
}
