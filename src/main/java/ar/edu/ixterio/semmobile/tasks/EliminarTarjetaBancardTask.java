/*
 * Forwards the deletion of a stored card to the client, using usuario, urlSem and aliasToken from
 * params, and returns the reply unchecked.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Deletes the user's stored Bancard card of aliasToken.
 */
public class EliminarTarjetaBancardTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // No local card list is updated here, whatever code comes back.
        return new WebServiceClient(context).eliminarTarjetaBancard((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("aliasToken"));
    }
}
