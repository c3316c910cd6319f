// Stand-in for the SEM web service: parking, plates, zones, sensors and the maps' data. Each
// user's plates live in the user; the running parkings in the list "estacionamientos", each
// charged by its zone's tariff per started minute as time runs; a parking at a sensor holds it
// OCCUPIED until it ends.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Estacionamiento {

    /** How far from the point given a sensor counts as near, in metres. */
    static final double RADIO = 1000;

    interface ConUsuario {
        JsonObject responder(JsonObject parametros, JsonObject usuario, Estado estado);
    }

    /** The operation for a logged user; 11 without a session. */
    static SemServer.Operacion conUsuario(ConUsuario operacion) {
        return (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            return usuario == null ? Estado.sesionCerrada() : operacion.responder(p, usuario, estado);
        };
    }

    static void registrar(Map<String, SemServer.Operacion> operaciones) {
        operaciones.put("getEstadoEstacionamiento", conUsuario(Estacionamiento::estado));
        operaciones.put("iniciarEstacionamiento", conUsuario(Estacionamiento::iniciar));
        operaciones.put("finEstacionamiento", conUsuario(Estacionamiento::finalizar));
        operaciones.put("getPatentes", conUsuario((p, usuario, estado) -> patentes(25, "", usuario)));
        operaciones.put("addPatente", conUsuario(Estacionamiento::agregarPatente));
        operaciones.put("deletePatente", conUsuario(Estacionamiento::eliminarPatente));
        operaciones.put("buscarSensorPorCodigo", conUsuario((p, usuario, estado) -> {
            JsonObject respuesta = Estado.respuesta(1017, "");
            // A miss is an extra without a sensor.
            Estado.extra(respuesta).add("sensor", sensor(estado, texto(p, "externalSensorId")));
            return respuesta;
        }));
        operaciones.put("buscarSensoresPorCoordenadas", conUsuario(Estacionamiento::sensoresCerca));
        operaciones.put("getPoligonos", lista(130, "segmentos", "segmentos"));
        operaciones.put("getPorcentajesBalde", lista(133, "porcentajesBalde", "porcentajesBalde"));
        operaciones.put("getPuntosDeVenta", lista(22, "comercios", "puntosDeVenta"));
        operaciones.put("getBaldes", conUsuario(Estacionamiento::baldes));
    }

    /** A list of the data file as it is, under that name of extra. */
    static SemServer.Operacion lista(int codigo, String campo, String lista) {
        return conUsuario((p, usuario, estado) -> {
            JsonObject respuesta = Estado.respuesta(codigo, "");
            Estado.extra(respuesta).add(campo, estado.lista(lista));
            return respuesta;
        });
    }

    /** 93 with each block's places and how many are free now: a place is taken while its sensor is (a parking holds it). */
    static JsonObject baldes(JsonObject p, JsonObject usuario, Estado estado) {
        JsonArray baldes = new JsonArray();
        for (JsonElement e : estado.lista("baldes")) {
            JsonObject balde = e.getAsJsonObject().deepCopy();
            int libres = balde.getAsJsonObject("initialStatus").get("places").getAsInt();
            for (JsonElement s : estado.lista("sensores"))
                if (s.getAsJsonObject().get("idBalde").equals(balde.get("id")) && !libre(s.getAsJsonObject()))
                    libres--;
            JsonObject actual = new JsonObject();
            actual.addProperty("emptyPlaces", libres);
            balde.add("currentStatus", actual);
            baldes.add(balde);
        }
        JsonObject respuesta = Estado.respuesta(93, "");
        Estado.extra(respuesta).add("baldes", baldes);
        return respuesta;
    }

    /** The balance left once the running parkings are charged; 2 with none running, 8 with one, 13 with several. */
    static JsonObject estado(JsonObject p, JsonObject usuario, Estado estado) {
        List<JsonObject> activos = activos(estado, usuario);
        JsonObject respuesta = Estado.respuesta(activos.isEmpty() ? 2 : activos.size() == 1 ? 8 : 13, "");
        respuesta.addProperty("saldo", disponible(estado, usuario));
        if (usuario.has("ultimaPatente")) {
            respuesta.add("matricula", usuario.get("ultimaPatente"));
            respuesta.add("zona", zona(estado, usuario.get("ultimaZona").getAsLong()));
        }
        JsonArray lista = new JsonArray();
        for (JsonObject activo : activos) {
            long inicio = activo.get("inicio").getAsLong();
            JsonObject vista = new JsonObject();
            vista.add("matricula", activo.get("matricula"));
            vista.add("zona", zona(estado, activo.get("idZona").getAsLong()));
            if (activo.has("externalDeviceId"))
                vista.add("externalDeviceId", activo.get("externalDeviceId"));
            vista.addProperty("hora", new SimpleDateFormat("HH:mm").format(new Date(inicio)));
            vista.add("nroCtrl", activo.get("id"));
            vista.addProperty("cantidadInfracciones", infracciones(estado, activo.get("matricula").getAsString()));
            vista.addProperty("inicioNuevo", activos.size() < maximo(estado));
            vista.addProperty("progresoEnSegundos", (System.currentTimeMillis() - inicio) / 1000);
            lista.add(vista);
        }
        Estado.extra(respuesta).add("estacionamientos", lista);
        Estado.extra(respuesta).addProperty("hasToSetMail", !usuario.has("email") || usuario.get("email").getAsString().isEmpty());
        return respuesta;
    }

    /** 3 when it started; 10 a place not free or no plate or zone, 5 a plate parked already, 9 too many running, 6 out of the zone's hours, 4 no balance. */
    static JsonObject iniciar(JsonObject p, JsonObject usuario, Estado estado) {
        String matricula = texto(p, "matricula");
        String codigo = texto(p, "externalSensorId");
        JsonObject sensor = codigo.isEmpty() ? null : sensor(estado, codigo);
        if (!codigo.isEmpty() && (sensor == null || !libre(sensor)))
            return Estado.respuesta(10, "El lugar " + codigo + " no está libre.");
        JsonObject zona = sensor != null ? zona(estado, sensor.getAsJsonObject("zona").get("idZona").getAsLong())
                : p.has("idZona") && !p.get("idZona").isJsonNull() ? zona(estado, p.get("idZona").getAsLong()) : null;
        if (matricula.isEmpty() || zona == null)
            return Estado.respuesta(10, "Indique la patente y la zona.");
        for (JsonElement e : estado.lista("estacionamientos"))
            if (e.getAsJsonObject().get("matricula").getAsString().equals(matricula))
                return Estado.respuesta(5, "La patente " + matricula + " ya está estacionada.");
        if (activos(estado, usuario).size() >= maximo(estado))
            return Estado.respuesta(9, "Ya tiene " + maximo(estado) + " estacionamientos en curso.");
        int hora = LocalTime.now().getHour();
        if (hora < zona.get("horaDesde").getAsInt() || hora >= zona.get("horaHasta").getAsInt())
            return Estado.respuesta(6, "En la zona " + zona.get("name").getAsString() + " se estaciona de "
                    + zona.get("horaDesde").getAsInt() + " a " + zona.get("horaHasta").getAsInt() + " hs.");
        if (disponible(estado, usuario) <= 0)
            return Estado.respuesta(4, "Saldo insuficiente. Cargue crédito para estacionar.");
        JsonObject activo = new JsonObject();
        activo.addProperty("id", estado.nuevoId());
        activo.add("usuario", usuario.get("usuario"));
        activo.addProperty("matricula", matricula);
        activo.add("idZona", zona.get("id"));
        if (sensor != null) {
            activo.addProperty("externalDeviceId", codigo);
            sensor.addProperty("status", "OCCUPIED");
        }
        activo.addProperty("inicio", System.currentTimeMillis());
        estado.lista("estacionamientos").add(activo);
        usuario.addProperty("ultimaPatente", matricula);
        usuario.add("ultimaZona", zona.get("id"));
        return Estado.respuesta(3, "Estacionamiento iniciado para la patente " + matricula + ".");
    }

    /** 12 with the charge (extra.amount) taken from the balance; 14 when the plate has no parking of the user running. */
    static JsonObject finalizar(JsonObject p, JsonObject usuario, Estado estado) {
        String matricula = texto(p, "matricula");
        for (JsonObject activo : activos(estado, usuario)) {
            if (!activo.get("matricula").getAsString().equals(matricula))
                continue;
            double cargo = cargo(estado, activo);
            usuario.addProperty("saldo", redondear(usuario.get("saldo").getAsDouble() - cargo));
            estado.lista("estacionamientos").remove(activo);
            JsonObject movimiento = Actividad.movimiento(estado, usuario, "PARKING", "Estacionamiento " + matricula, -cargo, "Inicio",
                    new SimpleDateFormat(Actividad.FECHA).format(new Date(activo.get("inicio").getAsLong())));
            Actividad.operacion(movimiento, "Fin", Estado.ahora(Actividad.FECHA));
            if (activo.has("externalDeviceId"))
                sensor(estado, activo.get("externalDeviceId").getAsString()).addProperty("status", "FREE");
            JsonObject respuesta = Estado.respuesta(12, "Estacionamiento finalizado.");
            respuesta.addProperty("saldo", disponible(estado, usuario));
            Estado.extra(respuesta).addProperty("amount", cargo);
            return respuesta;
        }
        return Estado.respuesta(14, "La patente " + matricula + " no tiene un estacionamiento en curso.");
    }

    static JsonObject agregarPatente(JsonObject p, JsonObject usuario, Estado estado) {
        String patente = texto(p, "patente");
        if (!patente.matches("[A-Z0-9]{6,7}"))
            return Estado.respuesta(27, "La patente debe tener 6 o 7 letras y números.");
        if (patente(usuario, patente) != null)
            return Estado.respuesta(27, "La patente " + patente + " ya está registrada.");
        JsonObject nueva = new JsonObject();
        nueva.addProperty("id", estado.nuevoId());
        nueva.addProperty("patente", patente);
        patentes(usuario).add(nueva);
        JsonObject respuesta = patentes(26, "Patente " + patente + " agregada.", usuario);
        respuesta.addProperty("matricula", patente);
        return respuesta;
    }

    static JsonObject eliminarPatente(JsonObject p, JsonObject usuario, Estado estado) {
        String patente = texto(p, "patente");
        JsonObject registrada = patente(usuario, patente);
        if (registrada == null)
            return Estado.respuesta(29, "La patente " + patente + " no está registrada.");
        patentes(usuario).remove(registrada);
        return patentes(28, "Patente " + patente + " eliminada.", usuario);
    }

    /** The sensors within RADIO of the point, the free ones only when onlyFree: 1013 (free) or 209 (all) with them, 1014 with none. */
    static JsonObject sensoresCerca(JsonObject p, JsonObject usuario, Estado estado) {
        double latitud = p.get("latitud").getAsDouble();
        double longitud = p.get("longitud").getAsDouble();
        boolean soloLibres = p.get("onlyFree").getAsBoolean();
        JsonArray cerca = new JsonArray();
        for (JsonElement e : estado.lista("sensores")) {
            JsonObject sensor = e.getAsJsonObject();
            double dy = (sensor.get("latitud").getAsDouble() - latitud) * 110540;
            double dx = (sensor.get("longitud").getAsDouble() - longitud) * 111320 * Math.cos(Math.toRadians(latitud));
            if (Math.hypot(dx, dy) <= RADIO && (!soloLibres || libre(sensor)))
                cerca.add(sensor);
        }
        if (cerca.size() == 0)
            return Estado.respuesta(1014, soloLibres ? "No hay lugares libres cerca." : "No hay lugares cerca.");
        JsonObject respuesta = Estado.respuesta(soloLibres ? 1013 : 209, "");
        Estado.extra(respuesta).add("sensors", cerca);
        return respuesta;
    }

    static List<JsonObject> activos(Estado estado, JsonObject usuario) {
        List<JsonObject> activos = new ArrayList<>();
        for (JsonElement e : estado.lista("estacionamientos"))
            if (e.getAsJsonObject().get("usuario").equals(usuario.get("usuario")))
                activos.add(e.getAsJsonObject());
        return activos;
    }

    /** The zone's tariff per hour for each started minute, one at least. */
    static double cargo(Estado estado, JsonObject activo) {
        long minutos = Math.max(1, (System.currentTimeMillis() - activo.get("inicio").getAsLong() + 59999) / 60000);
        return redondear(zona(estado, activo.get("idZona").getAsLong()).get("tarifaHora").getAsDouble() * minutos / 60);
    }

    static double disponible(Estado estado, JsonObject usuario) {
        double saldo = usuario.get("saldo").getAsDouble();
        for (JsonObject activo : activos(estado, usuario))
            saldo -= cargo(estado, activo);
        return redondear(saldo);
    }

    static int maximo(Estado estado) {
        JsonElement maximo = estado.municipio().get("estacionamientoMax");
        return maximo == null ? 1 : Math.max(1, maximo.getAsInt());
    }

    static int infracciones(Estado estado, String matricula) {
        int cantidad = 0;
        for (JsonElement e : estado.lista("infracciones"))
            if (e.getAsJsonObject().has("licensePlateNumber") && e.getAsJsonObject().get("licensePlateNumber").getAsString().equals(matricula))
                cantidad++;
        return cantidad;
    }

    static JsonObject zona(Estado estado, long id) {
        for (JsonElement e : estado.lista("zonas"))
            if (e.getAsJsonObject().get("id").getAsLong() == id)
                return e.getAsJsonObject();
        return null;
    }

    static JsonObject sensor(Estado estado, String codigo) {
        for (JsonElement e : estado.lista("sensores"))
            if (e.getAsJsonObject().get("externalDeviceId").getAsString().equalsIgnoreCase(codigo))
                return e.getAsJsonObject();
        return null;
    }

    static boolean libre(JsonObject sensor) {
        return sensor.get("status").getAsString().equals("FREE");
    }

    static JsonArray patentes(JsonObject usuario) {
        if (!usuario.has("patentes"))
            usuario.add("patentes", new JsonArray());
        return usuario.getAsJsonArray("patentes");
    }

    static JsonObject patente(JsonObject usuario, String patente) {
        for (JsonElement e : patentes(usuario))
            if (e.getAsJsonObject().get("patente").getAsString().equals(patente))
                return e.getAsJsonObject();
        return null;
    }

    static JsonObject patentes(int codigo, String mensaje, JsonObject usuario) {
        JsonObject respuesta = Estado.respuesta(codigo, mensaje);
        Estado.extra(respuesta).add("patentes", patentes(usuario));
        return respuesta;
    }

    /** The parameter trimmed and in capitals, "" when absent. */
    static String texto(JsonObject p, String nombre) {
        return p.has(nombre) && !p.get(nombre).isJsonNull() ? p.get(nombre).getAsString().trim().toUpperCase() : "";
    }

    static double redondear(double monto) {
        return Math.round(monto * 100) / 100.0;
    }
}
