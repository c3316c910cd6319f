/*
 * Calls the SEM web service synchronously over HttpURLConnection, so it must run off Android's
 * main thread. Each public method names an operation and lists its arguments as name and value
 * pairs for post. post builds one JSON object from the pairs, POSTs it to urlSem slash operation,
 * and parses the body as a ResponseWS. Connection, write, read and parsing failures are all caught
 * and returned as an answer with the connection-error text, so callers test error codes and never
 * catch exceptions. The context is the only state, used for that message.
 */
package ar.edu.ixterio.semmobile.http;

import android.content.Context;

import com.google.gson.JsonObject;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.PagoAbono;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /**
     * Twenty seconds, applied separately to connecting and to each read, so a slow answer can take
     * longer in total.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Used only to read the connection-error string.
     */
    private final Context context;

    public WebServiceClient(Context context) {
        this.context = context;
    }

    /**
     * @param parametros the operation's parameters as name, value, name, value...
     */
    private ResponseWS post(String urlSem, String operacion, Object... parametros) {
        // With no pairs the body is an empty object, as for getVersion and getCarriers.
        JsonObject body = new JsonObject();
        // Pairs are read two at a time: parametros[i] is the name and parametros[i + 1] the value.
        // For example, "usuario", u, "matricula", "ABC123" becomes a usuario member holding u's
        // fields and a matricula member of "ABC123". The count must be even, or i + 1 runs past
        // the array before the try is entered.
        for (int i = 0; i < parametros.length; i += 2)
            body.add((String) parametros[i], JsonUtils.gson().toJsonTree(parametros[i + 1]));
        HttpURLConnection connection = null;
        try {
            // urlSem is the service base and the operation follows a slash; login, for example,
            // goes to urlSem + "/login".
            connection = (HttpURLConnection) new URL(urlSem + "/" + operacion).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // setDoOutput lets the connection carry a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // Written as UTF-8 bytes to match the charset declared in Content-Type.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection's getInputStream throws IOException for status codes of 400 and
            // above, so such answers also end in the catch.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonUtils.gson().fromJson(in, ResponseWS.class);
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so malformed JSON from the server yields the
            // same errorCode -1 answer as a network failure.
            ResponseWS response = new ResponseWS();
            response.setErrorCode(-1);
            response.setMessageError(context.getString(R.string.error_conexion));
            return response;
        } finally {
            // The finally block runs on every path, including after the return inside the try, so
            // the connection is always released.
            if (connection != null)
                connection.disconnect();
        }
    }

    // Start and login

    public ResponseWS getParametros(String id, String urlSem) {
        // Only the id is sent. Like every operation here, the server base comes from the caller's
        // urlSem, not from stored preferences.
        return post(urlSem, "getParametros", "id", id);
    }

    public ResponseWS getVersion(String urlSem) {
        return post(urlSem, "getVersion");
    }

    public ResponseWS login(Usuario usuario, String urlSem) {
        // The whole Usuario is serialized by Gson under usuario, the same way the account-bound
        // calls below send it.
        return post(urlSem, "login", "usuario", usuario);
    }

    public ResponseWS configPusher(String regId, Usuario usuario, String urlSem, Boolean activa) {
        // activa is a boxed Boolean and becomes a JSON boolean next to the regId and the user.
        return post(urlSem, "configPusher", "regId", regId, "usuario", usuario, "activa", activa);
    }

    /**
     * @param datos the registration form's fields as the screen names them, with urlSem
     */
    public ResponseWS registrarUsuario(Map<String, Object> datos) {
        // The whole form goes through campos, so every field the screen puts in the map except
        // urlSem becomes a parameter under its own key. A new form field therefore reaches the
        // server without changing this class.
        return post((String) datos.get("urlSem"), "registrarUsuario", campos(datos));
    }

    public ResponseWS registrarUsuarioTelm(Map<String, Object> datos) {
        // Same mapping as registrarUsuario, posted to the TELM registration operation.
        return post((String) datos.get("urlSem"), "registrarUsuarioTelm", campos(datos));
    }

    public ResponseWS getCarriers(String urlSem) {
        return post(urlSem, "getCarriers");
    }

    public ResponseWS olvideClave(String celular, String tokenReCaptcha, String urlSem) {
        // The reCAPTCHA token travels with the line in both forgotten-password operations.
        return post(urlSem, "olvideClave", "celular", celular, "tokenReCaptcha", tokenReCaptcha);
    }

    public ResponseWS olvideClaveTelm(String celular, String tokenReCaptcha, String urlSem) {
        return post(urlSem, "olvideClaveTelm", "celular", celular, "tokenReCaptcha", tokenReCaptcha);
    }

    public ResponseWS cambiarClave(Usuario usuario, String claveNueva, String urlSem) {
        return post(urlSem, "cambiarClave", "usuario", usuario, "claveNueva", claveNueva);
    }

    public ResponseWS validateCellphoneLogin(String celular, String codigo, String urlSem) {
        // celular is the account's user name as stored at registration; codigo is the code the
        // user typed.
        return post(urlSem, "validateCellphoneLogin", "celular", celular, "codigo", codigo);
    }

    public ResponseWS validateMailLogin(String celular, String codigo, String urlSem) {
        return post(urlSem, "validateMailLogin", "celular", celular, "codigo", codigo);
    }

    public ResponseWS reenviarCodigoCel(String celular, String urlSem) {
        // Both resend operations need only the account's celular.
        return post(urlSem, "reenviarCodigoCel", "celular", celular);
    }

    public ResponseWS reenviarCodigoMail(String celular, String urlSem) {
        return post(urlSem, "reenviarCodigoMail", "celular", celular);
    }

    public ResponseWS getZonas(Boolean allZones, String urlSem) {
        return post(urlSem, "getZonas", "allZones", allZones);
    }

    public ResponseWS getTarifas(String idZona, String urlSem) {
        // idZona is a String here, while iniciarEstacionamiento takes the zone id as a Long.
        return post(urlSem, "getTarifas", "idZona", idZona);
    }

    /**
     * The fields as name, value, name, value..., urlSem left out.
     */
    private static Object[] campos(Map<String, Object> datos) {
        List<Object> campos = new ArrayList<>();
        // Entries are taken in the map's own iteration order. Order does not matter, because post
        // builds a JSON object by name. A map holding only urlSem yields no parameters.
        for (Map.Entry<String, Object> dato : datos.entrySet())
            if (!dato.getKey().equals("urlSem")) {
                campos.add(dato.getKey());
                campos.add(dato.getValue());
            }
        // A flat array of alternating names and values, which is the shape post's varargs expect.
        return campos.toArray();
    }

    // Parking and maps

    public ResponseWS getEstadoEstacionamiento(Usuario usuario, String urlSem) {
        return post(urlSem, "getEstadoEstacionamiento", "usuario", usuario);
    }

    public ResponseWS iniciarEstacionamiento(Usuario usuario, String urlSem, String matricula, Long idZona, String externalSensorId) {
        // The plate, the zone and the sensor code are all sent together in one request.
        return post(urlSem, "iniciarEstacionamiento", "usuario", usuario, "matricula", matricula, "idZona", idZona, "externalSensorId", externalSensorId);
    }

    public ResponseWS finEstacionamiento(Usuario usuario, String urlSem, String matricula) {
        // Ending a parking takes only the plate, not the zone or the sensor.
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

    public ResponseWS buscarSensorPorCodigo(Usuario usuario, String urlSem, String externalSensorId) {
        return post(urlSem, "buscarSensorPorCodigo", "usuario", usuario, "externalSensorId", externalSensorId);
    }

    public ResponseWS buscarSensoresPorCoordenadas(Usuario usuario, String urlSem, Double latitud, Double longitud, Boolean onlyFree) {
        // Coordinates travel as JSON numbers, and onlyFree is passed exactly as the caller gives
        // it.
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

    public ResponseWS getTransacciones(Usuario usuario, String urlSem) {
        return post(urlSem, "getTransacciones", "usuario", usuario);
    }

    public ResponseWS notificacionesMobile(Usuario usuario, String urlSem) {
        return post(urlSem, "notificacionesMobile", "usuario", usuario);
    }

    public ResponseWS getProgrammingParkings(Usuario usuario, String urlSem) {
        return post(urlSem, "getProgrammingParkings", "usuario", usuario);
    }

    public ResponseWS addProgrammingParking(Usuario usuario, String urlSem, Alarma alarma) {
        // The Alarma is serialized whole as a nested object under alarma.
        return post(urlSem, "addProgrammingParking", "usuario", usuario, "alarma", alarma);
    }

    public ResponseWS deleteProgrammingParking(Usuario usuario, String urlSem, Long id) {
        // Deletion names the scheduled parking by its Long id, not by the Alarma.
        return post(urlSem, "deleteProgrammingParking", "usuario", usuario, "id", id);
    }

    public ResponseWS pasameSaldo(Usuario usuario, String urlSem, String monto, String userTo) {
        // The amount is a String here, as every monto in this class is, so its format is set by
        // the caller.
        return post(urlSem, "pasameSaldo", "usuario", usuario, "monto", monto, "userTo", userTo);
    }

    public ResponseWS registrarMail(Usuario usuario, String urlSem, String email) {
        return post(urlSem, "registrarMail", "usuario", usuario, "email", email);
    }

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
        // This is one of two consults that take a tipoOperacion, the other being Decidir's. It is
        // the only one that also names the operation by idOperacion.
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

    public ResponseWS iniciarCargaCreditoMercadoPago(Usuario usuario, String urlSem, String monto, String email) {
        return post(urlSem, "iniciarCargaCreditoMercadoPago", "usuario", usuario, "monto", monto, "email", email);
    }

    public ResponseWS cancelarCargaCreditoMercadoPago(Usuario usuario, String urlSem, String preferenceId) {
        // Mercado Pago credit loads are cancelled by preferenceId, as Bancard transactions are;
        // most other cancels take an idOperacion.
        return post(urlSem, "cancelarCargaCreditoMercadoPago", "usuario", usuario, "preferenceId", preferenceId);
    }

    public ResponseWS consultarUltimaCargaCreditoBancard(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaCargaCreditoBancard", "usuario", usuario);
    }

    public ResponseWS iniciarCargaBancardCredito(Usuario usuario, String urlSem, String monto, String email, String ruc,
                                                 String denominacion, String taxPayerType, String corporateName, String aliasToken) {
        // aliasToken names a stored card. ruc, denominacion, taxPayerType and corporateName are
        // sent as given, under their own names.
        return post(urlSem, "iniciarCargaBancardCredito", "usuario", usuario, "monto", monto, "email", email, "ruc", ruc,
                "denominacion", denominacion, "taxPayerType", taxPayerType, "corporateName", corporateName, "aliasToken", aliasToken);
    }

    public ResponseWS cancelarTransaccionBancard(Usuario usuario, String urlSem, String preferenceId) {
        return post(urlSem, "cancelarTransaccionBancard", "usuario", usuario, "preferenceId", preferenceId);
    }

    public ResponseWS eliminarTarjetaBancard(Usuario usuario, String urlSem, String aliasToken) {
        // Removes the stored card named by the same kind of aliasToken that the Bancard starts
        // accept.
        return post(urlSem, "eliminarTarjetaBancard", "usuario", usuario, "aliasToken", aliasToken);
    }

    public ResponseWS iniciarTransaccionDecidir(Usuario usuario, String urlSem, String tipoOperacion, String monto, String acta, Long fineId) {
        // One start serves every Decidir operation type, and the acta and fineId pair is sent
        // alongside tipoOperacion.
        return post(urlSem, "iniciarTransaccionDecidir", "usuario", usuario, "tipoOperacion", tipoOperacion, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS obtenerParametrosDecidir(Usuario usuario, String urlSem, String idOperacion) {
        // Reads Decidir's parameters for the operation named by idOperacion.
        return post(urlSem, "obtenerParametrosDecidir", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS cancelarTransaccionDecidir(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarTransaccionDecidir", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS consultarUltimaCargaCreditoMacroClick(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaCargaCreditoMacroClick", "usuario", usuario);
    }

    public ResponseWS iniciarCargaCreditoMacroClick(Usuario usuario, String urlSem, String monto) {
        return post(urlSem, "iniciarCargaCreditoMacroClick", "usuario", usuario, "monto", monto);
    }

    public ResponseWS cancelarCargaCreditoMacroClick(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarCargaCreditoMacroClick", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS consultarUltimaCargaCreditoEpago(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaCargaCreditoEpago", "usuario", usuario);
    }

    public ResponseWS iniciarCargaCreditoEPagos(Usuario usuario, String urlSem, String monto) {
        return post(urlSem, "iniciarCargaCreditoEPagos", "usuario", usuario, "monto", monto);
    }

    public ResponseWS obtenerParametrosEPagos(Usuario usuario, String urlSem, String idOperacion) {
        // EPagos follows the same pattern as Decidir: a start, a parameter read by idOperacion,
        // and a cancel.
        return post(urlSem, "obtenerParametrosEPagos", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS cancelarCargaCreditoEPago(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarCargaCreditoEPago", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS iniciarCargaCreditoTodoPago(Usuario usuario, String urlSem, String monto) {
        return post(urlSem, "iniciarCargaCreditoTodoPago", "usuario", usuario, "monto", monto);
    }

    public ResponseWS cancelarOperacionPendienteTodoPago(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarOperacionPendienteTodoPago", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS iniciarCargaCreditoEcopago(Usuario usuario, String urlSem, String monto) {
        return post(urlSem, "iniciarCargaCreditoEcopago", "usuario", usuario, "monto", monto);
    }

    public ResponseWS cancelarCargaCreditoEcopago(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarCargaCreditoEcopago", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS consultarUltimaCargaCreditoPIM(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaCargaCreditoPIM", "usuario", usuario);
    }

    public ResponseWS iniciarCargaCreditoPIM(Usuario usuario, String urlSem, String monto) {
        return post(urlSem, "iniciarCargaCreditoPIM", "usuario", usuario, "monto", monto);
    }

    public ResponseWS cancelarCargaCreditoPIM(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarCargaCreditoPIM", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS completarOperacionPendientePIM(Usuario usuario, String urlSem, String idOperacion) {
        // Besides start and cancel, PIM is the only provider here with a call that completes a
        // pending operation.
        return post(urlSem, "completarOperacionPendientePIM", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS consultarUltimaTransaccionPagoUno(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimaTransaccionPagoUno", "usuario", usuario);
    }

    public ResponseWS iniciarCargaCreditoPagoUno(Usuario usuario, String urlSem, String monto) {
        return post(urlSem, "iniciarCargaCreditoPagoUno", "usuario", usuario, "monto", monto);
    }

    public ResponseWS cancelarOperacionPendientePagoUno(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarOperacionPendientePagoUno", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS payableFines(Usuario usuario, String urlSem, String matricula) {
        // Payable fines are listed per plate. Each voluntary-payment start below sends one fine's
        // amount, acta and fineId.
        return post(urlSem, "payableFines", "usuario", usuario, "matricula", matricula);
    }

    public ResponseWS iniciarPagoVoluntarioMercadoPago(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        // Same shape as the other fine starts: monto, acta and a Long fineId. Bancard's start is
        // the exception and takes any Number.
        return post(urlSem, "iniciarPagoVoluntarioMercadoPago", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS cancelarPagoVoluntarioMercadoPago(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarPagoVoluntarioMercadoPago", "usuario", usuario, "idOperacion", idOperacion);
    }

    /**
     * @param fineId a Long, or the Double it becomes once the parameters went through JSON (stored card path)
     */
    public ResponseWS iniciarPagoVoluntarioBancard(Usuario usuario, String urlSem, String monto, String email, String acta, Number fineId, String aliasToken) {
        // Gson writes a Long 5 as 5 but a Double 5.0 as 5.0, so the JSON number the server
        // receives depends on which path called.
        return post(urlSem, "iniciarPagoVoluntarioBancard", "usuario", usuario, "monto", monto, "email", email, "acta", acta, "fineId", fineId, "aliasToken", aliasToken);
    }

    public ResponseWS consultarUltimoPagoVoluntarioBancard(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioBancard", "usuario", usuario);
    }

    public ResponseWS iniciarPagoVoluntarioMacroClick(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        return post(urlSem, "iniciarPagoVoluntarioMacroClick", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS consultarUltimoPagoVoluntarioMacroClick(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioMacroClick", "usuario", usuario);
    }

    public ResponseWS iniciarPagoVoluntarioEPagos(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        return post(urlSem, "iniciarPagoVoluntarioEPagos", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS consultarUltimoPagoVoluntarioEPago(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioEPago", "usuario", usuario);
    }

    public ResponseWS iniciarPagoVoluntarioEcopago(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        return post(urlSem, "iniciarPagoVoluntarioEcopago", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS cancelarPagoVoluntarioEcopago(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "cancelarPagoVoluntarioEcopago", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS iniciarPagoVoluntarioTodoPago(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        return post(urlSem, "iniciarPagoVoluntarioTodoPago", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS iniciarPagoVoluntarioPIM(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        return post(urlSem, "iniciarPagoVoluntarioPIM", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS consultarUltimoPagoVoluntarioPIM(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioPIM", "usuario", usuario);
    }

    public ResponseWS iniciarPagoVoluntarioPagoUno(Usuario usuario, String urlSem, String monto, String acta, Long fineId) {
        return post(urlSem, "iniciarPagoVoluntarioPagoUno", "usuario", usuario, "monto", monto, "acta", acta, "fineId", fineId);
    }

    public ResponseWS consultarUltimoPagoVoluntarioPagoUno(Usuario usuario, String urlSem) {
        return post(urlSem, "consultarUltimoPagoVoluntarioPagoUno", "usuario", usuario);
    }

    public ResponseWS subscriptionsList(Usuario usuario, String urlSem, String matricula) {
        // Subscriptions are listed per plate, and each start below sends a whole PagoAbono under
        // pagoAbono.
        return post(urlSem, "subscriptionsList", "usuario", usuario, "matricula", matricula);
    }

    public ResponseWS subscriptionStartEcash(Usuario usuario, String urlSem, PagoAbono pagoAbono) {
        return post(urlSem, "subscriptionStartEcash", "usuario", usuario, "pagoAbono", pagoAbono);
    }

    public ResponseWS subscriptionStartMP(Usuario usuario, String urlSem, PagoAbono pagoAbono) {
        return post(urlSem, "subscriptionStartMP", "usuario", usuario, "pagoAbono", pagoAbono);
    }

    public ResponseWS subscriptionStartMacroclick(Usuario usuario, String urlSem, PagoAbono pagoAbono) {
        return post(urlSem, "subscriptionStartMacroclick", "usuario", usuario, "pagoAbono", pagoAbono);
    }

    public ResponseWS subscriptionStartEpagos(Usuario usuario, String urlSem, PagoAbono pagoAbono) {
        return post(urlSem, "subscriptionStartEpagos", "usuario", usuario, "pagoAbono", pagoAbono);
    }

    /**
     * @param pagoAbono the PagoAbono, as the stored cards screen holds it once it went through JSON
     */
    public ResponseWS subscriptionStartBancard(Usuario usuario, String urlSem, Object pagoAbono, String aliasToken) {
        // Declared as Object so whatever form the caller holds is serialized by Gson under
        // pagoAbono, as with the typed starts.
        return post(urlSem, "subscriptionStartBancard", "usuario", usuario, "pagoAbono", pagoAbono, "aliasToken", aliasToken);
    }

    public ResponseWS subscriptionCheckLastMP(Usuario usuario, String urlSem) {
        // Each provider's subscription flow pairs a check-last call, which takes only the user,
        // with a cancel that names an idOperacion. Ecash has a start but neither of these.
        return post(urlSem, "subscriptionCheckLastMP", "usuario", usuario);
    }

    public ResponseWS subscriptionCancelMP(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "subscriptionCancelMP", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS subscriptionCheckLastMacroclick(Usuario usuario, String urlSem) {
        return post(urlSem, "subscriptionCheckLastMacroclick", "usuario", usuario);
    }

    public ResponseWS subscriptionCancelMacroclick(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "subscriptionCancelMacroclick", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS subscriptionCheckLastEpagos(Usuario usuario, String urlSem) {
        return post(urlSem, "subscriptionCheckLastEpagos", "usuario", usuario);
    }

    public ResponseWS subscriptionCancelEpagos(Usuario usuario, String urlSem, String idOperacion) {
        return post(urlSem, "subscriptionCancelEpagos", "usuario", usuario, "idOperacion", idOperacion);
    }

    public ResponseWS subscriptionCheckLastBancard(Usuario usuario, String urlSem) {
        return post(urlSem, "subscriptionCheckLastBancard", "usuario", usuario);
    }

    public ResponseWS subscriptionCancelBancard(Usuario usuario, String urlSem, String idOperacion) {
        // Unlike the Bancard transaction cancel, which takes a preferenceId, the subscription
        // cancel names the operation by idOperacion.
        return post(urlSem, "subscriptionCancelBancard", "usuario", usuario, "idOperacion", idOperacion);
    }
}
