package ar.edu.ixterio.semmobile.activity.comprarcredito;

import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Buys credit through PagoUno: start, the pending operation and cancel.
 */
public class ComprarCreditoPagoUnoActivity extends ComprarCreditoActivity {

    public ComprarCreditoPagoUnoActivity() {
        super(Task.CONSULTAR_ULTIMA_TRANSACCION_PAGOUNO, Task.INICIAR_CARGA_PAGOUNO,
                Task.CANCELAR_TRANSACCION_PAGOUNO, null, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 270: // the last operation
            case 272: // started, pending
            case 273: // cancelled
                cargarEstado(response);
                return true;
            case 271: // none yet
                return true;
        }
        return false;
    }
}
