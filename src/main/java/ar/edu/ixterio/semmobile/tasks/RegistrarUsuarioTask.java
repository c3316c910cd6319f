package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * Registers a new user from the MAIL or TELG/TEXTO form. The user name sent ("celular") is kept as
 * the account whose code a validation asks for.
 */
public class RegistrarUsuarioTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        new SharedPreference(context).guardarCelularRegistracion((String) params.get("celular"));
        return new WebServiceClient(context).registrarUsuario(params);
    }
}
