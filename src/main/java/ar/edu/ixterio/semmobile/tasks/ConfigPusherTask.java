package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Registers (or drops, with activa false) this device's push id for the user.
 */
public class ConfigPusherTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).configPusher((String) params.get("regId"), (Usuario) params.get("usuario"),
                (String) params.get("urlSem"), (Boolean) params.get("activa"));
    }
}
