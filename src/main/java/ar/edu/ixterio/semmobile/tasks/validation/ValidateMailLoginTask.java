/*
 * Checks a validation code for the account's e-mail, passing celular, codigo and the service URL
 * to a web service client.
 */
package ar.edu.ixterio.semmobile.tasks.validation;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * Checks the code sent to the new account's e-mail.
 */
public class ValidateMailLoginTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // The account is still looked up by the celular key, not by an e-mail key.
        return new WebServiceClient(context).validateMailLogin((String) params.get("celular"), (String) params.get("codigo"), (String) params.get("urlSem"));
    }
}
