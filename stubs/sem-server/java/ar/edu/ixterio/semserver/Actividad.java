// Stand-in for the SEM web service: the account's movements, notifications, scheduled parkings,
// credit transfers and e-mail.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Actividad {

    /** Transfer limits: per transfer, per period of DIAS_PERIODO days, and the wait between two. */
    static final double MINIMO = 10, MAXIMO = 1000, MAXIMO_PERIODO = 1500;
    static final int DIAS_PERIODO = 30, MINUTOS_ENTRE_TRANSFERENCIAS = 10;
    static final String FECHA = "dd/MM/yyyy HH:mm";

    interface ConUsuario {
        JsonObject responder(JsonObject parametros, Estado estado, JsonObject usuario);
    }

    /** The operation for a logged-in user; an unknown session answers 11. */
    static SemServer.Operacion conUsuario(ConUsuario operacion) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            return usuario == null ? Estado.sesionCerrada() : operacion.responder(p, estado, usuario);
        };
    }

    static void registrar(Map<String, SemServer.Operacion> operaciones) {
        operaciones.put("getTransacciones", conUsuario(Actividad::transacciones));
        operaciones.put("notificacionesMobile", conUsuario((p, estado, usuario) -> {
            JsonArray notificaciones = new JsonArray();
            for (JsonElement e : estado.lista("notificaciones"))
                if (e.getAsJsonObject().get("usuario").getAsString().equals(usuario.get("usuario").getAsString()))
                    notificaciones.add(e);
            JsonObject respuesta = Estado.respuesta(197, "");
            Estado.extra(respuesta).add("notificationList", notificaciones);
            return respuesta;
        }));
        operaciones.put("getProgrammingParkings", conUsuario((p, estado, usuario) -> {
            JsonObject respuesta = Estado.respuesta(310, "");
            Estado.extra(respuesta).add("estacionamientoProgramado", lista(usuario, "estacionamientosProgramados"));
            return respuesta;
        }));
        operaciones.put("addProgrammingParking", conUsuario(Actividad::programar));
        operaciones.put("deleteProgrammingParking", conUsuario((p, estado, usuario) -> {
            JsonArray programados = lista(usuario, "estacionamientosProgramados");
            for (JsonElement e : programados)
                if (e.getAsJsonObject().get("grupoId").getAsLong() == p.get("id").getAsLong()) {
                    programados.remove(e);
                    return Estado.respuesta(308, "Estacionamiento programado eliminado.");
                }
            return Estado.respuesta(311, "El estacionamiento programado no existe.");
        }));
        operaciones.put("pasameSaldo", conUsuario(Actividad::transferir));
        operaciones.put("registrarMail", conUsuario((p, estado, usuario) -> {
            String email = p.get("email").getAsString().trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return Estado.respuesta(974, "El e-mail no es válido.");
            for (JsonElement u : estado.lista("usuarios"))
                if (u != usuario && u.getAsJsonObject().has("email") && u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email))
                    return Estado.respuesta(974, "El e-mail ya está registrado por otro usuario.");
            usuario.addProperty("email", email);
            return Estado.respuesta(973, "Su e-mail fue registrado.");
        }));
    }

    /** A per-user list, made when first used. */
    static JsonArray lista(JsonObject usuario, String nombre) {
        if (!usuario.has(nombre))
            usuario.add(nombre, new JsonArray());
        return usuario.getAsJsonArray(nombre);
    }

    /**
     * Records a movement of the user's account with its first operation (fechaHora as FECHA
     * writes it); the parking's stand-in records parkings here too. Answers it, for further
     * operations.
     */
    static JsonObject movimiento(Estado estado, JsonObject usuario, String tipo, String descripcion, double monto, String operacion, String fechaHora) {
        JsonObject movimiento = new JsonObject();
        movimiento.addProperty("id", estado.nuevoId());
        movimiento.addProperty("descripcion", descripcion);
        movimiento.addProperty("monto", monto);
        movimiento.addProperty("movementType", tipo);
        movimiento.add("operaciones", new JsonArray());
        operacion(movimiento, operacion, fechaHora);
        lista(usuario, "movimientos").add(movimiento);
        return movimiento;
    }

    static void operacion(JsonObject movimiento, String descripcion, String fechaHora) {
        JsonObject operacion = new JsonObject();
        operacion.addProperty("descripcion", descripcion);
        operacion.addProperty("fechaHora", fechaHora);
        movimiento.getAsJsonArray("operaciones").add(operacion);
    }

    /** Sends the user a notification, now. */
    static void notificar(Estado estado, JsonObject usuario, String mensaje) {
        JsonObject notificacion = new JsonObject();
        notificacion.addProperty("usuario", usuario.get("usuario").getAsString());
        notificacion.addProperty("message", mensaje);
        notificacion.addProperty("timestamp", Estado.ahora("yyyy-MM-dd HH:mm:ss"));
        estado.lista("notificaciones").add(notificacion);
    }

    /** The user's movements, newest first: those recorded and the payments the gateways marked paid. */
    private static JsonObject transacciones(JsonObject p, Estado estado, JsonObject usuario) {
        List<JsonObject> movimientos = new ArrayList<>();
        for (JsonElement e : lista(usuario, "movimientos"))
            movimientos.add(e.getAsJsonObject());
        for (JsonElement e : estado.lista("operaciones")) {
            JsonObject pago = e.getAsJsonObject();
            if (pago.get("usuario").getAsString().equals(usuario.get("usuario").getAsString()) && pago.get("estado").getAsString().equals("PAGADA")) {
                boolean carga = pago.get("tipo").getAsString().equals(Pagos.CARGA);
                JsonObject movimiento = new JsonObject();
                movimiento.add("id", pago.get("id"));
                movimiento.addProperty("descripcion", (carga ? "Carga de crédito" : "Pago voluntario") + " (" + pago.get("metodo").getAsString() + ")");
                movimiento.addProperty("monto", (carga ? 1 : -1) * pago.get("monto").getAsDouble());
                movimiento.addProperty("movementType", carga ? "CREDIT_CHARGE" : "VOLUNTARY_PAYMENT");
                movimiento.add("operaciones", new JsonArray());
                operacion(movimiento, "Pagada", pago.get("fecha").getAsString());
                movimientos.add(movimiento);
            }
        }
        movimientos.sort(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()).reversed());
        JsonArray transacciones = new JsonArray();
        movimientos.forEach(transacciones::add);
        JsonObject respuesta = Estado.respuesta(14, "");
        Estado.extra(respuesta).add("transacciones", transacciones);
        return respuesta;
    }

    private static JsonObject programar(JsonObject p, Estado estado, JsonObject usuario) {
        JsonObject alarma = p.getAsJsonObject("alarma").deepCopy();
        if (!alarma.has("matricula") || alarma.get("matricula").getAsString().isEmpty())
            return Estado.respuesta(311, "Ingrese la patente.");
        JsonObject zona = null;
        if (alarma.has("zona"))
            for (JsonElement z : estado.lista("zonas"))
                if (z.getAsJsonObject().get("id").getAsLong() == alarma.getAsJsonObject("zona").get("id").getAsLong())
                    zona = z.getAsJsonObject().deepCopy();
        if (zona == null)
            return Estado.respuesta(311, "Elija una zona.");
        if (alarma.getAsJsonArray("dias").size() == 0)
            return Estado.respuesta(311, "Elija al menos un día.");
        if (alarma.get("horaInicio").getAsString().compareTo(alarma.get("horaFin").getAsString()) >= 0)
            return Estado.respuesta(311, "La hora de fin debe ser posterior a la de inicio.");
        alarma.addProperty("matricula", alarma.get("matricula").getAsString().toUpperCase());
        alarma.add("zona", zona);
        alarma.addProperty("grupoId", estado.nuevoId());
        alarma.addProperty("habilitado", true);
        lista(usuario, "estacionamientosProgramados").add(alarma);
        return Estado.respuesta(309, "Estacionamiento programado.");
    }

    private static JsonObject transferir(JsonObject p, Estado estado, JsonObject usuario) {
        if (!estado.municipio().get("pasameSaldo").getAsBoolean())
            return Estado.respuesta(60, "La transferencia de crédito no está habilitada.");
        JsonObject destino = estado.buscarUsuario(p.get("userTo").getAsString());
        if (destino == null)
            return Estado.respuesta(54, "El usuario destino no está registrado.");
        if (destino == usuario)
            return Estado.respuesta(63, "No puede transferirse crédito a sí mismo.");
        double monto;
        try {
            monto = Double.parseDouble(p.get("monto").getAsString().replace(",", "."));
        } catch (NumberFormatException e) {
            return Estado.respuesta(55, "El monto no es válido.");
        }
        JsonObject respuesta;
        if (monto < MINIMO) {
            respuesta = Estado.respuesta(56, "Monto insuficiente.");
            Estado.extra(respuesta).addProperty("minimum", MINIMO);
            return respuesta;
        }
        if (monto > MAXIMO) {
            respuesta = Estado.respuesta(57, "Monto excedido.");
            Estado.extra(respuesta).addProperty("maximum", MAXIMO);
            return respuesta;
        }
        long ahora = System.currentTimeMillis(), desde = ahora - DIAS_PERIODO * 86400000L;
        JsonArray transferencias = lista(usuario, "transferencias");
        double enPeriodo = 0;
        for (JsonElement e : transferencias)
            if (e.getAsJsonObject().get("millis").getAsLong() >= desde)
                enPeriodo += e.getAsJsonObject().get("monto").getAsDouble();
        if (transferencias.size() > 0) {
            JsonObject ultima = transferencias.get(transferencias.size() - 1).getAsJsonObject();
            long espera = ultima.get("millis").getAsLong() + MINUTOS_ENTRE_TRANSFERENCIAS * 60000L - ahora;
            if (espera > 0) {
                respuesta = Estado.respuesta(72, "Transferencia reciente.");
                JsonObject extra = Estado.extra(respuesta);
                extra.add("balance", usuario.get("saldo"));
                extra.add("transferDate", ultima.get("fecha"));
                extra.add("code", ultima.get("code"));
                extra.addProperty("minNextTransfer", (espera + 59999) / 60000);
                return respuesta;
            }
        }
        if (enPeriodo + monto > MAXIMO_PERIODO) {
            respuesta = Estado.respuesta(58, "Superó el máximo del período.");
            JsonObject extra = Estado.extra(respuesta);
            extra.addProperty("start", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(desde)));
            extra.addProperty("end", Estado.ahora("dd/MM/yyyy"));
            extra.addProperty("maximum", MAXIMO_PERIODO);
            return respuesta;
        }
        if (monto > usuario.get("saldo").getAsDouble())
            return Estado.respuesta(59, "Saldo insuficiente.");

        long code = estado.nuevoId();
        String de = usuario.get("usuario").getAsString(), para = destino.get("usuario").getAsString();
        usuario.addProperty("saldo", usuario.get("saldo").getAsDouble() - monto);
        destino.addProperty("saldo", destino.get("saldo").getAsDouble() + monto);
        JsonObject transferencia = new JsonObject();
        transferencia.addProperty("code", code);
        transferencia.addProperty("millis", ahora);
        transferencia.addProperty("monto", monto);
        transferencia.addProperty("fecha", Estado.ahora(FECHA));
        transferencias.add(transferencia);
        movimiento(estado, usuario, "CREDIT_TRANSFER", "Transferencia a " + para, -monto, "Transferencia Nº " + code, transferencia.get("fecha").getAsString());
        movimiento(estado, destino, "CREDIT_TRANSFER", "Transferencia de " + de, monto, "Transferencia Nº " + code, transferencia.get("fecha").getAsString());
        notificar(estado, destino, "Recibió una transferencia de crédito de " + de + ".");

        respuesta = Estado.respuesta(61, "Transferencia realizada.");
        JsonObject extra = Estado.extra(respuesta);
        extra.add("balance", usuario.get("saldo"));
        extra.addProperty("code", code);
        extra.addProperty("userFrom", de);
        extra.addProperty("userTo", para);
        extra.addProperty("amount", monto);
        return respuesta;
    }
}
