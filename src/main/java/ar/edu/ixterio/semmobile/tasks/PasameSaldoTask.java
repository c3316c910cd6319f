/*
 * Moves part of the user's balance to another user through one web service client call and returns
 * the answer unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Transfers credit of the user's balance to another user.
 */
public class PasameSaldoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // The amount goes on as the unparsed string in monto, and userTo names the receiver; both
        // come straight from the map.
        return new WebServiceClient(context).pasameSaldo((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"), (String) params.get("userTo"));
    }
}
