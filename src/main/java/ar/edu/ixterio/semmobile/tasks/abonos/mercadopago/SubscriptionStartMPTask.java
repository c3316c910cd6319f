package ar.edu.ixterio.semmobile.tasks.abonos.mercadopago;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.PagoAbono;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * Starts the purchase of a subscription (pagoAbono) through Mercado Pago; the answer carries the checkout.
 */
public class SubscriptionStartMPTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).subscriptionStartMP((Usuario) params.get("usuario"), (String) params.get("urlSem"), (PagoAbono) params.get("pagoAbono"));
    }
}
