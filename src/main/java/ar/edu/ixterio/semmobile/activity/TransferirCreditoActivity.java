/*
 * Screen for transferring credit to another user: it shows the current balance, checks the
 * recipient and amount fields, asks for confirmation and sends the transfer as a remote task. Both
 * the balance query and the transfer run through a task fragment found by tag, which reports back
 * through the TaskCallbacks methods. The int layout chooses which of three views is visible:
 * progress, form or connection error. The layout, the balance text and any response not yet
 * handled are saved in the instance state and read back on recreation. onResume replays such a
 * response through recibirRespuesta, which maps the server's error code to the view to show, a
 * field error, a toast or a dialog.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;
import java.util.HashMap;

/**
 * Receives task callbacks and keeps its own screen state, so the views can be rebuilt after the
 * activity is recreated.
 */
public class TransferirCreditoActivity extends AppCompatActivity implements TaskCallbacks{

    /**
     * Result that recibirRespuesta has not finished with; the cases that complete their handling
     * set it back to null, while field-error and unlisted codes leave it set so it is saved and
     * replayed.
     */
    private ResponseHttp response;
    private TextView mSaldo;
    private TextInputEditText mUsuarioEditText;
    private TextInputLayout mUsuarioLayout;
    private TextInputEditText mMontoEditText;
    private TextInputLayout mMontoLayout;
    private Municipio municipio;
    private Usuario usuario;
    /**
     * Last confirmation or result dialog shown, kept so onDestroy can dismiss it.
     */
    private Dialog dialog;

    //Id Tag del fragment que ejecutara las task
    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    /**
     * Runs the remote operations; being looked up by tag in onCreate, a recreated activity gets
     * the instance the fragment manager restored instead of a new one.
     */
    private SEMFragmentTask mTaskFragment;

    // The current saldo
    private String saldo;

    // 0: progreso, 1: formulario, 3: error de conexion
    private int layout = 1;
    /**
     * Only one of these three views is visible at a time; showLayout hides all three, then shows
     * the one for the current layout value.
     */
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    private SharedPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transferir_credito);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();

        mSaldo = findViewById(R.id.saldo_text_view);

        //Usuario
        mUsuarioLayout = findViewById(R.id.usuario_input_layout);
        mUsuarioEditText = findViewById(R.id.usuario_edit_text);
        //Monto
        mMontoLayout = findViewById(R.id.monto_input_layout);
        mMontoEditText = findViewById(R.id.monto_edit_text);
        // Puts the municipality's currency symbol into the amount hint, so the municipio
        // preference must already be loaded here.
        mMontoEditText.setHint(getString(R.string.amount_hint, municipio.getSimboloMoneda()));
        mMontoEditText.setOnEditorActionListener((textView, id, keyEvent) -> {
            // IME_NULL also covers the hardware Enter key, so either way of submitting goes
            // through the same validation as the button.
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                confirmarTransferencia();
                return true;
            }
            return false;
        });
        Button btnTransferir = findViewById(R.id.transferir_credito_button);
        btnTransferir.setOnClickListener(view -> confirmarTransferencia());

        // Must run after mUsuarioEditText is bound, because it changes that field's input type and
        // hint.
        actualizarTipoTeclado();

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Find the task fragment
        FragmentManager fManager = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fManager.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Only on first creation does a new fragment get added; otherwise a second fragment with
        // the same tag would be created.
        if(mTaskFragment == null){
            mTaskFragment = new SEMFragmentTask();

            fManager.beginTransaction()
                    .add(mTaskFragment,TAG_TASK_FRAGMENT)
                    .commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Habilitacion del boton back en el action bar
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the layout restored from the bundle before any response is replayed or a new query
        // starts.
        showLayout();
        // A response that survived recreation is handled again, so for example a field error stays
        // on screen after rotation.
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        // No task has been started yet, so the balance is fetched; otherwise the saldo text
        // restored from the bundle is displayed.
        if (mTaskFragment.getmTask() == null) {
            consultarEstado();
        } else {
            mostrarSaldo();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String responseJson = savedInstanceState.getString("response");
            //si la actividad fue destruida y restaurada se recupera el resultado de la consulta
            if(responseJson != null){
                // Read back as ResponseWS, the type recibirRespuesta later casts to when it needs
                // the saldo or extra data.
                ResponseWS lastResponse = JsonUtils.gson().fromJson(responseJson,
                        ResponseWS.class);
                setResponse(lastResponse);
            }
            // onSaveInstanceState always writes this key, so the value saved is the one restored.
            setLayout(savedInstanceState.getInt("layout"));
            setSaldo(savedInstanceState.getString("saldo"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(getResponse() != null){
            String responseString = JsonUtils.gson().toJson(getResponse());
            savedInstanceState.putString("response", responseString);
        }

        // Saved even when null; setSaldo then restores null.
        savedInstanceState.putString("saldo", getSaldo());
        savedInstanceState.putInt("layout", getLayout());
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would outlive the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    //region Validaciones
    private void actualizarTipoTeclado(){
        // Codes other than the four listed leave the input type and hint set by the layout file.
        switch (municipio.getTipoNombreUsuario()){
            case "TEL": case "TELG":
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                mUsuarioEditText.setHint(R.string.text_nro_cel);
                break;
            case "TEXTO":
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "MAIL":
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }

    private void attemptTransferir() {
        // Spaces are stripped in the same way as in confirmarTransferencia, so a phone number
        // typed as "11 2345" is sent as "112345".
        String usuarioTo = mUsuarioEditText.getText().toString().trim().replace(" ","");
        String monto = mMontoEditText.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<>();
        // These keys are what the task fragment receives with PASAME_SALDO; the recipient goes
        // under "userTo".
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("monto", monto);
        params.put("userTo", usuarioTo);
        // Set before start so onPreExecute shows the progress view while the transfer runs.
        setLayout(0);
        mTaskFragment.start(Task.PASAME_SALDO, params);
        Log.d("Transferir", "start -> " + Task.PASAME_SALDO);
    }

    private void confirmarTransferencia(){
        // Ignores taps while a task is running, so one confirmation cannot start two transfers.
        if(mTaskFragment.isRunning()){
            return;
        }
        // Reset errors.
        mUsuarioLayout.setError(null);
        mUsuarioLayout.setErrorEnabled(false);
        mMontoLayout.setError(null);
        mMontoLayout.setErrorEnabled(false);

        // Store values at the time of the saving attempt.
        String usuarioStr = mUsuarioEditText.getText().toString().trim().replace(" ","");
        // Writes the cleaned value back so the user sees exactly what will be sent.
        mUsuarioEditText.setText(usuarioStr);
        View focusView = null;
        boolean cancel = false;

        // The amount is checked before the user, so when both are empty the later assignment wins
        // and focus lands on the user field.
        if (TextUtils.isEmpty(mMontoEditText.getText().toString().trim())) {
            mMontoLayout.setError(getString(R.string.error_field_required));
            focusView = mMontoEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(usuarioStr)) {
            mUsuarioLayout.setError(getString(R.string.error_field_required));
            focusView = mUsuarioLayout;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the transfer and focus a
            // form field with an error.
            focusView.requestFocus();
        }else{
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.confirmacion))
                    .setMessage(getResources().getString(R.string.confirmacion_transferencia))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.aceptar), (dialog, id) -> {
                        dialog.cancel();
                        attemptTransferir();
                    }).setNegativeButton(getResources().getString(R.string.cancelar), (dialog, id) -> dialog.cancel());
            // Kept in the field so onDestroy can dismiss it if the activity is destroyed while it
            // is showing.
            dialog = builder.create();
            dialog.show();
        }

    }

    //endregion

    //region Consultas sobre el servicio
    private void consultarEstado() {
        // Set before start so the progress view is up when onPreExecute calls showLayout.
        setLayout(0);

        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.GET_ESTADO_ESTACIONAMIENTO, params);

        Log.d(TransferirCreditoActivity.class.getCanonicalName(), "start -> " + Task.GET_ESTADO_ESTACIONAMIENTO);
    }
    //endregion

    //Cuando se presiona el boton 'reintentar' dentro del layout de error_conexion. Reinicio la tarea que
    //se estaba realizando
    public void reintentar(View view){
        //Reiniciar la tarea en curso
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
    }

    //region Metodos para la recepcion de la respuesta desde el fragment que realizo la tarea (onPreExecute,
    //onProgressUpdate, onPostExecute y onCancelled)

    //muestra el layout correspondiente al estado actual
    @Override
    public void onPreExecute() {
        // The caller sets layout before starting the task, so this normally shows the progress
        // view.
        showLayout();
    }
    @Override
    public void onProgressUpdate(int percent) {}
    @Override
    public void onCancelled() {
        // Redraws whatever layout value is current; this callback does not change it itself.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    //endregion

    //region Respuesta del WS
    private void recibirRespuesta(ResponseHttp result) {
        // Stored first so that, if the activity is saved before the response is cleared, the state
        // bundle still carries it.
        setResponse(result);
        switch (result.getErrorCode()) {
            // Both negative codes and code 7 drop the response and show the connection-error view,
            // from which reintentar can retry.
            case -1: case -2:
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 11:
                // The response is not cleared here; the session is closed with the server's
                // message.
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;
            case 2:
            case 8:
            case 13:
                setLayout(1);
                showLayout();
                // These codes carry the balance in getSaldo, which only ResponseWS exposes; this
                // is the reply to the status query.
                ResponseWS saldoResponse = (ResponseWS) result;
                saldo = SEMUtil.doubleToString(saldoResponse.getSaldo(), getMunicipio().getSimboloMoneda());
                mostrarSaldo();
                setResponse(null);
                break;
            case 7:
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 54:
            case 63:
                setLayout(1);
                showLayout();
                // The server's message goes on the recipient field; the response stays set, so it
                // is shown again after recreation.
                mUsuarioLayout.setError(result.getMessageError());
                break;
            case 55:
                setLayout(1);
                showLayout();
                mMontoLayout.setError(result.getMessageError());
                break;
            case 56:
                setLayout(1);
                showLayout();
                // The minimum comes from the response's extra data and is formatted with the
                // currency symbol before it goes into the template.
                mMontoLayout.setError(String.format(getString(R.string.monto_minimo), SEMUtil.doubleToString(((ResponseWS)result).getExtra().getMinimum(),
                        getMunicipio().getSimboloMoneda())));
                break;
            case 57:
                setLayout(1);
                showLayout();
                mMontoLayout.setError(String.format(getString(R.string.monto_maximo), SEMUtil.doubleToString(((ResponseWS)result).getExtra().getMaximum(),
                        getMunicipio().getSimboloMoneda())));
                break;
            case 58:
                setLayout(1);
                showLayout();
                // Start and end of the limit period are strings from the server and go into the
                // message unchanged.
                String fechaDesde = ((ResponseWS)result).getExtra().getStart();
                String fechaHasta = ((ResponseWS)result).getExtra().getEnd();
                String montoMaximo = SEMUtil.doubleToString(((ResponseWS) result).getExtra().getMaximum(),
                        getMunicipio().getSimboloMoneda());
                mMontoLayout.setError(String.format(getString(R.string.periodo_maximo),fechaDesde, fechaHasta,
                        montoMaximo));
                break;
            case 61:
                setLayout(1);
                showLayout();
                ResponseWS responseWS = (ResponseWS) result;
                // A completed transfer returns the new balance in extra.getBalance, not in
                // getSaldo as the status reply does.
                saldo = SEMUtil.doubleToString(responseWS.getExtra().getBalance(), getMunicipio().getSimboloMoneda());
                mostrarSaldo();
                String mensaje = result.getMessageError();
                String cuerpo = String.format(getString(R.string.transfer_data),
                        responseWS.getExtra().getCode().toString(), responseWS.getExtra().getUserFrom(),
                        responseWS.getExtra().getUserTo(),
                        SEMUtil.doubleToString(responseWS.getExtra().getAmount(), municipio.getSimboloMoneda()),
                        SEMUtil.dateToString(new Date(), "dd/MM/yyyy HH:mm"));
                // Non-cancelable result dialog, stored in the field so onDestroy can dismiss it.
                dialog = DialogUtils.crearDialogo(mensaje, cuerpo, this, false);
                dialog.show();
                setResponse(null);
                break;
            case 59:
            case 60:
                setLayout(1);
                showLayout();
                // The application context is used, so the toast does not hold a reference to this
                // activity.
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);
                break;
            case 72:
                setLayout(1);
                showLayout();
                ResponseWS transfRecienteResponse = (ResponseWS) result;
                saldo = SEMUtil.doubleToString(transfRecienteResponse.getExtra().getBalance(), getMunicipio().getSimboloMoneda());
                mostrarSaldo();
                String mensajeResponse = result.getMessageError();
                // Tells the user when the earlier transfer happened, its code and
                // getMinNextTransfer, the value the next transfer is tied to.
                String body = String.format(getString(R.string.transferencia_reciente), transfRecienteResponse.getExtra().getTransferDate(),
                        transfRecienteResponse.getExtra().getCode().toString(), transfRecienteResponse.getExtra().getMinNextTransfer().toString());
                dialog = DialogUtils.crearDialogo(mensajeResponse, body, this, false);
                dialog.show();
                setResponse(null);
                break;
        }
    }
    //endregion

    private void mostrarSaldo() {
        // Shows the saldo field as it currently stands, whether restored from the bundle or set by
        // recibirRespuesta.
        mSaldo.setText(getString(R.string.saldo_disponible, saldo));
    }

    public void masInformacion(View view) {
        Intent ayuda = new Intent(this, AyudaActivity.class);
        startActivity(ayuda);
    }

    //region Getters and Setters
    public int getLayout() {
        return layout;
    }

    /**
     * Changes only the stored value; showLayout must be called to update the views.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    private void showLayout(){
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        View view;
        // The value 2 is not handled and, like any other value, hits the default branch, which
        // returns after hiding all three views; for example layout 3 shows only the
        // connection-error view.
        switch (getLayout()){
            case 0:
                view = mProgressView;
                break;
            case 1:
                view = mFormView;
                break;
            case 3:
                view = mErrorConexionView;
                break;
            default:
                return;
        }
        view.setVisibility(View.VISIBLE);
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    @Override
    public void realizarOperacion(Task taskActual) {
        switch (taskActual){
            case GET_ESTADO_ESTACIONAMIENTO:
                consultarEstado();
                break;
            case PASAME_SALDO:
                attemptTransferir();
                break;
            default:
                break;
        }
    }

    //endregion
}
