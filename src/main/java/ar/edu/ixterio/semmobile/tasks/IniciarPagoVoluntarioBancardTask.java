package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a Bancard fine payment: on the vPOS page for a new card, or with the stored card of aliasToken.
 */
public class IniciarPagoVoluntarioBancardTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).iniciarPagoVoluntarioBancard((Usuario) params.get("usuario"), (String) params.get("urlSem"), (String) params.get("monto"), (String) params.get("email"), (String) params.get("acta"), (Number) params.get("fineId"), (String) params.get("aliasToken"));
    }
}
