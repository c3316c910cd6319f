/*
 * Runs the screen for buying parking credit through Bancard, using a retained SEMFragmentTask for
 * background calls whose results come back through the TaskCallbacks methods. On every resume it
 * asks for the state of the last credit load, and recibirRespuesta then picks the visible panel
 * from the response's error code, fills the last-operation card or moves on to the Bancard web
 * screen. The two start buttons validate amount, email and tax document, then either start a
 * credit load task or open the card list with the request serialized as JSON. The int layout field
 * is shared state: starters set it, and showLayout applies it when callbacks or onResume run. Each
 * of the three task starters returns early while the fragment is already running a task.
 */
package ar.edu.ixterio.semmobile.activity.comprarcredito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.AyudaActivity;
import ar.edu.ixterio.semmobile.activity.TarjetasBancardActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.BancardWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.E_TipoCargaBancard;
import ar.edu.ixterio.semmobile.model.E_TipoOperacionBancard;
import ar.edu.ixterio.semmobile.model.EstadoBancard;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroBancard;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ComprarCreditoBancardActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag under which the headless task fragment is added, so the same instance is found again
     * after the activity is recreated.
     */
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    private MaterialCardView mCardView;
    private TextView mTextoAvisoCarga;

    private SEMFragmentTask mFormFragment;
    private Municipio municipio;
    private Usuario usuario;

    private SharedPreference preference;

    /**
     * Last task result, kept so onSaveInstanceState can store it as JSON; some error codes clear
     * it so it is not carried over.
     */
    private ResponseHttp response;

    /**
     * Snapshot of the form values taken in iniciarTransaccion and written to the saved instance
     * state; restoring state fills these fields only, not the text inputs.
     */
    private String monto;
    private String rucNumero;
    private String rucDv;
    private String rucDenominacion;
    private String cedulaNumero;
    private String cedulaNombreApellido;
    private String email;

    /**
     * Filled by cargarEstado only for PENDING and EXPIRED states, then sent as "preferenceId" when
     * cancelling.
     */
    private String transactionId;

    private View mProgressView;
    private View mFormView;
    private View mErrorConexionView;
    private View mFormTransaccion;

    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private TextInputEditText mEmailText;
    private TextInputLayout mEmailInputLayout;
    private AppCompatButton mPagarButton;
    private AppCompatButton mCancelarButton;

    private TextInputEditText mRucNumeroText;
    private TextInputLayout mRucNumeroLayout;
    private TextInputEditText mRucDvText;
    private TextInputLayout mRucDvLayout;
    private TextInputEditText mRucDenominacionText;
    private TextInputLayout mRucDenominacionLayout;

    private TextInputEditText mCedulaNumeroText;
    private TextInputLayout mCedulaNumeroInputLayout;
    private TextInputEditText mCedulaNombreApellidoText;
    private TextInputLayout mCedulaNombreApellidoInputLayout;

    private Spinner mComboTiposDocumento;
    private LinearLayout mCedulaContainer;
    private LinearLayout mRucContainer;

    /**
     * Intent extra key whose value is the Gson JSON of the request map handed to
     * TarjetasBancardActivity.
     */
    public static final String KEY_PARAMS = "PARAMS_POST_DATA";

    /**
     * Starts at 1, so the form shows before any task runs; any value other than 0, 1 or 3 leaves
     * all three panels hidden.
     */
    private int layout = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_credito_bancard);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();

        municipio = preference.getMunicipio();
        mTextoAvisoCarga = findViewById(R.id.text_aviso_carga);
        mFormTransaccion = findViewById(R.id.form_transaccion);

        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);
        mEmailText = findViewById(R.id.email_edit_text);
        mEmailInputLayout = findViewById(R.id.email_input_layout);

        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        mCardView = findViewById(R.id.cardView);
        // The last-operation card stays hidden until a status response reaches cargarEstado.
        mCardView.setVisibility(View.GONE);

        // The load notice appears only when the municipio has one; otherwise the text is also
        // cleared.
        mTextoAvisoCarga.setVisibility(municipio.tieneAvisoCarga() ? View.VISIBLE : View.GONE);
        mTextoAvisoCarga.setText(municipio.tieneAvisoCarga() ? municipio.getMensajeAvisoCargaCredito() : "");

        MaterialButton iniciarVposButton = findViewById(R.id.iniciar_vpos_button);
        iniciarVposButton.setOnClickListener(view -> iniciarTransaccion(E_TipoCargaBancard.CREDITO));

        MaterialButton iniciarTokenButton = findViewById(R.id.iniciar_token_button);
        iniciarTokenButton.setOnClickListener(view -> iniciarTransaccion(E_TipoCargaBancard.DEBITO));

        mPagarButton = findViewById(R.id.pago_button);
        // Hidden here, and habilitarIniciarPago hides it in both of its modes; its click still
        // leads to completarPago.
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(view -> completarPago());

        mCancelarButton = findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(view -> cancelarTransaccion());

        mComboTiposDocumento = findViewById(R.id.listTiposDocumento);

        mCedulaContainer = findViewById(R.id.layout_cedula);
        mRucContainer = findViewById(R.id.layout_ruc);

        mCedulaNombreApellidoText = findViewById(R.id.cedula_nombre_apellido_edit_text);
        mCedulaNombreApellidoInputLayout = findViewById(R.id.cedula_nombre_apellido_input_layout);
        mCedulaNumeroText = findViewById(R.id.cedula_numero_edit_text);
        mCedulaNumeroInputLayout = findViewById(R.id.cedula_numero_input_layout);

        mRucDenominacionLayout = findViewById(R.id.ruc_denominacion_input_layout);
        mRucDenominacionText = findViewById(R.id.ruc_denominacion_edit_text);
        mRucDvText = findViewById(R.id.ruc_dv_edit_text);
        mRucDvLayout = findViewById(R.id.ruc_dv_input_layout);
        mRucNumeroText = findViewById(R.id.ruc_numero_edit_text);
        mRucNumeroLayout = findViewById(R.id.ruc_numero_input_layout);

        setUpComboTiposDocumento();

        FragmentManager fm = getSupportFragmentManager();
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is being retained
        // over a configuration change.
        if (mFormFragment == null) {
            // Created only on first launch and added without a view under TAG_TASK_FRAGMENT, which
            // is what the lookup above finds after recreation.
            mFormFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mFormFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; it only opens the help screen.
     */
    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        habilitarIniciarPago(true);
        consultarEstado();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    // 0: progress, 1: form, 3: connection error
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (getLayout()) {
            case 0:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The response is stored first, so it is saved with the instance state unless a branch below
     * clears it again.
     */
    private void recibirRespuesta(ResponseHttp response) {

        setResponse(response);
        switch (response.getErrorCode()) {
            // Builds ParametroBancard from the response extra plus the email captured at
            // validation, saves it to preferences, and goes straight to the web payment screen;
            // the cast assumes a ResponseWS.
            case 1033:
                setLayout(1);
                showLayout();
                Extra extra = ((ResponseWS) response).getExtra();
                ParametroBancard params = new ParametroBancard(extra);
                params.setEmail(email);
                preference.guardarBancard(params);
                completarPago();
                break;

            // These codes return to the form with the server message and drop the response, so it
            // is not saved on rotation.
            case 1:
            case 1039:
            case 1040:
            case 1049:
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);
                break;
            // Same display as above, but the response is kept.
            case 1035:
            case 1042:
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // Re-queries the status; consultarEstado sets the layout itself, so none is set here.
            case 1034:
                consultarEstado();
                break;
            case 1046:
                setLayout(1);
                showLayout();
                break;
            // These codes drop the response and show the connection error panel, where reintentar
            // can repeat the task.
            case -2:
            case -1:
            case 7:
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;

            case 1043:
                setLayout(1);
                showLayout();
                cargarEstado((ResponseWS) response);
                break;
            // Any other code leaves the screen as it is, which can still be the progress panel if
            // a starter set layout 0.
            default:
                break;
        }

    }

    /**
     * Compares the extra's state against the EstadoBancard names, so getEstado must not be null.
     * CANCELLED, PAID and DEVUELTA refill the amount input with the previous amount and reopen the
     * form; PENDING stores the transaction id and switches to cancel-only mode; EXPIRED stores the
     * id and reopens the form without refilling the amount. An unknown state leaves the status
     * line and buttons as they were.
     */
    private void cargarEstado(ResponseWS response) {
        mCardView.setVisibility(View.VISIBLE);
        TextView textUltPago = findViewById(R.id.estadoUltOp);

        if (response.getExtra().getEstado().equals(EstadoBancard.CANCELLED.getNombre())) {
            textUltPago.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled))));
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            habilitarIniciarPago(true);
        } else if (response.getExtra().getEstado().equals(EstadoBancard.PAID.getNombre())) {
            textUltPago.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_payed))));
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            habilitarIniciarPago(true);
        } else if (response.getExtra().getEstado().equals(EstadoBancard.DEVUELTA.getNombre())) {
            textUltPago.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_reintegrada))));
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            habilitarIniciarPago(true);
        } else if (response.getExtra().getEstado().equals(EstadoBancard.PENDING.getNombre())) {
            setTransactionId(response.getExtra().getTransactionId());
            textUltPago.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_pending))));
            habilitarIniciarPago(false);
        } else if (response.getExtra().getEstado().equals(EstadoBancard.EXPIRED.getNombre())) {
            setTransactionId(response.getExtra().getTransactionId());
            textUltPago.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_expired))));
            habilitarIniciarPago(true);
        }

        // The date row is shown only when the response carries a date; otherwise it keeps its
        // previous visibility and text.
        if (response.getExtra().getFecha() != null) {
            TextView mFechaTextView = findViewById(R.id.fechaUltOp);
            mFechaTextView.setVisibility(View.VISIBLE);
            mFechaTextView.setText(SEMUtil.fromHtml(getString(R.string.fecha_pago, response.getExtra().getFecha())));
        }
        TextView mMontoTextView = findViewById(R.id.montoUltOp);
        // Filled for every state, including unknown ones, with the amount converted by
        // convertirMonto and prefixed with "$".
        mMontoTextView.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()), "$"))));
    }

    /**
     * Passes no extras: BancardWebActivity relies on the ParametroBancard saved to preferences
     * beforehand, and finish removes this screen from the back stack.
     */
    private void completarPago() {
        Intent intent = new Intent().setClass(this, BancardWebActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Sends only the user and the municipio's SEM URL; the reply is handled by the 1043 branch or
     * the error branches of recibirRespuesta.
     */
    private void consultarEstado() {

        if (mFormFragment.isRunning()) {
            return;
        }
        setLayout(0);

        HashMap<String, Object> mParamCompra = new HashMap<>();
        mParamCompra.put("usuario", usuario);
        mParamCompra.put("urlSem", municipio.getUrlSem());

        mFormFragment.start(Task.CONSULTAR_ULTIMA_CARGA_CREDITO_BANCARD, mParamCompra);
        Log.d(ComprarCreditoBancardActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_CARGA_CREDITO_BANCARD);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void realizarOperacion(Task task) {
        if (task != null) {
            switch (task) {
                case INICIAR_CARGA_BANCARD_CREDITO:
                    iniciarTransaccion(E_TipoCargaBancard.CREDITO);
                    break;

                case CANCELAR_TRANSACCION_BANCARD:
                    cancelarTransaccion();
                    break;

                case LISTAR_TARJETAS_BANCARD:
                    iniciarTransaccion(E_TipoCargaBancard.DEBITO);
                    break;

                case CONSULTAR_ULTIMA_CARGA_CREDITO_BANCARD:
                    consultarEstado();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each selection, including one made by the framework, goes through actualizarCamposDocumento,
     * which also wipes the document inputs.
     */
    private void setUpComboTiposDocumento() {
        mComboTiposDocumento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                actualizarCamposDocumento(ComprarCreditoBancardActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Uses the transaction id stored by cargarEstado as "preferenceId"; the cancel button is only
     * visible after a PENDING state, which is when that id is set.
     */
    private void cancelarTransaccion() {
        if (mFormFragment.isRunning()) {
            return;
        }
        setLayout(0);

        HashMap<String, Object> mParamCompra = new HashMap<>();
        mParamCompra.put("usuario", usuario);
        mParamCompra.put("urlSem", municipio.getUrlSem());
        mParamCompra.put("preferenceId", getTransactionId());

        mFormFragment.start(Task.CANCELAR_TRANSACCION_BANCARD, mParamCompra);
        Log.d(ComprarCreditoBancardActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_BANCARD);
    }

    /**
     * Static entry point used by the spinner listener; it only forwards to the instance method.
     */
    static void actualizarCamposDocumento(ComprarCreditoBancardActivity comprarCreditoBancardActivity, int position) {
        comprarCreditoBancardActivity.mostrarOcultarCamposDocumentos(position);
    }

    /**
     * Position 0 hides both document groups, 1 and 2 show the RUC group, 3 shows the cedula group,
     * and any other position keeps the current visibility.
     */
    private void mostrarOcultarCamposDocumentos(int position) {
        switch (position) {
            case 0:
                mCedulaContainer.setVisibility(View.GONE);
                mRucContainer.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                mCedulaContainer.setVisibility(View.GONE);
                mRucContainer.setVisibility(View.VISIBLE);
                break;
            case 3:
                mCedulaContainer.setVisibility(View.VISIBLE);
                mRucContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // All document inputs and their errors are cleared on every selection, so switching type
        // discards what was typed, even in the group that stays visible.
        mRucNumeroText.setText(null);
        mRucDvText.setText(null);
        mRucDenominacionText.setText(null);
        mCedulaNumeroText.setText(null);
        mCedulaNombreApellidoText.setText(null);
        mRucNumeroLayout.setError(null);
        mRucDvLayout.setError(null);
        mRucDenominacionLayout.setError(null);
        mCedulaNumeroInputLayout.setError(null);
        mCedulaNombreApellidoInputLayout.setError(null);
        mRucNumeroLayout.setErrorEnabled(false);
        mRucDvLayout.setErrorEnabled(false);
        mRucDenominacionLayout.setErrorEnabled(false);
        mCedulaNumeroInputLayout.setErrorEnabled(false);
        mCedulaNombreApellidoInputLayout.setErrorEnabled(false);
    }

    /**
     * Takes a boxed Boolean, so a null argument would fail on unboxing; every call here passes a
     * literal. true shows the form, false hides it and leaves only the cancel button.
     */
    private void habilitarIniciarPago(Boolean iniciar) {
        if (iniciar) {
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccion.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    private void iniciarTransaccion(E_TipoCargaBancard tipoCargaBancard) {

        if (mFormFragment.isRunning()) {
            return;
        }
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(false);
        mEmailInputLayout.setError(null);
        mEmailInputLayout.setErrorEnabled(false);
        mRucNumeroLayout.setError(null);
        mRucDvLayout.setError(null);
        mRucDenominacionLayout.setError(null);
        mCedulaNumeroInputLayout.setErrorEnabled(false);
        mCedulaNombreApellidoInputLayout.setErrorEnabled(false);

        String monto = mMontoText.getText().toString();
        String email = mEmailText.getText().toString();

        String rucNumero = mRucNumeroText.getText().toString();
        String rucVerificador = mRucDvText.getText().toString();
        String rucDenominacion = mRucDenominacionText.getText().toString();
        String cedulaIdentidad = mCedulaNumeroText.getText().toString();
        String cedulaNombre = mCedulaNombreApellidoText.getText().toString();
        int position = mComboTiposDocumento.getSelectedItemPosition();

        boolean cancel = false;
        String documento = "";
        View focusView = null;
        if (TextUtils.isEmpty(monto)) {
            mMontoInputLayout.setError(getString(R.string.error_field_required));
            cancel = true;
            focusView = mMontoText;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailInputLayout.setError(getString(R.string.error_field_email));
            cancel = true;
            focusView = mEmailText;
        } else {
            switch (position) {
                case 1:
                case 2:
                    // For RUC types, number, check digit and name must be non-blank; the trimmed
                    // name must then be 4 to 256 ASCII letters, digits or spaces, so "Acme SA"
                    // passes while "AB" or a name with "ñ" fails.
                    if (TextUtils.isEmpty(rucNumero) || TextUtils.isEmpty(rucNumero.trim())) {
                        mRucNumeroLayout.setError(getString(R.string.error_field_required));
                        cancel = true;
                        focusView = mRucNumeroText;
                    } else if (TextUtils.isEmpty(rucVerificador) || TextUtils.isEmpty(rucVerificador.trim())) {
                        mRucDvLayout.setError(getString(R.string.error_field_required));
                        cancel = true;
                        focusView = mRucDvText;
                    } else if (TextUtils.isEmpty(rucDenominacion) || TextUtils.isEmpty(rucDenominacion.trim())) {
                        mRucDenominacionLayout.setError(getString(R.string.error_field_required));
                        cancel = true;
                        focusView = mRucDenominacionText;
                    } else if (!Pattern.compile("^[a-zA-Z0-9 ]{4,256}$").matcher(rucDenominacion.trim()).matches()) {
                        mRucDenominacionLayout.setError(getString(R.string.error_field_ruc_denominacion));
                        cancel = true;
                        focusView = mRucDenominacionText;
                    }
                    // Built even when validation failed, but cancel then stops it from being sent;
                    // "80012345" and "6" give "80012345-6".
                    documento = String.format("%s-%s", rucNumero, rucVerificador);
                    break;

                case 3:
                    if (TextUtils.isEmpty(cedulaIdentidad) || TextUtils.isEmpty(cedulaIdentidad.trim())) {
                        mCedulaNumeroInputLayout.setError(getString(R.string.error_field_required));
                        cancel = true;
                        focusView = mCedulaNumeroText;
                    } else if (TextUtils.isEmpty(cedulaNombre) || TextUtils.isEmpty(cedulaNombre.trim())) {
                        mCedulaNombreApellidoInputLayout.setError(getString(R.string.error_field_required));
                        cancel = true;
                        focusView = mCedulaNombreApellidoText;
                    }
                    documento = cedulaIdentidad;
                    break;

                default:
                    break;
            }
        }

        // Form values are stored before the cancel check, so the saved state holds what was typed
        // even when it was invalid.
        setRucNumero(rucNumero);
        setRucDv(rucVerificador);
        setEmail(email);
        setCedulaNumero(cedulaIdentidad);
        setCedulaNombreApellido(cedulaNombre);
        setRucDenominacion(rucDenominacion);

        if (cancel) {
            // Every failing branch sets both cancel and focusView, so focusView is non-null here.
            focusView.requestFocus();
        } else {
            setLayout(0);
            // The amount text must parse as a double; the value from montoSinDecimales is stored
            // as a string and sent as "monto".
            setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());
            HashMap<String, Object> mParamCompra = new HashMap<>();
            mParamCompra.put("usuario", usuario);
            mParamCompra.put("urlSem", municipio.getUrlSem());
            mParamCompra.put("monto", getMonto());
            mParamCompra.put("email", email);
            // documento stays empty for position 0, so an empty string is sent. For a cedula, the
            // number travels under the same "ruc" key.
            mParamCompra.put("ruc", TextUtils.isEmpty(documento) ? "" : documento);
            // Blank optional fields are sent as empty strings, so every key is present in the
            // request.
            mParamCompra.put("denominacion", TextUtils.isEmpty(rucDenominacion) ? "" : rucDenominacion);
            // The tax payer type comes from the spinner's current selection through SEMUtil.
            mParamCompra.put("taxPayerType", SEMUtil.getTipoContribuyente(mComboTiposDocumento).getNombre());
            mParamCompra.put("corporateName", TextUtils.isEmpty(cedulaNombre) ? "" : cedulaNombre);
            switch (tipoCargaBancard) {
                case CREDITO:
                    mFormFragment.start(Task.INICIAR_CARGA_BANCARD_CREDITO, mParamCompra);
                    Log.d(ComprarCreditoBancardActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_CARGA_BANCARD_CREDITO);
                    break;
                // The DEBITO path starts no task here; layout 0 is set but not applied, and it is
                // shown when this screen resumes.
                case DEBITO:
                    listarTarjetas(mParamCompra);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The whole request map, including the Usuario object, is serialized with Gson into the
     * intent. A ParametroBancard holding only the email and operation type
     * E_TipoOperacionBancard.CREDITO is saved to preferences for the next screens. This activity
     * stays in the back stack.
     */
    public void listarTarjetas(HashMap<String, Object> params) {
        Intent intent = new Intent(this, TarjetasBancardActivity.class);
        intent.putExtra(KEY_PARAMS, JsonUtils.gson().toJson(params));
        String emailAx = params.containsKey("email") ? params.get("email").toString() : "";
        ParametroBancard parametroBancard = new ParametroBancard();
        parametroBancard.setEmail(emailAx);
        parametroBancard.setTipoOperacion(E_TipoOperacionBancard.CREDITO);
        preference.guardarBancard(parametroBancard);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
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

    /**
     * Part of TaskCallbacks, so the response can also be set from outside this class.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getRucNumero() {
        return rucNumero;
    }

    public void setRucNumero(String rucNumero) {
        this.rucNumero = rucNumero;
    }

    public String getRucDv() {
        return rucDv;
    }

    public void setRucDv(String rucDv) {
        this.rucDv = rucDv;
    }

    public String getRucDenominacion() {
        return rucDenominacion;
    }

    public void setRucDenominacion(String rucDenominacion) {
        this.rucDenominacion = rucDenominacion;
    }

    public String getCedulaNumero() {
        return cedulaNumero;
    }

    public void setCedulaNumero(String cedulaNumero) {
        this.cedulaNumero = cedulaNumero;
    }

    public String getCedulaNombreApellido() {
        return cedulaNombreApellido;
    }

    public void setCedulaNombreApellido(String cedulaNombreApellido) {
        this.cedulaNombreApellido = cedulaNombreApellido;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Read by showLayout; values are 0, 1 or 3 as set by the starters and recibirRespuesta.
     */
    public int getLayout() {
        return layout;
    }

    /**
     * Only stores the value; callers call showLayout, or rely on a callback to do it, for the
     * change to appear.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String outResponse = savedInstanceState.getString("response");
            if (outResponse != null) {
                setResponse(JsonUtils.gson().fromJson(outResponse, ResponseWS.class));
            }

            setMonto(savedInstanceState.getString("monto"));
            setEmail(savedInstanceState.getString("email"));
            setRucNumero(savedInstanceState.getString("rucNumero"));
            setRucDenominacion(savedInstanceState.getString("rucDenominacion"));
            setRucDv(savedInstanceState.getString("rucDv"));
            setCedulaNumero(savedInstanceState.getString("cedulaNumero"));
            setCedulaNombreApellido(savedInstanceState.getString("cedulaNombreApellido"));

            setLayout(savedInstanceState.getInt("layout"));


        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null)
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));

        outState.putString("monto", getMonto());
        outState.putString("rucNumero", getRucNumero());
        outState.putString("rucDv", getRucDv());
        outState.putString("rucDenominacion", getRucDenominacion());
        outState.putString("cedulaNumero", getCedulaNumero());
        outState.putString("cedulaNombreApellido", getCedulaNombreApellido());
        outState.putString("email", getEmail());
        outState.putInt("layout", layout);

    }

    /**
     * Retry from the error panel. It repeats the fragment's last task, but starters such as
     * iniciarTransaccion read and validate the current form again instead of reusing the earlier
     * parameters.
     */
    public void reintentar(View view) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
