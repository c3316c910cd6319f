package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Adds a plate to the user's; 26 with the plate as the service wrote it (matricula) and the
 * plates, which are stored.
 */
public class AddPatenteTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        ResponseWS response = new WebServiceClient(context).addPatente((Usuario) params.get("usuario"), (String) params.get("urlSem"),
                (String) params.get("patente"));
        if (response.getErrorCode() == 26)
            new SharedPreference(context).setPatentes(response.getExtra().getPatentes());
        return response;
    }
}
