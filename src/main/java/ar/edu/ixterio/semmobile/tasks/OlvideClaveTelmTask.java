package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Asks for a new password for the mobile line given (TELM); it goes to the account's e-mail.
 */
public class OlvideClaveTelmTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).olvideClaveTelm((String) params.get("celular"), (String) params.get("tokenReCaptcha"),
                (String) params.get("urlSem"));
    }
}
