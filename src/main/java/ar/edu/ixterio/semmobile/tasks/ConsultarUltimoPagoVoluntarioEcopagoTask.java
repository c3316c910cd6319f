/*
 * Looks up the Ecopago fine payment by handing usuario and urlSem from params to the client,
 * returning whatever it answers and leaving stored preferences untouched.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * The user's last Ecopago fine payment.
 */
public class ConsultarUltimoPagoVoluntarioEcopagoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // Keys are case-sensitive, so urlSem must be spelled exactly so.
        return new WebServiceClient(context).consultarUltimoPagoVoluntarioEcopago((Usuario) params.get("usuario"), (String) params.get("urlSem"));
    }
}
