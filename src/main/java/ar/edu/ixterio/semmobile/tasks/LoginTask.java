package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Logs the user in. An answer that carries a token stores the user with it, and with the account
 * data the service returned, for the calls that follow.
 */
public class LoginTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        ResponseWS response = new WebServiceClient(context).login(usuario, (String) params.get("urlSem"));
        if (response.getToken() != null) {
            Usuario cuenta = response.getExtra() != null && response.getExtra().getUsuario() != null ? response.getExtra().getUsuario() : usuario;
            cuenta.setUsuario(usuario.getUsuario());
            cuenta.setContrasenia(usuario.getContrasenia());
            cuenta.setIdMunicipio(usuario.getIdMunicipio());
            cuenta.setToken(response.getToken());
            new SharedPreference(context).setUsuario(cuenta);
        }
        return response;
    }
}
