/*
 * Needs no user, only urlSem; it fetches the carrier list and, when the code is 81, writes it to
 * SharedPreference so that later readers see the latest list.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.util.HashMap;

/**
 * Fetches the mobile phone companies and stores them for the registration forms; 81 with them.
 */
public class GetCarriersTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        ResponseWS response = new WebServiceClient(context).getCarriers((String) params.get("urlSem"));
        // On any other code the previously stored carriers stay; the reply is returned in both
        // cases.
        if (response.getErrorCode() == 81)
            new SharedPreference(context).setCarriers(response.getExtra().getCarriers());
        return response;
    }
}
