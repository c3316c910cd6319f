package ar.edu.ixterio.semmobile.tasks.abonos.epagos;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.PagoAbono;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * Starts the purchase of a subscription (pagoAbono) through ePago; the answer carries the payment form.
 */
public class SubscriptionStartEpagosTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).subscriptionStartEpagos((Usuario) params.get("usuario"), (String) params.get("urlSem"), (PagoAbono) params.get("pagoAbono"));
    }
}
