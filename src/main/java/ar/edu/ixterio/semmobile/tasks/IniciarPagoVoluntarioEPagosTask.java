/*
 * Sends usuario, urlSem, monto, acta and fineId from params to the client's ePago fine call and
 * returns the reply without storing it.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts an ePago fine payment.
 */
public class IniciarPagoVoluntarioEPagosTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        // fineId must be a Long: an Integer such as 42, boxed from an int literal, makes the cast
        // throw ClassCastException.
        return new WebServiceClient(context).iniciarPagoVoluntarioEPagos((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"), (String) params.get("acta"), (Long) params.get("fineId"));
    }
}
