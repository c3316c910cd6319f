package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Pays a fine through PIM: start, the pending payment, cancel, and complete it (PIM then pays it).
 */
public class PagoInfraccionPIMActivity extends PagoInfraccionActivity {

    public PagoInfraccionPIMActivity() {
        super(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM, Task.INICIAR_PAGO_VOLUNTARIO_PIM,
                Task.CANCELAR_TRANSACCION_PIM, Task.COMPLETAR_OPERACION_PIM, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 245: // the last payment
            case 247: // started, pending
            case 243: // cancelled
            case 244: // completed, pending until PIM pays it
                cargarEstado(response);
                return true;
            case 246: // none yet
                return true;
        }
        return false;
    }
}
