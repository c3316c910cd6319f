/*
 * Lets the user load credit through a MercadoPago payment: it asks the server for the last
 * transaction, starts a new one or cancels a pending one, and opens the payment page in a web
 * activity. Each request runs in a retained SEMFragmentTask, and its results come back through the
 * TaskCallbacks methods. recibirRespuesta turns each error code into a screen state, with the
 * field layout choosing which of three panels showLayout displays. The last response, amount,
 * preference id, payment id and layout survive recreation through the saved-instance bundle, and
 * onResume replays a kept response so the screen is rebuilt.
 */
package ar.edu.ixterio.semmobile.activity.comprarcredito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.AyudaActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MercadoPagoWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.EstadoMP;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class ComprarCreditoMercadoPagoActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag for adding and later finding the task fragment, so a recreated activity reattaches to
     * the same fragment instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    private SEMFragmentTask mFormFragment;
    private View mFormView;
    private View mErrorConexionView;
    private View mProgressView;
    private TextView mTextoAvisoCarga;
    private View mFormTransaccion;
    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private TextInputEditText mEmailText;
    private TextInputLayout mEmailInputLayout;

    /**
     * Last server answer, read by the pay button and replayed by onResume; cleared on connection
     * errors and on codes with no specific branch.
     */
    private ResponseHttp response;
    private SharedPreference preference;
    private MaterialCardView mCardView;
    /**
     * Preference id of the current transaction, sent by cancelarTransaccion; set to null after
     * code 116.
     */
    private String preferenceId;
    private String idPago;
    /**
     * Amount sent with the last start request, already passed through SEMUtil.montoSinDecimales.
     */
    private String monto;
    /**
     * Panel chosen by showLayout: 0 is the progress bar, 1 the form, 3 the connection-error view;
     * any other value hides all three.
     */
    private int layout = 1;

    //Butons
    private AppCompatButton mIniciarPagoButton;
    private AppCompatButton mPagarButton;
    private AppCompatButton mCancelarButton;

    private Usuario usuario;
    private Municipio municipio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comprar_credito_mercado_pago);

        configToolbar();


        // configModel must run before configViews, which reads municipio to decide whether the
        // email field is shown and what warning text to set.
        configModel();
        configViews();
        // No request starts here; onResume runs the first state query once the fragment exists.
        initFragment();
    }

    private void configModel() {
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();
    }

    private void configToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void configViews() {
        mTextoAvisoCarga =
                findViewById(R.id.text_aviso_carga);
        mFormTransaccion = findViewById(R.id.form_transaccion);
        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);
        mEmailText = findViewById(R.id.email_edit_text);
        mEmailInputLayout = findViewById(R.id.email_input_layout);
        TextView emailText = findViewById(R.id.email_txt);
        // The email field is shown only when the municipio's username type is "TEL" or "TELG"; the
        // keyboard's done action then submits from the email field, otherwise from the amount
        // field.
        if (municipio.getTipoNombreUsuario().equals("TEL") ||
                municipio.getTipoNombreUsuario().equals("TELG")) {
            mEmailInputLayout.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            mEmailText.setOnEditorActionListener((textView, id, keyEvent) -> {
                // Android passes IME_NULL for an enter key press, so both the soft keyboard's done
                // action and the enter key submit the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    iniciarTransaccion();
                    return true;
                }
                return false;
            });
        } else {
            mMontoText.setOnEditorActionListener((textView, id, keyEvent) -> {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    iniciarTransaccion();
                    return true;
                }
                return false;
            });
        }

        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mCardView = findViewById(R.id.cardView);
        // The last-operation card and the pay and cancel buttons start hidden; cargarEstado and
        // habilitarIniciarPago reveal them.
        mCardView.setVisibility(View.GONE);
        mIniciarPagoButton = findViewById(R.id.iniciar_button);
        mIniciarPagoButton.setOnClickListener(v -> {
            iniciarTransaccion();
        });
        mPagarButton = findViewById(R.id.pago_button);
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the preference from the stored response. This button is only shown after
                // habilitarIniciarPago(false), which a pending state from code 121 triggers, and
                // that branch keeps the response; an error answer hides the button again.
                preferenceId =
                        ((ResponseWS) response)
                                .getExtra().getPreferenceId();
                String preferenceURL =
                        ((ResponseWS) response)
                                .getExtra().getPreferenceUrl();
                openWebViewMercadoPago(preferenceURL);
            }
        });
        mCancelarButton = findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(v -> {
            cancelarTransaccion();
        });

        // The load warning is shown and filled only when the municipio has one; otherwise the view
        // is hidden and its text emptied.
        mTextoAvisoCarga.setVisibility(
                municipio.tieneAvisoCarga() ? View.VISIBLE : View.GONE);
        mTextoAvisoCarga.setText(municipio.tieneAvisoCarga() ? municipio.getMensajeAvisoCargaCredito() : "");
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment added earlier is found by its tag, so a task still running
        // keeps reporting to this activity.
        mFormFragment = (SEMFragmentTask)
                fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mFormFragment,
                                      TAG_TASK_FRAGMENT).commit();
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler; it reruns the fragment's last task
     * through realizarOperacion, which rebuilds the parameters from the current fields rather than
     * reusing the old ones.
     */
    public void reintentar(View view) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    private void consultarEstado() {
        // Ignored while a request is in flight, so repeated taps or a replayed response never
        // start a second task.
        if (mFormFragment.isRunning()) {
            return;
        }
        // Set before starting so that the showLayout call in onPreExecute shows the progress bar.
        layout = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem",
                   municipio.getUrlSem());
        mFormFragment.start(Task.CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP,
                            params);
        Log.d(ComprarCreditoMercadoPagoActivity.class.getCanonicalName(),
              "start -> " +
              Task.CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP);
    }

    private void iniciarTransaccion() {
        if (mFormFragment.isRunning()) {
            return;
        }
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(false);
        String monto = mMontoText.getText().toString();
        mEmailInputLayout.setError(null);
        mEmailInputLayout.setErrorEnabled(false);
        String email = mEmailText.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Both fields are checked before returning so both errors can show at once; the amount
        // check comes second, so when both are empty focus lands on the amount field.
        if ((municipio.getTipoNombreUsuario().equals("TEL") ||
             municipio.getTipoNombreUsuario().equals("TELG"))
            && TextUtils.isEmpty(email)) {
            mEmailInputLayout.setError(getString(R.string.error_field_required));
            focusView = mEmailText;
            cancel = true;
        }
        if (TextUtils.isEmpty(monto)) {
            mMontoInputLayout.setError(getString(R.string.error_field_required));
            focusView = mMontoText;
            cancel = true;
        }


        if (cancel) {
            focusView.requestFocus();
        } else {
            layout = 0;
            // The local monto holds the raw text; the field keeps the normalized value that is
            // also saved in the instance bundle.
            this.monto = SEMUtil.montoSinDecimales(
                    Double.valueOf(monto))
                    .toString();
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem",
                       municipio.getUrlSem());
            params.put("monto", this.monto);
            params.put("email", email);
            mFormFragment.start(Task.INICIAR_CARGA_TRANSACCION_MP, params);
            Log.d(ComprarCreditoMercadoPagoActivity.class.getCanonicalName(),
                  "start -> " + Task.INICIAR_CARGA_TRANSACCION_MP);
        }
    }

    private void cancelarTransaccion() {
        if (mFormFragment.isRunning()) {
            return;
        }
        layout = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem",
                   municipio.getUrlSem());
        // preferenceId comes from the last state query or start response and may still be null if
        // neither has set it.
        params.put("preferenceId", preferenceId);
        mFormFragment.start(Task.CANCELAR_CARGA_TRANSACCION_MP, params);
        Log.d(ComprarCreditoMercadoPagoActivity.class.getCanonicalName(),
              "start -> " + Task.CANCELAR_CARGA_TRANSACCION_MP);
    }

    private void openWebViewMercadoPago(String preferenciaURL) {
        Intent intent = new Intent().setClass(this,
                                              MercadoPagoWebActivity.class);
        intent.putExtra("url", preferenciaURL);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving the payment page does
        // not return to a stale form.
        finish();
    }

    /**
     * Shows the last transaction from a code 121 answer: finished states reset the screen for a
     * new payment, while a pending one switches to the pay and cancel buttons.
     */
    private void cargarEstado(ResponseWS responseWS) {
        preferenceId = responseWS.getExtra().getPreferenceId();
        mCardView.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.estadoUltOp);
        String estado_ult_pago;
        // Cancelled, refunded and paid are final states; they share the tail below, which clears
        // the stored payment id and prefills the amount.
        if (responseWS.getExtra().getEstado().equals(EstadoMP.CANCELADA.getNombre())) {
            estado_ult_pago =
                    getString(R.string.estado_ult_pago,
                              getString(R.string.estado_user_cancelled));
        } else if (responseWS.getExtra().getEstado().equals(EstadoMP.DEVUELTA.getNombre())) {
            estado_ult_pago =
                    getString(R.string.estado_ult_pago,
                              getString(R.string.estado_reintegrada));
        } else if (responseWS.getExtra().getEstado().equals(EstadoMP.PAGA.getNombre())) {
            estado_ult_pago =
                    getString(R.string.estado_ult_pago,
                              getString(R.string.estado_payed));
        } else {
            // A state that matches none of the four known names only updates the amount line and
            // leaves the state text and buttons as they were.
            if (responseWS.getExtra().getEstado().equals(EstadoMP.PENDIENTE.getNombre())) {
                estado_ult_pago = getString(R.string.estado_ult_pago,
                                            getString(R.string.estado_pending));
                textView.setText(SEMUtil.fromHtml(estado_ult_pago));
                habilitarIniciarPago(false);
                idPago = preference.getIdPagoMp();
                // When the preferences hold a non-empty payment id, the cancel button that
                // habilitarIniciarPago(false) just showed is hidden again.
                if (!idPago.isEmpty()) {
                    mCancelarButton.setVisibility(View.GONE);
                }
            }
            TextView montoUltOp = findViewById(R.id.montoUltOp);
            montoUltOp.setText(SEMUtil.fromHtml(
                    getString(R.string.monto_ult_pago,
                              SEMUtil.doubleToString(SEMUtil.convertirMonto(
                                      responseWS.getExtra().getMonto()), "$"))));
            return;
        }
        textView.setText(SEMUtil.fromHtml(estado_ult_pago));
        // The stored payment id is cleared once the last operation has reached a final state.
        preference.setIdPagoMp("");
        // The last amount is copied into the form so the user can repeat the same payment.
        mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(
                responseWS.getExtra().getMonto())));
        habilitarIniciarPago(true);
        TextView montoUltOp = findViewById(R.id.montoUltOp);
        montoUltOp.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,
                                                      SEMUtil.doubleToString(
                                                              SEMUtil.convertirMonto(
                                                                      responseWS.getExtra().getMonto()),
                                                              "$"))));
    }

    /**
     * true shows the new-payment form and hides both buttons; false does the reverse, hiding the
     * form and showing pay and cancel.
     */
    private void habilitarIniciarPago(Boolean iniciarPago) {
        if (iniciarPago) {
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccion.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    private void recibirRespuesta(ResponseHttp response) {
        // The response is stored first; branches that do not clear it leave it for the pay button
        // and for a later replay from onResume.
        setResponse(response);
        switch (response.getErrorCode()) {
            // Codes -2, -1 and 7 drop the response and show the connection-error view, whose retry
            // goes through reintentar.
            case -2:
            case -1:
            case 7:
                setResponse(null);
                layout = 3;
                showLayout();
                break;
            case 11:
                // Code 11 ends the session through SEMUtil.cerrarSesion, passing the server's
                // message.
                SEMUtil.cerrarSesion(this,
                                     response.getMessageError());
                break;
            case 112:
                layout = 1;
                showLayout();
                // Code 112 puts the server's message on the amount field as a validation error.
                mMontoInputLayout.setError(response.getMessageError());
                break;
            case 121:
                layout = 1;
                showLayout();
                // Code 121 carries the last transaction's state and amount in its extra data.
                cargarEstado((ResponseWS) response);
                break;
            case 116:
                layout = 1;
                showLayout();
                // Code 116 clears the preference id and queries the state again.
                preferenceId = null;
                consultarEstado();
                break;
            case 118:
                // Code 118 queries the state again without first showing the form; consultarEstado
                // switches to the progress bar itself.
                consultarEstado();
                break;
            case 114:
                ResponseWS responseWS = (ResponseWS) response;
                // Code 114 is a newly created transaction; its preference id is kept and the
                // payment page opens at once.
                preferenceId = responseWS.getExtra().getPreferenceId();
                openWebViewMercadoPago(responseWS.getExtra().getPreferenceUrl());
                break;
            default:
                // Any other code (1, 120, 139, 151, ...) is shown as an error message, with the
                // new-payment form: the pay button has no response left to read.
                layout = 1;
                showLayout();
                habilitarIniciarPago(true);
                Toast.makeText(getApplicationContext(), response.getMessageError(),
                               Toast.LENGTH_LONG).show();
                setResponse(null);
                break;
        }
    }

    private void showLayout() {
        // All three panels are hidden first so that at most one is ever visible.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (layout) {
            case 0:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onPreExecute() {
        // Shows whichever panel layout names; the starter methods set it to 0 just before starting
        // a task, so this shows the progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {
        // A cancelled task leaves layout unchanged, so the panel set before the task started stays
        // visible.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void realizarOperacion(Task task) {
        // Maps the task back to the method that starts it; a null task or any other value is
        // ignored.
        if (task != null) {
            switch (task) {
                case CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP:
                    consultarEstado();
                    break;
                case INICIAR_CARGA_TRANSACCION_MP:
                    iniciarTransaccion();
                    break;
                case CANCELAR_CARGA_TRANSACCION_MP:
                    cancelarTransaccion();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the saved layout, which may have been restored from the bundle just before this
        // call.
        showLayout();
        // The form is reset first so a replayed pending answer can switch it to the pay buttons
        // again.
        habilitarIniciarPago(true);
        if (response != null) {
            recibirRespuesta(response);
        }
        // When the fragment holds no task, the last transaction's state is queried.
        if (mFormFragment.getmTask() == null) {
            consultarEstado();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String jsonResponse = savedInstanceState.getString("response");
            // The response is rebuilt as a ResponseWS, so the casts in recibirRespuesta and in the
            // pay button still hold after recreation.
            if (jsonResponse != null) {
                setResponse(JsonUtils.gson().fromJson(jsonResponse,
                                                      ResponseWS.class));
            }
            monto = savedInstanceState.getString("monto");
            preferenceId = savedInstanceState.getString("preferenceId");
            idPago = savedInstanceState.getString("idPago");
            layout = savedInstanceState.getInt("layout");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (response != null) {
            // The response is stored as JSON because the bundle is given only strings and ints
            // here; onRestoreInstanceState reads it back with the same Gson instance.
            outState.putString("response",
                               JsonUtils.gson().toJson(response));
        }
        outState.putString("monto", monto);
        outState.putString("preferenceId", preferenceId);
        outState.putString("idPago", idPago);
        outState.putInt("layout", layout);
    }

}
