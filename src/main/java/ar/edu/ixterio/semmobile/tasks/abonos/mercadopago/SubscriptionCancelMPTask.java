/*
 * Cancels a pending Mercado Pago subscription purchase, named by idOperacion, through one web
 * service client call whose answer is returned unchanged.
 */
package ar.edu.ixterio.semmobile.tasks.abonos.mercadopago;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * Cancels the pending subscription purchase through Mercado Pago.
 */
public class SubscriptionCancelMPTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // The user, service URL and operation id are read by key; an absent one reaches the client
        // as null.
        return new WebServiceClient(context).subscriptionCancelMP((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("idOperacion"));
    }
}
