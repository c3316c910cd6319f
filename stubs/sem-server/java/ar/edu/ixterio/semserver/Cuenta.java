// Stand-in for the SEM web service: the app's start and the user's account (login,
// registration, validation codes, forgotten and changed passwords), and the lists the start's
// screens show (carriers, zones, tariffs).
package ar.edu.ixterio.semserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Random;

class Cuenta {

    private static final Random RANDOM = new Random();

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
        operaciones.put("getCarriers", (p, estado) -> lista(81, "carriers", estado.lista("carriers")));
        operaciones.put("getZonas", (p, estado) -> lista(40, "zones", estado.lista("zonas")));
        operaciones.put("getTarifas", (p, estado) -> {
            JsonArray tarifas = new JsonArray();
            for (JsonElement tarifa : estado.lista("tarifas"))
                if (tarifa.getAsJsonObject().get("idZona").getAsString().equals(p.get("idZona").getAsString()))
                    tarifas.add(tarifa);
            return lista(401, "tarifas", tarifas);
        });
        operaciones.put("registrarUsuario", Cuenta::registrarUsuario);
        operaciones.put("registrarUsuarioTelm", Cuenta::registrarUsuario);
        operaciones.put("olvideClave", (p, estado) -> olvideClave(p, estado, 140));
        operaciones.put("olvideClaveTelm", (p, estado) -> olvideClave(p, estado, 132));
        operaciones.put("cambiarClave", (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            String clave = p.get("claveNueva").getAsString();
            if (clave.equals(usuario.get("contrasenia").getAsString()))
                return Estado.respuesta(19, "La contraseña nueva debe ser distinta de la actual.");
            usuario.addProperty("contrasenia", clave);
            usuario.remove("cambiarClave");
            return Estado.respuesta(18, "Su contraseña fue cambiada. Ingrese con la nueva.");
        });
        operaciones.put("validateCellphoneLogin", (p, estado) -> validar(p, estado, "Cel", "validateCellphone"));
        operaciones.put("validateMailLogin", (p, estado) -> validar(p, estado, "Mail", "validateEmail"));
        operaciones.put("reenviarCodigoCel", (p, estado) -> reenviar(p, estado, "Cel"));
        operaciones.put("reenviarCodigoMail", (p, estado) -> reenviar(p, estado, "Mail"));
    }

    private static JsonObject lista(int codigo, String nombre, JsonArray lista) {
        JsonObject respuesta = Estado.respuesta(codigo, "");
        Estado.extra(respuesta).add(nombre, lista);
        return respuesta;
    }

    /**
     * A new user with the form's data. Without a password (SMS forms) one is made and sent by SMS.
     * When the municipio's registrationValidators ask for it, the user must first validate the
     * line and/or e-mail with the codes sent (codigoCel, codigoMail), and the answer is 36.
     */
    private static JsonObject registrarUsuario(JsonObject p, Estado estado) {
        if (texto(p, "tokenReCaptcha").isEmpty())
            return Estado.respuesta(103, "No se pudo verificar que no es un robot. Intente nuevamente.");
        String nombre = texto(p, "celular");
        if (estado.buscarUsuario(nombre) != null)
            return Estado.respuesta(94, "El usuario ya está registrado.");
        String email = texto(p, "email");
        String documento = texto(p, "numeroDocumento");
        for (JsonElement u : estado.lista("usuarios")) {
            if (!email.isEmpty() && email.equals(texto(u.getAsJsonObject(), "email")))
                return Estado.respuesta(97, "El e-mail ya está registrado.");
            if (!documento.isEmpty() && documento.equals(texto(u.getAsJsonObject(), "numeroDocumento")))
                return Estado.respuesta(106, "El documento ya está registrado.");
        }
        if (p.has("idCarrier") && !existe(estado.lista("carriers"), p.get("idCarrier")))
            return Estado.respuesta(104, "Elija su compañía de celular.");
        JsonObject usuario = new JsonObject();
        usuario.addProperty("usuario", nombre);
        String clave = texto(p, "pass");
        usuario.addProperty("contrasenia", clave.isEmpty() ? codigo() : clave);
        usuario.addProperty("email", email);
        usuario.addProperty("numeroDocumento", documento);
        usuario.addProperty("nroCuenta", String.valueOf(estado.nuevoId()));
        usuario.addProperty("saldo", 0.0);
        estado.lista("usuarios").add(usuario);
        String validadores = texto(estado.municipio(), "registrationValidators");
        if (!validadores.isEmpty()) {
            JsonObject validar = JsonParser.parseString(validadores).getAsJsonObject();
            if (activo(validar, "validateCellphone") || activo(validar, "validateEmail")) {
                usuario.add("validar", validar);
                usuario.addProperty("codigoCel", codigo());
                usuario.addProperty("codigoMail", codigo());
                JsonObject respuesta = Estado.respuesta(36, "Le enviamos un código para validar su cuenta.");
                Estado.extra(respuesta).addProperty("loginValidators", validar.toString());
                return respuesta;
            }
        }
        return clave.isEmpty() ? Estado.respuesta(102, "Su cuenta fue creada. Le enviamos su contraseña por SMS.")
                : Estado.respuesta(95, "Su cuenta fue creada. Ya puede ingresar.");
    }

    /** A new password for the user of that name or e-mail, which must be changed at the next login. */
    private static JsonObject olvideClave(JsonObject p, Estado estado, int codigo) {
        if (texto(p, "tokenReCaptcha").isEmpty())
            return Estado.respuesta(143, "No se pudo verificar que no es un robot. Intente nuevamente.");
        String dato = texto(p, "celular");
        for (JsonElement u : estado.lista("usuarios")) {
            JsonObject usuario = u.getAsJsonObject();
            if (dato.equals(texto(usuario, "usuario")) || dato.equals(texto(usuario, "email"))) {
                usuario.addProperty("contrasenia", codigo());
                usuario.addProperty("cambiarClave", true);
                return Estado.respuesta(codigo, codigo == 132 ? "Le enviamos una nueva contraseña a su e-mail."
                        : "Le enviamos una nueva contraseña.");
            }
        }
        return Estado.respuesta(142, "No hay ninguna cuenta con ese dato.");
    }

    /** Checks the code of the line (Cel) or e-mail (Mail); the user is validated when none is left. */
    private static JsonObject validar(JsonObject p, Estado estado, String medio, String validador) {
        JsonObject usuario = estado.buscarUsuario(texto(p, "celular"));
        if (usuario == null || !usuario.has("validar"))
            return Estado.respuesta(17, "El usuario no está registrado.");
        if (!usuario.get("codigo" + medio).getAsString().equals(texto(p, "codigo")))
            return Estado.respuesta(38, "El código no es correcto.");
        JsonObject validar = usuario.getAsJsonObject("validar");
        validar.addProperty(validador, false);
        if (!activo(validar, "validateCellphone") && !activo(validar, "validateEmail"))
            usuario.remove("validar");
        return Estado.respuesta(37, medio.equals("Cel") ? "Su celular fue validado." : "Su e-mail fue validado. Ya puede ingresar.");
    }

    private static JsonObject reenviar(JsonObject p, Estado estado, String medio) {
        JsonObject usuario = estado.buscarUsuario(texto(p, "celular"));
        if (usuario == null || !usuario.has("validar"))
            return Estado.respuesta(17, "El usuario no está registrado.");
        usuario.addProperty("codigo" + medio, codigo());
        return Estado.respuesta(35, "Le enviamos un nuevo código.");
    }

    private static String texto(JsonObject objeto, String campo) {
        return objeto.has(campo) && !objeto.get(campo).isJsonNull() ? objeto.get(campo).getAsString() : "";
    }

    private static boolean activo(JsonObject validar, String campo) {
        return validar.has(campo) && validar.get(campo).getAsBoolean();
    }

    private static boolean existe(JsonArray lista, JsonElement id) {
        for (JsonElement e : lista)
            if (e.getAsJsonObject().get("id").equals(id))
                return true;
        return false;
    }

    /** Six digits, as the codes and passwords the service sends by SMS or e-mail. */
    private static String codigo() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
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
