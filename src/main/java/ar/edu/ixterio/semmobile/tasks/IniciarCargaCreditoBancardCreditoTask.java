package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a Bancard credit charge: on the vPOS page for a new card, or with the stored card of aliasToken.
 */
public class IniciarCargaCreditoBancardCreditoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).iniciarCargaBancardCredito((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"), (String) params.get("email"), (String) params.get("ruc"), (String) params.get("denominacion"), (String) params.get("taxPayerType"), (String) params.get("corporateName"), (String) params.get("aliasToken"));
    }
}
