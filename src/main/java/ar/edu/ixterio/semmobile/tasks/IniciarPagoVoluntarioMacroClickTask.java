/*
 * Forwards the fine's amount, acta and fineId, plus usuario and urlSem, to the client's Macro
 * Click fine call, and returns the reply unaltered for the caller to read.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a Macro Click fine payment; the answer carries the payment form.
 */
public class IniciarPagoVoluntarioMacroClickTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // Because fineId is cast to Long, callers must put a Long under that key, not an Integer.
        return new WebServiceClient(context).iniciarPagoVoluntarioMacroClick((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"), (String) params.get("acta"), (Long) params.get("fineId"));
    }
}
