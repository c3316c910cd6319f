/*
 * Fetches zones and, only on code 40, replaces the stored zone list with the one in the reply, so
 * spinners filled from preferences reflect the last successful fetch.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.util.HashMap;

/**
 * Fetches the municipio's parking zones and stores them for the screens' zone spinners; 40 with
 * them.
 */
public class GetZonasTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // allZones must be stored as a Boolean, or the cast throws ClassCastException.
        ResponseWS response = new WebServiceClient(context).getZonas((Boolean) params.get("allZones"), (String) params.get("urlSem"));
        if (response.getErrorCode() == 40)
            new SharedPreference(context).setZonas(response.getExtra().getZones());
        return response;
    }
}
