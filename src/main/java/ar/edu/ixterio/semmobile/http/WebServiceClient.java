package ar.edu.ixterio.semmobile.http;

import android.content.Context;

import com.google.gson.JsonObject;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.model.firebase.FirebaseCollection;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SEM web service. Each operation posts its parameters as one JSON object to urlSem + "/" +
 * the operation's name and answers the body as a ResponseWS; when the server cannot be reached
 * the answer has errorCode -1.
 */
public class WebServiceClient {

    /**
     * The Firestore collection where each municipio's server addresses are found.
     */
    public static final String MUNICIPIOS = FirebaseCollection.MUNICIPIOS.getName();

    private static final int TIMEOUT = 20000;
    private final Context context;

    public WebServiceClient(Context context) {
        this.context = context;
    }

    /**
     * @param parametros the operation's parameters as name, value, name, value...
     */
    private ResponseWS post(String urlSem, String operacion, Object... parametros) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < parametros.length; i += 2)
            body.add((String) parametros[i], JsonUtils.gson().toJsonTree(parametros[i + 1]));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlSem + "/" + operacion).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonUtils.gson().fromJson(in, ResponseWS.class);
            }
        } catch (IOException | RuntimeException e) {
            ResponseWS response = new ResponseWS();
            response.setErrorCode(-1);
            response.setMessageError(context.getString(R.string.error_conexion));
            return response;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // Start and login

    public ResponseWS getParametros(String id, String urlSem) {
        return post(urlSem, "getParametros", "id", id);
    }

    public ResponseWS getVersion(String urlSem) {
        return post(urlSem, "getVersion");
    }

    public ResponseWS login(Usuario usuario, String urlSem) {
        return post(urlSem, "login", "usuario", usuario);
    }

    public ResponseWS configPusher(String regId, Usuario usuario, String urlSem, Boolean activa) {
        return post(urlSem, "configPusher", "regId", regId, "usuario", usuario, "activa", activa);
    }

    // Parking and maps

    public ResponseWS getEstadoEstacionamiento(Usuario usuario, String urlSem) {
        return post(urlSem, "getEstadoEstacionamiento", "usuario", usuario);
    }

    public ResponseWS iniciarEstacionamiento(Usuario usuario, String urlSem, String matricula, Long idZona, String externalSensorId) {
        return post(urlSem, "iniciarEstacionamiento", "usuario", usuario, "matricula", matricula, "idZona", idZona, "externalSensorId", externalSensorId);
    }

    public ResponseWS finEstacionamiento(Usuario usuario, String urlSem, String matricula) {
        return post(urlSem, "finEstacionamiento", "usuario", usuario, "matricula", matricula);
    }

    public ResponseWS getPatentes(Usuario usuario, String urlSem) {
        return post(urlSem, "getPatentes", "usuario", usuario);
    }

    public ResponseWS addPatente(Usuario usuario, String urlSem, String patente) {
        return post(urlSem, "addPatente", "usuario", usuario, "patente", patente);
    }

    public ResponseWS deletePatente(Usuario usuario, String urlSem, String patente) {
        return post(urlSem, "deletePatente", "usuario", usuario, "patente", patente);
    }

    public ResponseWS getZonas(String urlSem, Boolean allZones) {
        return post(urlSem, "getZonas", "allZones", allZones);
    }

    public ResponseWS buscarSensorPorCodigo(Usuario usuario, String urlSem, String externalSensorId) {
        return post(urlSem, "buscarSensorPorCodigo", "usuario", usuario, "externalSensorId", externalSensorId);
    }

    public ResponseWS buscarSensoresPorCoordenadas(Usuario usuario, String urlSem, Double latitud, Double longitud, Boolean onlyFree) {
        return post(urlSem, "buscarSensoresPorCoordenadas", "usuario", usuario, "latitud", latitud, "longitud", longitud, "onlyFree", onlyFree);
    }

    public ResponseWS getPoligonos(Usuario usuario, String urlSem) {
        return post(urlSem, "getPoligonos", "usuario", usuario);
    }

    public ResponseWS getPorcentajesBalde(Usuario usuario, String urlSem) {
        return post(urlSem, "getPorcentajesBalde", "usuario", usuario);
    }

    public ResponseWS getBaldes(Usuario usuario, String urlSem) {
        return post(urlSem, "getBaldes", "usuario", usuario);
    }

    public ResponseWS getPuntosDeVenta(Usuario usuario, String urlSem) {
        return post(urlSem, "getPuntosDeVenta", "usuario", usuario);
    }

    // Account: movements, notifications, scheduled parking, transfers

    // Payments

    public ResponseWS listarTarjetasBancard(Usuario usuario, String urlSem) {
        return post(urlSem, "listarTarjetasBancard", "usuario", usuario);
    }

    public ResponseWS consultarUltimaCargaCreditoEcopago(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaCargaCreditoEcopago", "usuario", usuario);
    }

    public ResponseWS consultarUltimoPagoVoluntarioEcopago(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioEcopago", "usuario", usuario);
    }

    public ResponseWS consultarEstadoTransaccionTodoPago(Usuario usuario, String urlSem, String tipoOperacion, String idOperacion) {
        return post(urlSem, "consultarEstadoTransaccionTodoPago", "usuario", usuario, "tipoOperacion", tipoOperacion, "idOperacion", idOperacion);
    }

    public ResponseWS consultarUltimaCargaCreditoMercadoPago(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaCargaCreditoMercadoPago", "usuario", usuario);
    }

    public ResponseWS consultarUltimoPagoVoluntarioMercadoPago(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioMercadoPago", "usuario", usuario);
    }

    public ResponseWS consultarUltimaTransaccionDecidir(Usuario usuario, String urlSem, String tipoOperacion) {
        return post(urlSem, "consultarUltimaTransaccionDecidir", "usuario", usuario, "tipoOperacion", tipoOperacion);
    }
}
