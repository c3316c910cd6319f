/*
 * Sends the deletion, then keeps the local plate list in step with the server by overwriting it
 * from the reply's extra; the reply itself is returned whether or not that happened.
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
 * Removes one of the user's plates; 28 with the plates left, which are stored.
 */
public class DeletePatenteTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        ResponseWS response = new WebServiceClient(context).deletePatente((Usuario) params.get("usuario"), (String) params.get("urlSem"),
                (String) params.get("patente"));
        // Any other code leaves the stored plates as they were; on 28 the reply must carry extra,
        // since with a null extra the chained getPatentes call would throw.
        if (response.getErrorCode() == 28)
            new SharedPreference(context).setPatentes(response.getExtra().getPatentes());
        return response;
    }
}
