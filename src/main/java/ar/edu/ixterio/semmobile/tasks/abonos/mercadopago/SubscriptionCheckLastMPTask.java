/*
 * Asks for the user's last Mercado Pago subscription purchase; only the mapped user and service
 * URL are sent, so no operation id is needed.
 */
package ar.edu.ixterio.semmobile.tasks.abonos.mercadopago;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * The user's last subscription purchase through Mercado Pago.
 */
public class SubscriptionCheckLastMPTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // The client is built for this call and its answer is returned as is.
        return new WebServiceClient(context).subscriptionCheckLastMP((Usuario) params.get("usuario"), (String) params.get("urlSem"));
    }
}
