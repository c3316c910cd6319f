package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a Decidir operation of the type for the amount (and the fine it pays, if any).
 */
public class IniciarTransaccionDecidirTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).iniciarTransaccionDecidir((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("tipoOperacion"), (String) params.get("monto"), (String) params.get("acta"), (Long) params.get("fineId"));
    }
}
