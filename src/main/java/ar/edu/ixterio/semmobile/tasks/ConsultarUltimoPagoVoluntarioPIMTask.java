/*
 * Hands the usuario and urlSem entries of params to the client's PIM lookup and returns that
 * answer without reading or storing any of it.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The user's last PIM fine payment.
 */
public class ConsultarUltimoPagoVoluntarioPIMTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // A wrong value type under either key throws before any request is made.
        return new WebServiceClient(context).consultarUltimoPagoVoluntarioPIM((Usuario) params.get("usuario"), (String) params.get("urlSem"));
    }
}
