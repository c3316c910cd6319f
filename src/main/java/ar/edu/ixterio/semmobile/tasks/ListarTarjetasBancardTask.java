/*
 * Fetches the user's Bancard cards from the service, caches them in SharedPreference and returns
 * the service response unchanged.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.Collections;
import java.util.HashMap;

public class ListarTarjetasBancardTask implements FunctionTask {


    @Override
    public ResponseHttp execute(HashMap params, Context context) {

        Usuario usuario = (Usuario)params.get("usuario");
        String urlSEM = (String)params.get("urlSem");
        ResponseWS response = new WebServiceClient(context).listarTarjetasBancard(usuario, urlSEM);
        SharedPreference sharedPreference = new SharedPreference(context);
        // Only result code 1052 stores the returned cards; any other code clears the cache with an
        // empty list.
        sharedPreference.setTarjetasBancard(response.getErrorCode().equals(1052) ? response.getExtra().getTarjetasBancard() : Collections.emptyList());
        return response;
    }
}
