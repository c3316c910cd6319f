package ar.edu.ixterio.semmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.TarjetaBancard;
import ar.edu.ixterio.semmobile.model.Usuario;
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
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private <T> T get(String key, Type type, T porDefecto) {
        String json = preferences.getString(key, null);
        T value = json == null ? null : JsonUtils.gson().<T>fromJson(json, type);
        return value == null ? porDefecto : value;
    }

    private void put(String key, Object value) {
        preferences.edit().putString(key, JsonUtils.gson().toJson(value)).apply();
    }

    public Municipio getMunicipio() {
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

    public List<TarjetaBancard> getTarjetasBancard() {
        return get("tarjetasBancard", new TypeToken<ArrayList<TarjetaBancard>>() {}.getType(), new ArrayList<>());
    }

    public void setTarjetasBancard(List<TarjetaBancard> tarjetas) {
        put("tarjetasBancard", tarjetas);
    }
}
