/*
 * Sends the e-mail to the service and, only when the answer's error code is 973, copies it into
 * the mapped user and stores that user in the shared preferences.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Registers the user's e-mail; once the service takes it (973) the stored user keeps it.
 */
public class RegistrarMailTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String email = (String) params.get("email");
        ResponseWS response = new WebServiceClient(context).registrarMail(usuario, (String) params.get("urlSem"), email);
        // Any other code leaves both the user object and the stored user unchanged; the response
        // is returned either way.
        if (response.getErrorCode() == 973) {
            usuario.setEmail(email);
            // Saving after setEmail means later reads of the stored user see the new address.
            new SharedPreference(context).setUsuario(usuario);
        }
        return response;
    }
}
