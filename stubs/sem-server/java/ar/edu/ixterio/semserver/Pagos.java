// Stand-in for the SEM web service: credit charges and fine payments through the payment
// gateways. A gateway is not rebuilt: each payment opened stays PENDIENTE until a test's own call
// (Estado.marcarPago) marks it paid or refused; a paid credit charge adds to the balance.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Pagos {

    static final String CARGA = "CARGA";
    static final String PAGO = "PAGO_VOLUNTARIO";

    static void registrar(Map<String, SemServer.Operacion> operaciones, Map<String, SemServer.Pagina> paginas) {
        operaciones.put("consultarUltimaCargaCreditoEcopago", ultima("ecopago", CARGA, 164, 165));
        operaciones.put("consultarUltimoPagoVoluntarioEcopago", ultima("ecopago", PAGO, 170, 171));
        operaciones.put("consultarUltimaCargaCreditoMercadoPago", ultima("mercadopago", CARGA, 121, 120));
        operaciones.put("consultarUltimoPagoVoluntarioMercadoPago", ultima("mercadopago", PAGO, 129, 128));
        operaciones.put("consultarEstadoTransaccionTodoPago", (p, estado) ->
                ultima("todopago", tipo(p), 155, 156).responder(p, estado));
        operaciones.put("consultarUltimaTransaccionDecidir", (p, estado) ->
                ultima("decidir", tipo(p), 87, 88).responder(p, estado));
        operaciones.put("listarTarjetasBancard", (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            if (!usuario.has("tarjetasBancard") || usuario.getAsJsonArray("tarjetasBancard").size() == 0)
                return Estado.respuesta(1051, "No tiene tarjetas registradas.");
            JsonObject respuesta = Estado.respuesta(1052, "Tarjetas actualizadas.");
            Estado.extra(respuesta).add("tarjetasBancard", usuario.get("tarjetasBancard"));
            return respuesta;
        });
    }

    /** CARGA or PAGO_VOLUNTARIO, from the gateway's operation type (..._CREDIT_CHARGE or ..._FINE_...). */
    private static String tipo(JsonObject p) {
        return p.get("tipoOperacion").getAsString().endsWith("CREDIT_CHARGE") ? CARGA : PAGO;
    }

    /** Answers the user's last operation of that method and type, or the code for none. */
    static SemServer.Operacion ultima(String metodo, String tipo, int codigo, int ninguna) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            JsonObject operacion = ultima(estado, usuario, metodo, tipo);
            if (operacion == null)
                return Estado.respuesta(ninguna, "No registra operaciones.");
            JsonObject respuesta = Estado.respuesta(codigo, "");
            respuesta.add("extra", vista(operacion));
            return respuesta;
        };
    }

    static JsonObject ultima(Estado estado, JsonObject usuario, String metodo, String tipo) {
        JsonObject ultima = null;
        for (JsonElement e : estado.lista("operaciones")) {
            JsonObject operacion = e.getAsJsonObject();
            if (operacion.get("usuario").getAsString().equals(usuario.get("usuario").getAsString())
                    && operacion.get("metodo").getAsString().equals(metodo) && operacion.get("tipo").getAsString().equals(tipo))
                ultima = operacion;
        }
        return ultima;
    }

    /** Opens a pending payment of the user through that gateway. */
    static JsonObject abrir(Estado estado, JsonObject usuario, String metodo, String tipo, double monto) {
        JsonObject operacion = new JsonObject();
        long id = estado.nuevoId();
        operacion.addProperty("id", id);
        operacion.addProperty("usuario", usuario.get("usuario").getAsString());
        operacion.addProperty("metodo", metodo);
        operacion.addProperty("tipo", tipo);
        operacion.addProperty("monto", monto);
        operacion.addProperty("estado", "PENDIENTE");
        operacion.addProperty("fecha", Estado.ahora("dd/MM/yyyy HH:mm"));
        estado.lista("operaciones").add(operacion);
        return operacion;
    }

    /** The operation as the app reads it, its state named as that gateway names it. */
    static JsonObject vista(JsonObject operacion) {
        JsonObject extra = operacion.deepCopy();
        extra.remove("usuario");
        String nombre = nombreEstado(operacion.get("metodo").getAsString(), operacion.get("estado").getAsString());
        extra.addProperty("estado", nombre);
        extra.addProperty("status", nombre);
        return extra;
    }

    static String nombreEstado(String metodo, String estado) {
        switch (metodo) {
            case "mercadopago":
                return estado.equals("PAGADA") ? "PAGA" : estado.equals("RECHAZADA") ? "CANCELADA" : estado;
            case "ecopago":
                return estado;
            default:
                return Map.of("PENDIENTE", "PENDING", "PAGADA", "PAID", "CANCELADA", "CANCELLED", "RECHAZADA", "REJECTED").get(estado);
        }
    }

    static void marcar(Estado estado, long id, boolean pagado) {
        for (JsonElement e : estado.lista("operaciones")) {
            JsonObject operacion = e.getAsJsonObject();
            if (operacion.get("id").getAsLong() == id && operacion.get("estado").getAsString().equals("PENDIENTE")) {
                operacion.addProperty("estado", pagado ? "PAGADA" : "RECHAZADA");
                JsonObject usuario = estado.buscarUsuario(operacion.get("usuario").getAsString());
                if (pagado && operacion.get("tipo").getAsString().equals(CARGA))
                    usuario.addProperty("saldo", usuario.get("saldo").getAsDouble() + operacion.get("monto").getAsDouble());
            }
        }
    }
}
