package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.activity.mediosdepago.DecidirWebActivity;
import ar.edu.ixterio.semmobile.model.EstadoDecidir;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

import java.util.HashMap;

/**
 * Pays a fine through Decidir: a started or pending payment is paid on DecidirWebActivity, with
 * the form's values the service gives for it.
 */
public class PagoInfraccionDecidirActivity extends PagoInfraccionActivity {

    public PagoInfraccionDecidirActivity() {
        super(Task.CONSULTAR_ULTIMA_TRANSACCION, Task.INICIAR_TRANSACCION_DECIDIR,
                Task.CANCELAR_TRANSACCION_DECIDIR, Task.OBTENER_PARAMETROS_DECIDIR_TASK, EstadoDecidir.PENDING.getNombre());
    }

    @Override
    protected void agregarParametros(HashMap<String, Object> params) {
        super.agregarParametros(params);
        params.put("tipoOperacion", "DECIDIR_FINE_VOLUNTARY_PAYMENT");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 87: // the last payment
            case 89: // cancelled
                cargarEstado(response);
                return true;
            case 88: // none yet
                return true;
            case 85: // started: the form's values are asked for
                cargarEstado(response);
                pagar();
                return true;
            case 86: // the form's values
                preference.setDecidir(response.getExtra().getDecidir());
                abrirWeb(DecidirWebActivity.class);
                return true;
        }
        return false;
    }
}
