package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.activity.mediosdepago.EpagoWebActivity;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Pays a fine through ePago: a started or pending payment is paid on EpagoWebActivity, with the
 * form's values the service gives for it.
 */
public class PagoInfraccionEpagoActivity extends PagoInfraccionActivity {

    public PagoInfraccionEpagoActivity() {
        super(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO, Task.INICIAR_PAGO_VOLUNTARIO_EPAGO,
                Task.CANCELAR_TRANSACCION_EPAGO, Task.OBTENER_PARAMETROS_EPAGO, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 255: // the last payment
            case 254: // cancelled
                cargarEstado(response);
                return true;
            case 256: // none yet
                return true;
            case 257: // started: the form's values are asked for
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
