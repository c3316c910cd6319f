package ar.edu.ixterio.semmobile.activity.comprarcredito;

import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Buys credit through PIM: start, the pending operation, cancel, and complete it (PIM then pays it).
 */
public class ComprarCreditoPIMActivity extends ComprarCreditoActivity {

    public ComprarCreditoPIMActivity() {
        super(Task.CONSULTAR_ULTIMA_TRANSACCION_PIM, Task.INICIAR_TRANSACCION_PIM,
                Task.CANCELAR_TRANSACCION_PIM, Task.COMPLETAR_OPERACION_PIM, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 240: // the last operation
            case 242: // started, pending
            case 243: // cancelled
            case 244: // completed, pending until PIM pays it
                cargarEstado(response);
                return true;
            case 241: // none yet
                return true;
        }
        return false;
    }
}
