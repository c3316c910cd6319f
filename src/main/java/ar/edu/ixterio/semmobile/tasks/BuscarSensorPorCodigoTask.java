package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The parking place with that code; 1017 with it in extra.sensor, null when there is none.
 */
public class BuscarSensorPorCodigoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).buscarSensorPorCodigo((Usuario) params.get("usuario"), (String) params.get("urlSem"),
                (String) params.get("externalSensorId"));
    }
}
