/*
 * Asks for tariffs by zone without any user: only idZona and urlSem are read from params, both as
 * Strings, and the reply is returned unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Fetches the tariffs of one zone; 401 with them.
 */
public class GetTarifasTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).getTarifas((String) params.get("idZona"), (String) params.get("urlSem"));
    }
}
