// Stand-in for the SEM web service: credit charges, the fines of a plate, the subscriptions (abonos)
// a plate can buy, and their payments through the payment gateways. A gateway is not rebuilt: each
// payment opened stays PENDIENTE until a test's own call (Estado.marcarPago) marks it paid or
// refused; a paid credit charge adds to the balance, a paid fine payment marks its fine paid. The
// gateways' own pages (checkouts, form targets) are named on a host that never resolves; the pages
// the app loads from this service (Bancard's getHTML and registerCard) are plain HTML.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class Pagos {

    static final String CARGA = "CARGA";
    static final String PAGO = "PAGO_VOLUNTARIO";
    static final String ABONO = "ABONO";

    /** The gateways' own pages, which are not rebuilt. */
    static final String PASARELA = "https://pasarela.invalid/";

    /** What an answer carries about an operation it acted on. */
    interface Accion {
        JsonObject extra(JsonObject operacion, Estado estado);
    }

    static final Accion VISTA = (operacion, estado) -> vista(operacion);

    static void registrar(Map<String, SemServer.Operacion> operaciones, Map<String, SemServer.Pagina> paginas) {
        // Credit charges: start (the operation opened, pending), cancel, and what each screen asks more
        operaciones.put("iniciarCargaCreditoMercadoPago", iniciar("mercadopago", 114, VISTA));
        operaciones.put("cancelarCargaCreditoMercadoPago", pendiente("mercadopago", 116, Pagos::cancelar));
        operaciones.put("consultarUltimaCargaCreditoBancard", ultima("bancard", CARGA, 1043, 1046));
        operaciones.put("iniciarCargaBancardCredito", iniciarBancard(CARGA, 1053));
        operaciones.put("cancelarTransaccionBancard", pendiente("bancard", 1034, Pagos::cancelar));
        operaciones.put("eliminarTarjetaBancard", Pagos::eliminarTarjeta);
        operaciones.put("iniciarTransaccionDecidir", iniciar("decidir", 85, VISTA));
        operaciones.put("obtenerParametrosDecidir", pendiente("decidir", 86, Pagos::formDecidir));
        operaciones.put("cancelarTransaccionDecidir", pendiente("decidir", 89, Pagos::cancelar));
        operaciones.put("consultarUltimaCargaCreditoMacroClick", ultima("macroclick", CARGA, 260, 261));
        operaciones.put("iniciarCargaCreditoMacroClick", iniciar("macroclick", 262, Pagos::formMacroClick));
        operaciones.put("cancelarCargaCreditoMacroClick", pendiente("macroclick", 263, Pagos::cancelar));
        operaciones.put("consultarUltimaCargaCreditoEpago", ultima("epagos", CARGA, 250, 251));
        operaciones.put("iniciarCargaCreditoEPagos", iniciar("epagos", 252, VISTA));
        operaciones.put("obtenerParametrosEPagos", pendiente("epagos", 253, Pagos::formEPago));
        operaciones.put("cancelarCargaCreditoEPago", pendiente("epagos", 254, Pagos::cancelar));
        operaciones.put("iniciarCargaCreditoTodoPago", iniciar("todopago", 150, VISTA));
        operaciones.put("cancelarOperacionPendienteTodoPago", pendiente("todopago", 152, Pagos::cancelar));
        operaciones.put("iniciarCargaCreditoEcopago", iniciar("ecopago", 160, VISTA));
        operaciones.put("cancelarCargaCreditoEcopago", pendiente("ecopago", 162, Pagos::cancelar));
        operaciones.put("consultarUltimaCargaCreditoPIM", ultima("pim", CARGA, 240, 241));
        operaciones.put("iniciarCargaCreditoPIM", iniciar("pim", 242, VISTA));
        operaciones.put("cancelarCargaCreditoPIM", pendiente("pim", 243, Pagos::cancelar));
        // completing hands the payment to PIM, whose confirmation (a test's call) pays it
        operaciones.put("completarOperacionPendientePIM", pendiente("pim", 244, VISTA));
        operaciones.put("consultarUltimaTransaccionPagoUno", ultima("pagouno", CARGA, 270, 271));
        operaciones.put("iniciarCargaCreditoPagoUno", iniciar("pagouno", 272, VISTA));
        operaciones.put("cancelarOperacionPendientePagoUno", pendiente("pagouno", 273, Pagos::cancelar));
        paginas.put("getHTML", (q, estado) -> {
            for (JsonElement e : estado.lista("operaciones"))
                if (q.get("processIDValue").equals(texto(e.getAsJsonObject(), "processId")))
                    return pagina("Pago Nº " + e.getAsJsonObject().get("transactionId").getAsString() + " por $ "
                            + e.getAsJsonObject().get("monto").getAsString());
            return pagina("La operación no existe.");
        });
        paginas.put("registerCard", (q, estado) -> {
            JsonObject p = new JsonObject();
            p.add("usuario", new JsonObject());
            p.getAsJsonObject("usuario").addProperty("token", q.get("token"));
            return pagina(estado.usuario(p) == null ? "Su sesión ha expirado."
                    : "Nueva tarjeta del usuario " + q.get("celular") + " (" + q.get("email") + ")");
        });
        operaciones.put("consultarUltimaCargaCreditoEcopago", ultima("ecopago", CARGA, 164, 165));
        operaciones.put("consultarUltimoPagoVoluntarioEcopago", ultima("ecopago", PAGO, 170, 171));
        operaciones.put("consultarUltimaCargaCreditoMercadoPago", ultima("mercadopago", CARGA, 121, 120));
        operaciones.put("consultarUltimoPagoVoluntarioMercadoPago", ultima("mercadopago", PAGO, 129, 128));
        operaciones.put("consultarEstadoTransaccionTodoPago", (p, estado) ->
                ultima("todopago", tipo(p), 155, 156).responder(p, estado));
        operaciones.put("consultarUltimaTransaccionDecidir", (p, estado) ->
                ultima("decidir", tipo(p), 87, 88).responder(p, estado));
        // Fines: the plate's unpaid ones, and their payments (the same gateways, type PAGO_VOLUNTARIO)
        operaciones.put("payableFines", Pagos::multas);
        operaciones.put("iniciarPagoVoluntarioMercadoPago", iniciar("mercadopago", PAGO, 124, VISTA));
        operaciones.put("cancelarPagoVoluntarioMercadoPago", pendiente("mercadopago", 126, Pagos::cancelar));
        operaciones.put("iniciarPagoVoluntarioBancard", iniciarBancard(PAGO, 1047));
        operaciones.put("consultarUltimoPagoVoluntarioBancard", ultima("bancard", PAGO, 1044, 1045));
        operaciones.put("iniciarPagoVoluntarioMacroClick", iniciar("macroclick", PAGO, 267, Pagos::formMacroClick));
        operaciones.put("consultarUltimoPagoVoluntarioMacroClick", ultima("macroclick", PAGO, 265, 266));
        operaciones.put("iniciarPagoVoluntarioEPagos", iniciar("epagos", PAGO, 257, VISTA));
        operaciones.put("consultarUltimoPagoVoluntarioEPago", ultima("epagos", PAGO, 255, 256));
        operaciones.put("iniciarPagoVoluntarioEcopago", iniciar("ecopago", PAGO, 166, VISTA));
        operaciones.put("cancelarPagoVoluntarioEcopago", pendiente("ecopago", 168, Pagos::cancelar));
        operaciones.put("iniciarPagoVoluntarioTodoPago", iniciar("todopago", PAGO, 153, VISTA));
        operaciones.put("iniciarPagoVoluntarioPIM", iniciar("pim", PAGO, 247, VISTA));
        operaciones.put("consultarUltimoPagoVoluntarioPIM", ultima("pim", PAGO, 245, 246));
        operaciones.put("iniciarPagoVoluntarioPagoUno", iniciar("pagouno", PAGO, 277, VISTA));
        operaciones.put("consultarUltimoPagoVoluntarioPagoUno", ultima("pagouno", PAGO, 275, 276));
        // Subscriptions: the ones the plate can buy, and their purchase (type ABONO)
        operaciones.put("subscriptionsList", Pagos::abonos);
        operaciones.put("subscriptionStartEcash", comprarAbono("ecopago", 610, VISTA));
        operaciones.put("subscriptionStartMP", comprarAbono("mercadopago", 620, VISTA));
        operaciones.put("subscriptionCheckLastMP", ultima("mercadopago", ABONO, 621, 622));
        operaciones.put("subscriptionCancelMP", pendiente("mercadopago", 623, Pagos::cancelar));
        operaciones.put("subscriptionStartMacroclick", comprarAbono("macroclick", 630, Pagos::formMacroClick));
        operaciones.put("subscriptionCheckLastMacroclick", ultima("macroclick", ABONO, 631, 632));
        operaciones.put("subscriptionCancelMacroclick", pendiente("macroclick", 633, Pagos::cancelar));
        operaciones.put("subscriptionStartEpagos", comprarAbono("epagos", 640, Pagos::formEPago));
        operaciones.put("subscriptionCheckLastEpagos", ultima("epagos", ABONO, 641, 642));
        operaciones.put("subscriptionCancelEpagos", pendiente("epagos", 643, Pagos::cancelar));
        // only with a stored card, as TarjetasBancardActivity answers a stored card's charge (1053)
        operaciones.put("subscriptionStartBancard", comprarAbono("bancard", 1053, VISTA));
        operaciones.put("subscriptionCheckLastBancard", ultima("bancard", ABONO, 651, 652));
        operaciones.put("subscriptionCancelBancard", pendiente("bancard", 653, Pagos::cancelar));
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

    /** Opens a pending operation of the type the request names (a credit charge when none) and answers codigo. */
    static SemServer.Operacion iniciar(String metodo, int codigo, Accion accion) {
        return (p, estado) -> iniciar(metodo, p.has("tipoOperacion") ? tipo(p) : CARGA, codigo, accion).responder(p, estado);
    }

    /** Opens a pending operation of the user of that type with the amount asked (and the fine it pays) and answers codigo. */
    static SemServer.Operacion iniciar(String metodo, String tipo, int codigo, Accion accion) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            JsonObject operacion = abrir(estado, usuario, metodo, tipo, p.get("monto").getAsDouble(), p);
            JsonObject respuesta = Estado.respuesta(codigo, "");
            respuesta.add("extra", accion.extra(operacion, estado));
            return respuesta;
        };
    }

    /** Acts on the user's pending operation that the request names (idOperacion or preferenceId); 1 when none is. */
    static SemServer.Operacion pendiente(String metodo, int codigo, Accion accion) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            String clave = texto(p, p.has("idOperacion") ? "idOperacion" : "preferenceId");
            for (JsonElement e : estado.lista("operaciones")) {
                JsonObject operacion = e.getAsJsonObject();
                if (operacion.get("usuario").getAsString().equals(usuario.get("usuario").getAsString())
                        && operacion.get("metodo").getAsString().equals(metodo) && operacion.get("estado").getAsString().equals("PENDIENTE")
                        && (operacion.get("transactionId").getAsString().equals(clave) || operacion.has("preferenceId") && operacion.get("preferenceId").getAsString().equals(clave))) {
                    JsonObject respuesta = Estado.respuesta(codigo, "");
                    respuesta.add("extra", accion.extra(operacion, estado));
                    return respuesta;
                }
            }
            return Estado.respuesta(1, "La operación no está pendiente.");
        };
    }

    static JsonObject cancelar(JsonObject operacion, Estado estado) {
        operacion.addProperty("estado", "CANCELADA");
        return vista(operacion);
    }

    /** A new card opens the operation for the vPOS page (1033); a stored card of the user is charged at once (conTarjeta). */
    static SemServer.Operacion iniciarBancard(String tipo, int conTarjeta) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            String alias = texto(p, "aliasToken");
            if (alias != null && tarjeta(usuario, alias) == null)
                return Estado.respuesta(1035, "La tarjeta no está registrada.");
            JsonObject respuesta = Estado.respuesta(alias == null ? 1033 : conTarjeta, alias == null ? "" : "Pago enviado. Se acreditará al confirmarse.");
            respuesta.add("extra", vista(abrir(estado, usuario, "bancard", tipo, p.get("monto").getAsDouble(), p)));
            return respuesta;
        };
    }

    /** The subscriptions the plate can buy (600): those for every plate and those for it alone (a frontager's); 601 when none. */
    static JsonObject abonos(JsonObject p, Estado estado) {
        if (estado.usuario(p) == null)
            return Estado.sesionCerrada();
        JsonArray abonos = new JsonArray();
        for (JsonElement e : estado.lista("abonos"))
            if (!e.getAsJsonObject().has("patentes") || e.getAsJsonObject().getAsJsonArray("patentes").contains(new JsonPrimitive(texto(p, "matricula").trim().toUpperCase())))
                abonos.add(e);
        if (abonos.size() == 0)
            return Estado.respuesta(601, "No hay abonos para la patente.");
        JsonObject respuesta = Estado.respuesta(600, "");
        Estado.extra(respuesta).add("abonos", abonos);
        return respuesta;
    }

    /**
     * Opens the purchase of the subscription that the request's pagoAbono names, for its plate and
     * at its price, and answers codigo; through Bancard only with a stored card of the user.
     */
    static SemServer.Operacion comprarAbono(String metodo, int codigo, Accion accion) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            if (metodo.equals("bancard") && tarjeta(usuario, texto(p, "aliasToken")) == null)
                return Estado.respuesta(1035, "La tarjeta no está registrada.");
            JsonObject pago = p.getAsJsonObject("pagoAbono");
            for (JsonElement e : estado.lista("abonos")) {
                JsonObject abono = e.getAsJsonObject();
                if (abono.get("id").getAsLong() == pago.getAsJsonObject("abono").get("id").getAsLong()) {
                    JsonObject operacion = abrir(estado, usuario, metodo, ABONO, abono.get("montoTotal").getAsDouble());
                    operacion.add("matricula", pago.get("matricula"));
                    operacion.add("producto", abono.get("nombre"));
                    JsonObject respuesta = Estado.respuesta(codigo, metodo.equals("bancard") ? "Pago enviado. Se acreditará al confirmarse." : "");
                    respuesta.add("extra", accion.extra(operacion, estado));
                    return respuesta;
                }
            }
            return Estado.respuesta(1, "El abono no existe.");
        };
    }

    /** The plate's unpaid fines (180), or 181 when it has none. */
    static JsonObject multas(JsonObject p, Estado estado) {
        if (estado.usuario(p) == null)
            return Estado.sesionCerrada();
        JsonArray multas = new JsonArray();
        for (JsonElement e : estado.lista("infracciones"))
            if (e.getAsJsonObject().get("licensePlateNumber").getAsString().equalsIgnoreCase(texto(p, "matricula").trim())
                    && !e.getAsJsonObject().has("pagada"))
                multas.add(e);
        if (multas.size() == 0)
            return Estado.respuesta(181, "La patente no registra infracciones impagas.");
        JsonObject respuesta = Estado.respuesta(180, "");
        Estado.extra(respuesta).add("infracciones", multas);
        return respuesta;
    }

    static JsonObject eliminarTarjeta(JsonObject p, Estado estado) {
        JsonObject usuario = estado.usuario(p);
        if (usuario == null)
            return Estado.sesionCerrada();
        JsonElement tarjeta = tarjeta(usuario, texto(p, "aliasToken"));
        if (tarjeta == null)
            return Estado.respuesta(1057, "La tarjeta no está registrada.");
        usuario.getAsJsonArray("tarjetasBancard").remove(tarjeta);
        return Estado.respuesta(1056, "Tarjeta eliminada.");
    }

    static JsonElement tarjeta(JsonObject usuario, String alias) {
        if (usuario.has("tarjetasBancard"))
            for (JsonElement t : usuario.getAsJsonArray("tarjetasBancard"))
                if (t.getAsJsonObject().get("alias_token").getAsString().equals(alias))
                    return t;
        return null;
    }

    /** The Decidir form of the operation, posted to the gateway. */
    static JsonObject formDecidir(JsonObject operacion, Estado estado) {
        JsonObject form = new JsonObject();
        form.addProperty("postUrl", PASARELA + "decidir");
        form.addProperty("nroComercio", "SEM-" + estado.municipio().get("id").getAsString());
        form.addProperty("nroOp", operacion.get("transactionId").getAsString());
        form.addProperty("medioPago", "1");
        form.addProperty("monto", operacion.get("monto").getAsString());
        form.addProperty("cuota", "1");
        form.addProperty("urlDinamica", estado.municipio().get("urlMunicipio").getAsString());
        JsonObject extra = vista(operacion);
        extra.add("decidir", form);
        return extra;
    }

    /** The Macro Click form of the operation; the gateway sends the user back to the municipio's site. */
    static JsonObject formMacroClick(JsonObject operacion, Estado estado) {
        JsonObject extra = vista(operacion);
        String id = operacion.get("transactionId").getAsString();
        String monto = operacion.get("monto").getAsString();
        String sitio = estado.municipio().get("urlMunicipio").getAsString();
        extra.addProperty("url", PASARELA + "macroclick");
        extra.addProperty("callbackSuccess", sitio + "/ReciboPago?id=" + id);
        extra.addProperty("callbackCancel", sitio + "?cancelado=" + id);
        extra.addProperty("guidComercio", "SEM-" + estado.municipio().get("id").getAsString());
        extra.addProperty("commerceSubsidiary", "1");
        extra.addProperty("semTxId", id);
        extra.addProperty("totalPrice", monto);
        extra.addProperty("productName", operacion.has("producto") ? operacion.get("producto").getAsString() : "Crédito SEM");
        extra.addProperty("productPrice", monto);
        extra.addProperty("hash", Integer.toHexString((id + monto).hashCode()));
        return extra;
    }

    /** The ePago form of the operation. */
    static JsonObject formEPago(JsonObject operacion, Estado estado) {
        JsonObject form = new JsonObject();
        String id = operacion.get("transactionId").getAsString();
        String sitio = estado.municipio().get("urlMunicipio").getAsString();
        form.addProperty("postUrl", PASARELA + "epagos");
        form.addProperty("version", "2.0");
        form.addProperty("operacion", "op_pago");
        form.addProperty("id_organismo", estado.municipio().get("id").getAsLong());
        form.addProperty("nroConvenio", "1");
        form.add("convenio", JsonParser.parseString("{\"GENERAL\": \"1\"}"));
        form.add("exclusiones", JsonParser.parseString("{\"GENERAL\": \"\"}"));
        form.addProperty("token", "tok-" + id);
        form.addProperty("numeroOperacion", id);
        form.addProperty("id_moneda_operacion", "1");
        form.addProperty("monto", operacion.get("monto").getAsString());
        form.addProperty("detalle_operacion_visible", "1");
        form.addProperty("ok_url", sitio + "?ok=" + id);
        form.addProperty("error_url", sitio + "?error=" + id);
        JsonObject extra = vista(operacion);
        extra.add("parametroEPago", form);
        return extra;
    }

    /** A request's text parameter, or null when it is absent or null. */
    static String texto(JsonObject p, String nombre) {
        return p.has(nombre) && !p.get(nombre).isJsonNull() ? p.get(nombre).getAsString() : null;
    }

    static String pagina(String texto) {
        return "<html><body><p>" + texto + "</p></body></html>";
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

    /** Opens a pending payment of the user through that gateway, for the fine the request names if any. */
    static JsonObject abrir(Estado estado, JsonObject usuario, String metodo, String tipo, double monto, JsonObject p) {
        JsonObject operacion = abrir(estado, usuario, metodo, tipo, monto);
        for (String dato : new String[]{"acta", "fineId"})
            if (p.has(dato) && !p.get(dato).isJsonNull())
                operacion.add(dato, p.get(dato));
        if (operacion.has("acta"))
            operacion.addProperty("producto", "Acta " + operacion.get("acta").getAsString());
        return operacion;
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
        operacion.addProperty("transactionId", String.valueOf(id));
        if (metodo.equals("mercadopago")) {
            operacion.addProperty("preferenceId", "pref-" + id);
            operacion.addProperty("preferenceUrl", PASARELA + "mercadopago?pref_id=pref-" + id);
        } else if (metodo.equals("bancard"))
            operacion.addProperty("processId", "proc-" + id);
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
                if (pagado && operacion.has("fineId"))
                    for (JsonElement multa : estado.lista("infracciones"))
                        if (multa.getAsJsonObject().get("fineId").getAsLong() == operacion.get("fineId").getAsLong())
                            multa.getAsJsonObject().addProperty("pagada", true);
            }
        }
    }
}
