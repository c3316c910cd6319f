package ar.edu.ixterio.semmobile.activity.comprarcredito;

import ar.edu.ixterio.semmobile.model.EstadoEcopago;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Buys credit through Ecopago (ecash): start, the pending operation and cancel.
 */
public class ComprarCreditoEcopagoActivity extends ComprarCreditoActivity {

    public ComprarCreditoEcopagoActivity() {
        super(Task.CONSULTAR_ULTIMA_TRANSACCION_ECOPAGO, Task.INICIAR_TRANSACCION_ECOPAGO,
                Task.CANCELAR_TRANSACCION_ECOPAGO, null, EstadoEcopago.PENDIENTE.getNombre());
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 164: // the last operation
            case 160: // started, pending
            case 162: // cancelled
                cargarEstado(response);
                return true;
            case 165: // none yet
                return true;
        }
        return false;
    }
}
