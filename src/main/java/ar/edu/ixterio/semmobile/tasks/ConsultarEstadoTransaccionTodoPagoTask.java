package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The state of a TodoPago operation of the type: the one of idOperacion, or the last one when it is null.
 */
public class ConsultarEstadoTransaccionTodoPagoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).consultarEstadoTransaccionTodoPago((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("tipoOperacion"), (String) params.get("idOperacion"));
    }
}
