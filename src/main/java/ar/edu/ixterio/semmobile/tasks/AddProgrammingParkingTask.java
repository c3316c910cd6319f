package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Schedules a parking: a plate in a zone on some days, between two hours.
 */
public class AddProgrammingParkingTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).addProgrammingParking((Usuario) params.get("usuario"), (String) params.get("urlSem"), (Alarma) params.get("alarma"));
    }
}
