package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import ar.edu.ixterio.semmobile.activity.mediosdepago.MacroClickWebActivity;
import ar.edu.ixterio.semmobile.model.ParametroMacroClick;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Pays a fine through Macro Click: the start's answer carries the payment form, paid on
 * MacroClickWebActivity; a pending payment can be cancelled.
 */
public class PagoInfraccionMacroClickActivity extends PagoInfraccionActivity {

    public PagoInfraccionMacroClickActivity() {
        super(Task.CONSULTAR_PAGO_VOLUNTARIO_MACROCLICK, Task.INICIAR_PAGO_VOLUNTARIO_MACROCLICK,
                Task.CANCELAR_TRANSACCION_MACROCLICK, null, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 265: // the last payment
            case 263: // cancelled
                cargarEstado(response);
                return true;
            case 266: // none yet
                return true;
            case 267: // started, with the payment form
                preference.setMacroClick(new ParametroMacroClick(response.getExtra()));
                abrirWeb(MacroClickWebActivity.class);
                return true;
        }
        return false;
    }
}
