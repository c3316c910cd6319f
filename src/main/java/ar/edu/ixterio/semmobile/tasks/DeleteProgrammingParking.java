/*
 * Sends the deletion of a scheduled parking to the client and returns its reply without touching
 * stored preferences.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Deletes a scheduled parking by its group id.
 */
public class DeleteProgrammingParking implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // The id entry must be a Long; an Integer put under that key makes the cast throw
        // ClassCastException.
        return new WebServiceClient(context).deleteProgrammingParking((Usuario) params.get("usuario"), (String) params.get("urlSem"), (Long) params.get("id"));
    }
}
