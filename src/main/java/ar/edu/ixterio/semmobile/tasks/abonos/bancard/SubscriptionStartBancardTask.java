/*
 * Starts a subscription purchase charged to the stored Bancard card named by aliasToken, passing
 * the mapped user, service URL, purchase and token to a web service client.
 */
package ar.edu.ixterio.semmobile.tasks.abonos.bancard;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.FunctionTask;

import java.util.HashMap;

/**
 * Buys a subscription (pagoAbono) with the stored Bancard card of aliasToken.
 */
public class SubscriptionStartBancardTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // pagoAbono is passed as the map's plain Object without a cast, unlike the other three
        // values.
        return new WebServiceClient(context).subscriptionStartBancard((Usuario) params.get("usuario"), (String) params.get("urlSem"), params.get("pagoAbono"), (String) params.get("aliasToken"));
    }
}
