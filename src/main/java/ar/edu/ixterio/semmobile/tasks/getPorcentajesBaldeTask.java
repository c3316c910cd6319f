/*
 * Fetches the block occupancy ranges by passing the mapped user and service URL to a web service
 * client and returning its answer unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The occupancy ranges and their colours; 133 with them in extra.porcentajesBalde.
 */
public class getPorcentajesBaldeTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // No other parameter is read, so the answer does not depend on a plate or block.
        return new WebServiceClient(context).getPorcentajesBalde((Usuario) params.get("usuario"), (String) params.get("urlSem"));
    }
}
