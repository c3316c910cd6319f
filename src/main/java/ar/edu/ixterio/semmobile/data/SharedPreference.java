/*
 * Wraps one private SharedPreferences file named SEMPreferences, reached through the application
 * context. Any screen can therefore create its own instance over the same data. Plain strings and
 * booleans are stored directly, while objects and lists pass through get and put as Gson JSON
 * under their key. Every write uses apply, so it is queued and returns before reaching disk.
 */
package ar.edu.ixterio.semmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import ar.edu.ixterio.semmobile.model.Carrier;
import ar.edu.ixterio.semmobile.model.Decidir;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.EstadoEstacionamiento;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroBancard;
import ar.edu.ixterio.semmobile.model.ParametroEPago;
import ar.edu.ixterio.semmobile.model.ParametroMacroClick;
import ar.edu.ixterio.semmobile.model.Patente;
import ar.edu.ixterio.semmobile.model.TarjetaBancard;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored data. Objects are kept as Gson JSON; a getter whose value was never stored
 * answers an empty object or list rather than null.
 */
public class SharedPreference {

    private static final String PREFERENCES = "SEMPreferences";
    private final SharedPreferences preferences;

    public SharedPreference(Context context) {
        // Using the application context keeps the preferences from holding on to the activity that
        // created them.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads the key's JSON and parses it as type. A missing key, or JSON that parses to null,
     * returns porDefecto. For example, getZonas before any setZonas returns a new empty ArrayList.
     */
    private <T> T get(String key, Type type, T porDefecto) {
        String json = preferences.getString(key, null);
        T value = json == null ? null : JsonUtils.gson().<T>fromJson(json, type);
        return value == null ? porDefecto : value;
    }

    private void put(String key, Object value) {
        // Gson writes a null value as the text null, which get later parses back to null and so
        // answers the default.
        preferences.edit().putString(key, JsonUtils.gson().toJson(value)).apply();
    }

    public Municipio getMunicipio() {
        // A fresh Municipio is built on each call when none is stored, so callers always get an
        // object. Its fields are whatever the no-argument constructor leaves.
        return get("municipio", Municipio.class, new Municipio());
    }

    public void setMunicipio(Municipio municipio) {
        put("municipio", municipio);
    }

    public Usuario getUsuario() {
        return get("usuario", Usuario.class, new Usuario());
    }

    public void setUsuario(Usuario usuario) {
        put("usuario", usuario);
    }

    public String getUrlSem() {
        // Stored as a plain string, not JSON. It defaults to the empty string, never null.
        return preferences.getString("urlSem", "");
    }

    public void setUrlSem(String urlSem) {
        preferences.edit().putString("urlSem", urlSem).apply();
    }

    public String getUrlMunicipio() {
        return preferences.getString("urlMunicipio", "");
    }

    public void setUrlMunicipio(String urlMunicipio) {
        preferences.edit().putString("urlMunicipio", urlMunicipio).apply();
    }

    public String getRegistrationId() {
        return preferences.getString("registrationId", "");
    }

    public void setRegistrationId(String registrationId) {
        preferences.edit().putString("registrationId", registrationId).apply();
    }

    public void guardarCelularRegistracion(String celular) {
        preferences.edit().putString("celularRegistracion", celular).apply();
    }

    /**
     * The user name last entered to log in or to register: the account whose code is validated.
     */
    public String getCelularRegistracion() {
        // This is also the celular that code validation and resend requests send.
        return preferences.getString("celularRegistracion", "");
    }

    public void guardarPasswordLogin(String password) {
        preferences.edit().putString("passwordLogin", password).apply();
    }

    public boolean getMostrarDialogoNuevaVersion() {
        // Defaults to true, so the new-version dialog is offered until this flag is set to false.
        return preferences.getBoolean("mostrarDialogoNuevaVersion", true);
    }

    public void mostrarDialogoNuevaVersion(boolean mostrar) {
        preferences.edit().putBoolean("mostrarDialogoNuevaVersion", mostrar).apply();
    }

    public void setNotificacionSem(boolean activa) {
        preferences.edit().putBoolean("notificacionSem", activa).apply();
    }

    public List<Carrier> getCarriers() {
        // The anonymous TypeToken keeps the element type at runtime, so Gson builds Carrier
        // objects rather than generic maps.
        return get("carriers", new TypeToken<ArrayList<Carrier>>() {}.getType(), new ArrayList<>());
    }

    public void setCarriers(List<Carrier> carriers) {
        put("carriers", carriers);
    }

    public List<Zona> getZonas() {
        return get("zonas", new TypeToken<ArrayList<Zona>>() {}.getType(), new ArrayList<>());
    }

    public void setZonas(List<Zona> zonas) {
        put("zonas", zonas);
    }

    // Parking

    public List<Patente> getPatentes() {
        return get("patentes", new TypeToken<ArrayList<Patente>>() {}.getType(), new ArrayList<>());
    }

    public void setPatentes(List<Patente> patentes) {
        put("patentes", patentes);
    }

    public EstadoEstacionamiento getEstadoEstacionamiento() {
        // A fresh EstadoEstacionamiento is returned when nothing is stored, so a first read never
        // yields null.
        return get("estadoEstacionamiento", EstadoEstacionamiento.class, new EstadoEstacionamiento());
    }

    public void setEstadoEstacionamiento(EstadoEstacionamiento estado) {
        put("estadoEstacionamiento", estado);
    }

    public EstacionamientoActivo getEstacionamientoActivo() {
        return get("estacionamientoActivo", EstacionamientoActivo.class, new EstacionamientoActivo());
    }

    public void setEstacionamientoActivo(EstacionamientoActivo estacionamiento) {
        put("estacionamientoActivo", estacionamiento);
    }

    public List<EstacionamientoActivo> getEstacionamientos() {
        // Unlike getEstacionamientoActivo, this keeps a whole list under its own key. The two are
        // stored independently.
        return get("estacionamientos", new TypeToken<ArrayList<EstacionamientoActivo>>() {}.getType(), new ArrayList<>());
    }

    public void setEstacionamientos(List<EstacionamientoActivo> estacionamientos) {
        put("estacionamientos", estacionamientos);
    }

    // Payments

    public String getIdPagoMp() {
        // Empty when no Mercado Pago payment id has been stored.
        return preferences.getString("idPagoMp", "");
    }

    public void setIdPagoMp(String idPagoMp) {
        preferences.edit().putString("idPagoMp", idPagoMp).apply();
    }

    public ParametroBancard getBancard() {
        return get("bancard", ParametroBancard.class, new ParametroBancard());
    }

    public void guardarBancard(ParametroBancard bancard) {
        put("bancard", bancard);
    }

    public Decidir getDecidir() {
        return get("decidir", Decidir.class, new Decidir());
    }

    public void setDecidir(Decidir decidir) {
        put("decidir", decidir);
    }

    public ParametroMacroClick getMacroClick() {
        return get("macroClick", ParametroMacroClick.class, new ParametroMacroClick());
    }

    public void setMacroClick(ParametroMacroClick macroClick) {
        put("macroClick", macroClick);
    }

    public ParametroEPago getEPagos() {
        return get("ePagos", ParametroEPago.class, new ParametroEPago());
    }

    public void setEPagos(ParametroEPago ePagos) {
        put("ePagos", ePagos);
    }

    public List<TarjetaBancard> getTarjetasBancard() {
        // Cards are kept as a JSON list, and an unset key yields an empty list rather than null.
        return get("tarjetasBancard", new TypeToken<ArrayList<TarjetaBancard>>() {}.getType(), new ArrayList<>());
    }

    public void setTarjetasBancard(List<TarjetaBancard> tarjetas) {
        put("tarjetasBancard", tarjetas);
    }
}
