/*
 * Pulls the points of sale through a new client, using usuario and urlSem from params, and returns
 * the answer without storing it.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The points of sale of parking credit; 22 with them in extra.comercios.
 */
public class GetPuntosDeVentaTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // Callers read the list from the reply, not from preferences.
        return new WebServiceClient(context).getPuntosDeVenta((Usuario) params.get("usuario"), (String) params.get("urlSem"));
    }
}
