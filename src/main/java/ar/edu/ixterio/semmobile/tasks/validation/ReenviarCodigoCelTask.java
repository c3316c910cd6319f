/*
 * Requests a fresh validation code for the mobile line in celular, sending only that number and
 * the service URL, with no Usuario.
 */
package ar.edu.ixterio.semmobile.tasks.validation;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * Asks for a new code for the new account's mobile line.
 */
public class ReenviarCodigoCelTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // celular and urlSem are cast to String; an absent key reaches the client as null.
        return new WebServiceClient(context).reenviarCodigoCel((String) params.get("celular"), (String) params.get("urlSem"));
    }
}
