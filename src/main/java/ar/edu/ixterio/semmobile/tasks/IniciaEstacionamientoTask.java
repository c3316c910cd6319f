package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts parking the plate in the zone, at the sensor's place when one was chosen; 3 when it
 * started.
 */
public class IniciaEstacionamientoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).iniciarEstacionamiento((Usuario) params.get("usuario"), (String) params.get("urlSem"),
                (String) params.get("matricula"), (Long) params.get("idZona"), (String) params.get("externalSensorId"));
    }
}
