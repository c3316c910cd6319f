// Stand-in for the SEM web service: the app's start and the user's account.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonObject;

import java.util.Map;

class Cuenta {

    static void registrar(Map<String, SemServer.Operacion> operaciones) {
        operaciones.put("getParametros", (p, estado) -> {
            JsonObject respuesta = Estado.respuesta(23, "");
            respuesta.add("municipio", estado.municipio());
            return respuesta;
        });
        operaciones.put("getVersion", (p, estado) -> {
            JsonObject respuesta = Estado.respuesta(39, "");
            respuesta.add("extra", estado.objeto("version"));
            return respuesta;
        });
        operaciones.put("login", Cuenta::login);
        operaciones.put("configPusher", (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            usuario.addProperty("regId", p.get("activa").getAsBoolean() ? p.get("regId").getAsString() : "");
            return Estado.respuesta(199, "Notificaciones configuradas.");
        });
    }

    private static JsonObject login(JsonObject p, Estado estado) {
        JsonObject datos = p.getAsJsonObject("usuario");
        JsonObject usuario = estado.buscarUsuario(datos.get("usuario").getAsString());
        if (usuario == null)
            return Estado.respuesta(17, "El usuario no está registrado.");
        if (!usuario.get("contrasenia").getAsString().equals(datos.get("contrasenia").getAsString()))
            return Estado.respuesta(20, "La contraseña es incorrecta.");
        JsonObject respuesta;
        if (usuario.has("cuentaMigrada"))
            respuesta = Estado.respuesta(182, "Su cuenta cambió.");
        else if (usuario.has("cambiarClave"))
            respuesta = Estado.respuesta(16, "Debe cambiar su contraseña.");
        else if (usuario.has("validar")) {
            respuesta = Estado.respuesta(36, "Valide su cuenta con el código que le enviamos.");
            Estado.extra(respuesta).addProperty("loginValidators", usuario.get("validar").toString());
        } else
            respuesta = Estado.respuesta(15, "");
        respuesta.addProperty("token", estado.abrirSesion(usuario));
        JsonObject cuenta = new JsonObject();
        for (String campo : new String[]{"email", "nroCuenta", "tipoCuenta"})
            if (usuario.has(campo))
                cuenta.add(campo, usuario.get(campo));
        Estado.extra(respuesta).add("usuario", cuenta);
        return respuesta;
    }
}
