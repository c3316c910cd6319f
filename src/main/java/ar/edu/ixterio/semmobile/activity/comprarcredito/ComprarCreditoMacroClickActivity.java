package ar.edu.ixterio.semmobile.activity.comprarcredito;

import ar.edu.ixterio.semmobile.activity.mediosdepago.MacroClickWebActivity;
import ar.edu.ixterio.semmobile.model.ParametroMacroClick;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;

/**
 * Buys credit through Macro Click: the start's answer carries the payment form, paid on
 * MacroClickWebActivity; a pending operation can be cancelled.
 */
public class ComprarCreditoMacroClickActivity extends ComprarCreditoActivity {

    public ComprarCreditoMacroClickActivity() {
        super(Task.CONSULTAR_ULTIMA_TRANSACCION_MACROCLICK, Task.INICIAR_CARGA_MACROCLICK,
                Task.CANCELAR_TRANSACCION_MACROCLICK, null, "PENDING");
    }

    @Override
    protected boolean recibirRespuestaMetodo(ResponseWS response) {
        switch (response.getErrorCode()) {
            case 260: // the last operation
            case 263: // cancelled
                cargarEstado(response);
                return true;
            case 261: // none yet
                return true;
            case 262: // started, with the payment form
                preference.setMacroClick(new ParametroMacroClick(response.getExtra()));
                abrirWeb(MacroClickWebActivity.class);
                return true;
        }
        return false;
    }
}
