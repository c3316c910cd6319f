package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.model.EstadoEcopago;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Pays a fine through Ecopago (ecash): start, the pending payment and cancel.
 */
public class PagoInfraccionEcopagoActivity extends PagoInfraccionActivity {

    public PagoInfraccionEcopagoActivity() {
        super(Task.CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO, Task.INICIAR_PAGO_VOLUNTARIO_ECOPAGO,
                Task.CANCELAR_PAGO_VOLUNTARIO_ECOPAGO, null, EstadoEcopago.PENDIENTE.getNombre());
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 170: // the last payment
            case 166: // started, pending
            case 168: // cancelled
                cargarEstado(response);
                return true;
            case 171: // none yet
                return true;
        }
        return false;
    }
}
