/*
 * Downloads the user's plates and refreshes the local copy only on code 25; the reply is returned
 * whatever its code, so callers still see failures.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The user's plates; 25 with them, which are stored for the plate spinner.
 */
public class GetPatentesTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        ResponseWS response = new WebServiceClient(context).getPatentes((Usuario) params.get("usuario"), (String) params.get("urlSem"));
        // On 25 the list is taken from the reply's extra, which must then be present, and it
        // replaces any stored list, including one written by DeletePatenteTask.
        if (response.getErrorCode() == 25)
            new SharedPreference(context).setPatentes(response.getExtra().getPatentes());
        return response;
    }
}
