package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a Macro Click credit charge; the answer carries the payment form's values.
 */
public class IniciarCargaCreditoMacroClickTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).iniciarCargaCreditoMacroClick((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"));
    }
}
