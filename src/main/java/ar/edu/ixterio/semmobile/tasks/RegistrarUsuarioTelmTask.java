package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Registers a new user from the TELM form (mobile line, e-mail, and document and birth date where
 * the municipio asks for them).
 */
public class RegistrarUsuarioTelmTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        return new WebServiceClient(context).registrarUsuarioTelm(params);
    }
}
