package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.util.HashMap;

/**
 * The parking zones; 40 with them in extra.zones, which are stored.
 */
public class GetZonasTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        ResponseWS response = new WebServiceClient(context).getZonas((String) params.get("urlSem"), (Boolean) params.get("allZones"));
        if (response.getErrorCode() == 40)
            new SharedPreference(context).setZonas(response.getExtra().getZones());
        return response;
    }
}
