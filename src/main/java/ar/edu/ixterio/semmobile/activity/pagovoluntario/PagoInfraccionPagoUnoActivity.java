package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Pays a fine through PagoUno: start, the pending payment and cancel.
 */
public class PagoInfraccionPagoUnoActivity extends PagoInfraccionActivity {

    public PagoInfraccionPagoUnoActivity() {
        super(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PAGOUNO, Task.INICIAR_PAGO_TRANSACCION_PAGOUNO,
                Task.CANCELAR_TRANSACCION_PAGOUNO, null, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 275: // the last payment
            case 277: // started, pending
            case 273: // cancelled
                cargarEstado(response);
                return true;
            case 276: // none yet
                return true;
        }
        return false;
    }
}
