package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Asks for the app's minimum and latest versions and where to download it; 39 with them.
 */
public class GetVersionTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).getVersion((String) params.get("urlsem"));
    }
}
