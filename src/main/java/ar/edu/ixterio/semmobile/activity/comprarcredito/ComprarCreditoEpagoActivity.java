package ar.edu.ixterio.semmobile.activity.comprarcredito;

import ar.edu.ixterio.semmobile.activity.mediosdepago.EpagoWebActivity;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Buys credit through ePago: a started or pending operation is paid on EpagoWebActivity, with
 * the form's values the service gives for it.
 */
public class ComprarCreditoEpagoActivity extends ComprarCreditoActivity {

    public ComprarCreditoEpagoActivity() {
        super(Task.CONSULTAR_ULTIMA_TRANSACCION_EPAGO, Task.INICIAR_CARGA_EPAGO,
                Task.CANCELAR_TRANSACCION_EPAGO, Task.OBTENER_PARAMETROS_EPAGO, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 250: // the last operation
            case 254: // cancelled
                cargarEstado(response);
                return true;
            case 251: // none yet
                return true;
            case 252: // started: the form's values are asked for
                cargarEstado(response);
                pagar();
                return true;
            case 253: // the form's values
                preference.setEPagos(response.getExtra().getParametroEPago());
                abrirWeb(EpagoWebActivity.class);
                return true;
        }
        return false;
    }
}
