package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a TodoPago fine payment.
 */
public class IniciarPagoVoluntarioTodoPagoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // Missing keys arrive at the client as null, and a non-Long fineId throws
        // ClassCastException.
        return new WebServiceClient(context).iniciarPagoVoluntarioTodoPago((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"), (String) params.get("acta"), (Long) params.get("fineId"));
    }
}
