/*
 * Passes usuario and urlSem from params to the client's polygon query and returns the reply; the
 * outlines are not cached here, so callers read them from the reply.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The parking zones' outlines; 130 with them in extra.segmentos.
 */
public class GetPoligonosTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).getPoligonos((Usuario) params.get("usuario"), (String) params.get("urlSem"));
    }
}
