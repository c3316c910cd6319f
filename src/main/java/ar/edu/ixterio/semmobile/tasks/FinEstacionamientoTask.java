package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Ends the parking of the plate; 12 with its charge (extra.amount) and the balance left.
 */
public class FinEstacionamientoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).finEstacionamiento((Usuario) params.get("usuario"), (String) params.get("urlSem"),
                (String) params.get("matricula"));
    }
}
