/*
 * Shows the user's saved Bancard cards and lets them pay with one, delete one, or go to add a new
 * one. The card list comes from shared preferences at creation. Every server call goes through a
 * retained task fragment, and its result returns via onPostExecute into recibirRespuesta, which
 * picks the visible view by error code. The layout number, last response, card list and request
 * params are written to the instance state and read back, so a recreated screen shows the same
 * view and replays the same response in onResume. The operation started from the confirm dialog
 * depends on the operation type in the Bancard parameters stored in preferences.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.mediosdepago.BancardWebActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.BuscarInfraccionesActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroBancard;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.TarjetaBancard;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class TarjetasBancardActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Looked up by TAG_TASK_FRAGMENT so the same fragment is reused after a configuration change;
     * every request in this screen is started through it, and results come back through the
     * TaskCallbacks methods.
     */
    private SEMFragmentTask mTaskFragment;
    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    private SharedPreference preference;
    private View mProgressView;
    private View mFormView;
    private View mErrorConexionView;

    /**
     * Last result handled; onResume passes it to recibirRespuesta again. Connection errors and
     * codes 1 and 1049 clear it so they are not replayed.
     */
    private ResponseHttp response;

    /**
     * Which view showLayout makes visible: 0 progress, 1 content, 3 connection error. Any other
     * value hides all three.
     */
    private int layout = 1;

    private Municipio municipio;
    private Usuario usuario;

    /**
     * The adapter is built on this same list, so clear and reemplazarItems on the adapter change
     * what this field holds, and onSaveInstanceState saves exactly what is displayed.
     */
    private List<TarjetaBancard> tarjetas;
    private static String KEY_TARJETAS = "TARJETAS_BANCARD";

    private ListView tarjetasList;
    private FloatingActionButton agregarTarjetaButton;

    private ParametroBancard bancard;

    private Dialog dialog;
    /**
     * Request parameters received as JSON from the launching screen. The purchase and subscription
     * calls add entries to this map rather than using a fresh one.
     */
    private HashMap<String, Object> params;

    /**
     * Requires the launching intent to carry extras with a PARAMS_POST_DATA string, since
     * getExtras() is dereferenced directly.
     */
    private void configData() {
        preference = new SharedPreference(this);

        Bundle extras = getIntent().getExtras();
        // Guava's TypeToken captures the generic map type so Gson can build a HashMap<String,
        // Object> from the JSON.
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        setParams(JsonUtils.gson().fromJson(extras.getString("PARAMS_POST_DATA"), type));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tarjetas);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();
        // This list instance is handed to the adapter below and stays shared with it.
        tarjetas = preference.getTarjetasBancard();
        bancard = preference.getBancard();

        tarjetasList = findViewById(R.id.tarjetas_list);
        tarjetasList.setEmptyView(findViewById(R.id.empty_tarjetas_layout));

        AdaptadorTarjetas adapter = new AdaptadorTarjetas(this, this.tarjetas);

        tarjetasList.setAdapter(adapter);
        // The click position indexes tarjetas, which is the adapter's own list, so it always
        // matches the row tapped.
        tarjetasList.setOnItemClickListener((parent, view, position, id) -> mostrarInicarCompraConTarjetaDialog(this.tarjetas.get(position)));

        agregarTarjetaButton = findViewById(R.id.agregarTarjetaButton);
        agregarTarjetaButton.setScaleType(ImageView.ScaleType.CENTER);

        // Runs after the views are set up. When the activity is being recreated,
        // onRestoreInstanceState later overwrites these params with the saved copy.
        configData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // The activity finishes itself, and false is returned so the default up navigation is not
        // also performed.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Called after onCreate and before onResume, so the adapter already exists here. onResume
        // then shows the restored layout and replays any restored response.
        if(savedInstanceState != null){
            String responseSaved = savedInstanceState.getString("response");

            if(responseSaved != null){
                // Restored as ResponseWS so the cast in the 1052 case of recibirRespuesta still
                // holds for a replayed response.
                setResponse(JsonUtils.gson().fromJson(responseSaved,ResponseWS.class));
            }

            setLayout(savedInstanceState.getInt("layout"));

            // Replaces the adapter's contents in place instead of setting a new adapter. The saved
            // JSON list must not be null, because addAll is called on it.
            AdaptadorTarjetas.reemplazarTarjetas((AdaptadorTarjetas) tarjetasList.getAdapter(), JsonUtils.gson().fromJson(savedInstanceState.getString(KEY_TARJETAS),new com.google.gson.reflect.TypeToken<List<TarjetaBancard>>() {}.getType()));
            setParams(JsonUtils.gson().fromJson(savedInstanceState.getString("PARAMS_POST_DATA"), new com.google.gson.reflect.TypeToken<HashMap<String,Object>>(){}.getType()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the saved layout is shown first, then a replayed response may switch it.
        // Finally, if the fragment reports no current task, the card list is requested, which
        // switches to the progress view.
        showLayout();
        if (getResponse() != null){
            recibirRespuesta(getResponse());
        }

        if (mTaskFragment.getmTask() == null) {
            this.getTarjetas();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null){
            outState.putString("response",JsonUtils.gson().toJson(getResponse()));
        }
        outState.putInt("layout", layout);

        outState.putString(KEY_TARJETAS,JsonUtils.gson().toJson(tarjetas));

        outState.putString("PARAMS_POST_DATA", JsonUtils.gson().toJson(params));
    }

    public void addTarjeta(View view) {
        altaTarjetaBancard();
    }

    public void altaTarjetaBancard() {
        // A non-empty email in params is required. The Bancard parameters are saved to preferences
        // with that email and the add-card flag before the web screen opens, and this screen
        // finishes.
        if (params.containsKey("email") && !TextUtils.isEmpty(params.get("email").toString())) {
            //Ir a pantalla web de agregar tarjeta
            Intent intent = new Intent().setClass(this, BancardWebActivity.class);
            bancard.setEmail(params.get("email").toString());
            bancard.setAddCard(true);
            preference.guardarBancard(bancard);

            startActivity(intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.agregar_tarjeta_falta_email), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Retry button on the connection error view. It acts only when the fragment holds a task, and
     * realizarOperacion then always lists cards regardless of which task failed.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null){
            this.realizarOperacion(mTaskFragment.getmTask());
        }
    }

    @Override
    public void realizarOperacion(Task task) {
        // The task argument is ignored. A retry after a failed purchase or delete therefore
        // reloads the card list instead.
        this.getTarjetas();
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    private Dialog confirmarCompraDialog(final TarjetaBancard tarjeta) {

        Resources res = getResources();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(res.getString(R.string.confirmar_compra));
        // The message shows only brand and masked number; the alias token sent to the server is
        // never displayed.
        builder.setMessage(res.getString(R.string.confirmar_compra_tarjeta, tarjeta.getCardBrand(), tarjeta.getCardMaskedNumber()));
        builder.setCancelable(false);

        builder.setPositiveButton(
                res.getString(R.string.aceptar),
                (dialog, which) -> {
                    dialog.cancel();
                    Log.d("BANCARD - TARJETA", tarjeta.getCardMaskedNumber());
                    Log.d("BANCARD - OPERACION", this.bancard.getTipoOperacion().name());
                    // The stored operation type picks the request, each sending the card's alias
                    // token. For example, with CREDITO it calls iniciarCarga. Any other type
                    // closes the dialog and does nothing.
                    switch (this.bancard.getTipoOperacion()) {
                        case CREDITO:
                            iniciarCarga(tarjeta.getAliasToken());
                            break;
                        case PAGO_VOLUNTARIO:
                            iniciarPagoVoluntario(tarjeta.getAliasToken());
                            break;
                        case ABONO:
                            iniciarAbono(tarjeta.getAliasToken());
                            break;
                        default:
                            break;
                    }
                });

        builder.setNegativeButton(
                res.getString(R.string.cancelar),
                (dialog, which) -> dialog.cancel()
        );

        Dialog alertDialog = builder.create();
        // Not cancelable, so back or an outside touch cannot close it; only the two buttons do.
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    private void mostrarInicarCompraConTarjetaDialog(final TarjetaBancard tarjeta) {
        // Kept in a field so the last shown dialog can be dismissed later through ocultarDialogo.
        this.dialog = this.confirmarCompraDialog(tarjeta);
        this.dialog.show();
    }

    private void mostrarEliminarTarjetaDialog(final TarjetaBancard tarjeta) {
        this.dialog = this.deleteDialog(tarjeta);
        this.dialog.show();
    }

    private Dialog deleteDialog(final TarjetaBancard tarjeta) {

        Resources res = getResources();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(res.getString(R.string.action_delete_tarjeta));
        builder.setMessage(res.getString(R.string.dialog_delete_tarjeta, tarjeta.getCardBrand(), tarjeta.getCardMaskedNumber()));
        builder.setCancelable(false);

        builder.setPositiveButton(
                res.getString(R.string.aceptar),
                (dialog, which) -> {
                    dialog.cancel();
                    // The delete request starts only after the dialog is closed.
                    deleteTarjeta(tarjeta);
                });

        builder.setNegativeButton(
                res.getString(R.string.cancelar),
                (dialog, which) -> dialog.cancel());

        Dialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    private void ocultarDialogo() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void mainActivity() {
        Intent nextScreen = new Intent().setClass(this, MainActivity.class);
        startActivity(nextScreen);
        finish();
    }

    /**
     * Stores the result first, then dispatches on its error code. For example, code 7 clears the
     * response and sets layout 3, so the connection error view shows and onResume will not replay
     * it. Code 1035 keeps the response, so returning to this screen shows its toast again.
     */
    private void recibirRespuesta(ResponseHttp result) {
        setResponse(result);
        switch (result.getErrorCode()) {
            // Codes -2, -1 and 7 are treated as connection failures and show the retry view.
            case -2:
            case -1:
            case 7:
                setResponse(null);
                setLayout(3);
                showLayout();

                break;

            // Shows the server message once and clears the response so it is not shown again on
            // resume.
            case 1:
            case 1049:
                setLayout(1);
                showLayout();

                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);

                break;

            case 11:
                // Code 11 ends the session through SEMUtil, passing the server message.
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;


            case 149:
            case 951:
            case 1030:
            case 1035:
            case 1036:
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();

                break;

            case 1047:
                // Code 1047 opens the infraction search screen and closes this one.
                Intent intent = new Intent(getApplicationContext(), BuscarInfraccionesActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1053:
                setLayout(1);
                showLayout();

                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                // The toast is shown before leaving for MainActivity, which also finishes this
                // screen.
                mainActivity();

                break;
            case 1056:
                // Starts a new list request, then immediately sets layout 1 over the 0 that
                // getTarjetas set, so the content view stays visible while the list reloads.
                getTarjetas();
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;

            case 1057:
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();

                break;

            case 1052:
                // Code 1052 assumes the result is a ResponseWS whose extra holds the updated card
                // list; it replaces the adapter contents.
                List<TarjetaBancard> nuevasTarjetas=((ResponseWS)result).getExtra().getTarjetasBancard();
                AdaptadorTarjetas.reemplazarTarjetas((AdaptadorTarjetas) tarjetasList.getAdapter(),nuevasTarjetas);
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;

            case 1051:
                ((AdaptadorTarjetas) tarjetasList.getAdapter()).clear();
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;

            // Any other code changes nothing on screen, and the response stays stored.
            default:
                break;

        }
    }

    /**
     * Uses a new map holding only usuario and urlSem, not the params received from the launching
     * screen.
     */
    private void getTarjetas() {

        setLayout(0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());

        mTaskFragment.start(Task.LISTAR_TARJETAS_BANCARD, params);
        Log.d("Tarjetas", "start -> " + Task.LISTAR_TARJETAS_BANCARD);
    }

    /**
     * Only aliasToken and usuario are added; every other value sent comes from the map received
     * from the launching screen.
     */
    private void iniciarCarga(String aliasToken) {
        setLayout(0);
        params.put("aliasToken", aliasToken);
        params.put("usuario", usuario);
        mTaskFragment.start(Task.INICIAR_CARGA_BANCARD_CREDITO, params);
        Log.d("Tarjetas", "start -> " + Task.INICIAR_CARGA_BANCARD_CREDITO);
    }

    private void iniciarPagoVoluntario(String aliasToken) {
        setLayout(0);
        params.put("aliasToken", aliasToken);
        params.put("usuario", usuario);
        mTaskFragment.start(Task.INICIAR_PAGO_VOLUNTARIO_BANCARD, params);
        Log.d("Tarjetas", "start -> " + Task.INICIAR_PAGO_VOLUNTARIO_BANCARD);
    }

    private void iniciarAbono(String aliasToken) {
        setLayout(0);
        // Unlike the credit and voluntary payment calls, the subscription call also adds urlSem to
        // the shared params.
        this.params.put("urlSem", this.municipio.getUrlSem());
        this.params.put("usuario", this.usuario);
        this.params.put("aliasToken", aliasToken);
        mTaskFragment.start(Task.SUBSCRIPTION_START_BANCARD_TASK, params);
        Log.d("Tarjetas", "start -> " + Task.SUBSCRIPTION_START_BANCARD_TASK);
    }

    private void deleteTarjeta(TarjetaBancard tarjeta) {
        setLayout(0);
        // A fresh map, so the delete request does not carry the launching screen's params.
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("aliasToken", tarjeta.getAliasToken());
        params.put("urlSem", municipio.getUrlSem());

        mTaskFragment.start(Task.DELETE_TARJETA_BANCARD, params);
        Log.d("Tarjetas", "start -> " + Task.DELETE_TARJETA_BANCARD);
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * Hides all three views, then shows the one matching layout. A value such as 2 leaves the
     * screen blank.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        View layoutActual = null;
        switch (getLayout()){
            case 0:
                layoutActual = mProgressView;
                break;

            case 1:
                layoutActual = mFormView;
                break;

            case 3:
                layoutActual = mErrorConexionView;

                break;
        }

        if (layoutActual != null) {
            layoutActual.setVisibility(View.VISIBLE);
        }

    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public void setTarjetas(List<TarjetaBancard> tarjetas) {
        this.tarjetas = tarjetas;
    }

    /**
     * Holds the same list the activity passed in, so the activity's tarjetas field and this
     * adapter always see the same cards.
     */
    private class AdaptadorTarjetas extends ArrayAdapter<TarjetaBancard> {
        private List<TarjetaBancard> tarjetas;

        AdaptadorTarjetas(Context context, List<TarjetaBancard> tarjetas) {
            super(context, R.layout.tarjetas_list_view, tarjetas);
            this.tarjetas = tarjetas;
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row's own layout parameters from its root are
                // not applied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tarjetas_list_view, null);
                holder = new ViewHolder();
                holder.numero = convertView.findViewById(R.id.tarjeta_text);
                holder.delete = convertView.findViewById(R.id.delete_tarjeta);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The delete listener is set again on every bind, because recycled rows would
            // otherwise keep a listener for an older position.
            final TarjetasBancardActivity activity = getActivity();
            holder.numero.setText(tarjetas.get(position).getCardMaskedNumber());
            holder.delete.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.mostrarEliminarTarjetaDialog(tarjetas.get(position));
                        }
                    });
            return convertView;
        }

        private TarjetasBancardActivity getActivity() {
            return TarjetasBancardActivity.this;
        }

        /**
         * Reemplaza los items actuales por las nuevas tarjetas
         * @param nuevosItems nuevas tarjetas
         */
        private void reemplazarItems(List<TarjetaBancard> nuevosItems) {
            // Clears and refills the shared list, so the activity's tarjetas field sees the new
            // cards too. nuevosItems must not be null, since addAll would throw.
            this.tarjetas.clear();
            this.tarjetas.addAll(nuevosItems);
            this.notifyDataSetChanged();
        }

        /**
         * Takes a raw List so callers can pass the untyped value Gson returns without a cast.
         */
        public static void reemplazarTarjetas(AdaptadorTarjetas adaptadorTarjetas, List items) {
            adaptadorTarjetas.reemplazarItems(items);
        }
    }

    /**
     * Caches a row's views in its tag so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView numero;
        ImageView delete;
    }
}
