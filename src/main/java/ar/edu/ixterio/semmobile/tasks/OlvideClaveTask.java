package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Asks for a new password for the user name or e-mail given ("celular").
 */
public class OlvideClaveTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).olvideClave((String) params.get("celular"), (String) params.get("tokenReCaptcha"),
                (String) params.get("urlSem"));
    }
}
