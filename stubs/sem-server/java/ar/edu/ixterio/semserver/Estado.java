// Stand-in for the SEM web service: its whole state, in memory, seeded from sem-server-data.json.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Estado {

    private final JsonObject datos;
    private final Map<String, JsonObject> sesiones = new HashMap<>();
    private long ultimoId = 1000;

    Estado(String base) {
        try (Reader in = new InputStreamReader(Estado.class.getResourceAsStream("/sem-server-data.json"), StandardCharsets.UTF_8)) {
            datos = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("sem-server-data.json", e);
        }
        municipio().addProperty("urlSem", base + "/sem");
        municipio().addProperty("urlMunicipio", base + "/municipio");
        datos.add("operaciones", new JsonArray());
    }

    /** The municipio's parameters, as GET_PARAMETROS answers them; a test may change them. */
    public JsonObject municipio() {
        return datos.getAsJsonObject("municipio");
    }

    /** One list of the data file (usuarios, zonas, sensores, ...) or of what the service made. */
    public JsonArray lista(String nombre) {
        if (!datos.has(nombre))
            datos.add(nombre, new JsonArray());
        return datos.getAsJsonArray(nombre);
    }

    public JsonObject objeto(String nombre) {
        return datos.getAsJsonObject(nombre);
    }

    public JsonObject buscarUsuario(String usuario) {
        for (JsonElement u : lista("usuarios"))
            if (u.getAsJsonObject().get("usuario").getAsString().equals(usuario))
                return u.getAsJsonObject();
        return null;
    }

    /** The user whose session token the request's usuario carries, or null. */
    public JsonObject usuario(JsonObject parametros) {
        JsonElement usuario = parametros.get("usuario");
        if (usuario == null || !usuario.isJsonObject() || !usuario.getAsJsonObject().has("token"))
            return null;
        return sesiones.get(usuario.getAsJsonObject().get("token").getAsString());
    }

    String abrirSesion(JsonObject usuario) {
        String token = UUID.randomUUID().toString();
        sesiones.put(token, usuario);
        return token;
    }

    long nuevoId() {
        return ++ultimoId;
    }

    static String ahora(String patron) {
        return new SimpleDateFormat(patron).format(new Date());
    }

    /** Opens a pending payment of that user, as the gateway's start would; answers its id. */
    public synchronized long abrirPago(String usuario, String metodo, String tipo, double monto) {
        return Pagos.abrir(this, buscarUsuario(usuario), metodo, tipo, monto).get("id").getAsLong();
    }

    /** Marks the payment with this id paid or refused, as its gateway would. */
    public synchronized void marcarPago(long id, boolean pagado) {
        Pagos.marcar(this, id, pagado);
    }

    static JsonObject respuesta(int codigo, String mensaje) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("errorCode", codigo);
        respuesta.addProperty("messageError", mensaje);
        return respuesta;
    }

    static JsonObject extra(JsonObject respuesta) {
        if (!respuesta.has("extra"))
            respuesta.add("extra", new JsonObject());
        return respuesta.getAsJsonObject("extra");
    }

    static JsonObject sesionCerrada() {
        return respuesta(11, "Su sesión ha expirado. Ingrese nuevamente.");
    }
}
