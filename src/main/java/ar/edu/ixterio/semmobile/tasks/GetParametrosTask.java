/*
 * Fetches parameters for the municipio id in params and, only on code 23, saves the returned
 * municipio to SharedPreference, which GetEstadoEstacionamientoTask later reads for the currency
 * symbol.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.util.HashMap;

/**
 * Fetches the municipio's parameters and stores them; 23 when they arrived.
 */
public class GetParametrosTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // Both keys are read as Strings, and this task reads the lowercase key urlsem, so callers
        // must put the URL under that exact spelling.
        ResponseWS response = new WebServiceClient(context).getParametros((String) params.get("id"), (String) params.get("urlsem"));
        if (response.getErrorCode() == 23)
            new SharedPreference(context).setMunicipio(response.getMunicipio());
        return response;
    }
}
