package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The parking places near a point, only the free ones when onlyFree; 209 or 1013 with them in
 * extra.sensors, 1014 when there is none.
 */
public class BuscarSensorPorCoordenadasTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).buscarSensoresPorCoordenadas((Usuario) params.get("usuario"), (String) params.get("urlSem"),
                (Double) params.get("latitud"), (Double) params.get("longitud"), (Boolean) params.get("onlyFree"));
    }
}
