package ar.edu.ixterio.semmobile.activity.comprarcredito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * The flow the credit screens of the other payment methods share, after
 * ComprarCreditoMercadoPagoActivity: on each return the method's last operation is queried and
 * shown (number, amount, state); with none pending, a charge starts with an amount; a pending one
 * can be cancelled and, where the method has a task for it, paid or completed. Each subclass gives
 * its method's tasks and handles its method's answer codes. The fine payment screens
 * (pagovoluntario.PagoInfraccionActivity) follow the same flow.
 */
public abstract class ComprarCreditoActivity extends AppCompatActivity implements TaskCallbacks {

    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";

    private final Task consultar;
    private final Task iniciar;
    private final Task cancelar;
    private final Task pagar;
    private final String pendiente;

    protected SharedPreference preference;
    private Municipio municipio;
    private Usuario usuario;
    private SEMFragmentTask mFormFragment;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private View mFormTransaccion;
    private View mCardView;
    private View mPagarButton;
    private View mCancelarButton;
    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;

    private String monto;
    private String idOperacion;
    private int layout = 1;

    /**
     * @param pagar the task that pays or completes a pending operation, or null when the method has none
     * @param pendiente the name the method gives a pending operation's state
     */
    protected ComprarCreditoActivity(Task consultar, Task iniciar, Task cancelar, Task pagar, String pendiente) {
        this.consultar = consultar;
        this.iniciar = iniciar;
        this.cancelar = cancelar;
        this.pagar = pagar;
        this.pendiente = pendiente;
    }

    /**
     * Handles the answers proper to the method; false leaves the answer to be shown as an error.
     */
    protected abstract boolean recibirRespuestaMetodo(ResponseWS response);

    /**
     * Adds what the method's tasks need besides the session, amount and operation.
     */
    protected void agregarParametros(HashMap<String, Object> params) {
    }

    /**
     * The operation's state as the method names it.
     */
    protected String estado(Extra extra) {
        return extra.getEstado();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_credito);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();

        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormTransaccion = findViewById(R.id.form_transaccion);
        mCardView = findViewById(R.id.cardView);
        mCardView.setVisibility(View.GONE);
        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);
        TextView mTextoAvisoCarga = findViewById(R.id.text_aviso_carga);
        mTextoAvisoCarga.setVisibility(municipio.tieneAvisoCarga() ? View.VISIBLE : View.GONE);
        mTextoAvisoCarga.setText(municipio.tieneAvisoCarga() ? municipio.getMensajeAvisoCargaCredito() : "");
        findViewById(R.id.iniciar_button).setOnClickListener(v -> iniciarTransaccion());
        mPagarButton = findViewById(R.id.pago_button);
        mPagarButton.setOnClickListener(v -> start(pagar));
        mCancelarButton = findViewById(R.id.cancelar_button);
        mCancelarButton.setOnClickListener(v -> start(cancelar));

        FragmentManager fm = getSupportFragmentManager();
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mFormFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    /**
     * Every return to the screen shows the form and asks again for the last operation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        habilitarIniciarPago(true);
        consultarEstado();
    }

    protected void consultarEstado() {
        start(consultar);
    }

    /**
     * Pays or completes the pending operation shown.
     */
    protected void pagar() {
        start(pagar);
    }

    private void iniciarTransaccion() {
        mMontoInputLayout.setError(null);
        String monto = mMontoText.getText().toString();
        if (TextUtils.isEmpty(monto)) {
            mMontoInputLayout.setError(getString(R.string.error_field_required));
            mMontoText.requestFocus();
        } else {
            this.monto = SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString();
            start(iniciar);
        }
    }

    /**
     * Runs one of the method's tasks, unless one is running, with the session, the amount typed and
     * the pending operation shown.
     */
    private void start(Task task) {
        if (mFormFragment.isRunning()) {
            return;
        }
        layout = 0;
        mFormFragment.start(task, parametros());
    }

    /**
     * The session, the amount typed, the pending operation shown and what the method adds.
     */
    protected HashMap<String, Object> parametros() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("monto", monto);
        params.put("idOperacion", idOperacion);
        agregarParametros(params);
        return params;
    }

    /**
     * Shows the operation: a pending one hides the form and offers cancelling (and paying); any
     * other state shows the form again.
     */
    protected void cargarEstado(ResponseWS response) {
        Extra extra = response.getExtra();
        boolean esPendiente = pendiente.equals(estado(extra));
        idOperacion = extra.getTransactionId();
        mCardView.setVisibility(View.VISIBLE);
        TextView numero = findViewById(R.id.numeroUltOp);
        numero.setText(SEMUtil.fromHtml(getString(R.string.pagos_numero_ult_pago, idOperacion)));
        TextView estado = findViewById(R.id.estadoUltOp);
        estado.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,
                esPendiente ? getString(R.string.estado_pending) : estado(extra))));
        TextView montoUltOp = findViewById(R.id.montoUltOp);
        montoUltOp.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,
                SEMUtil.doubleToString(SEMUtil.convertirMonto(extra.getMonto()), "$"))));
        habilitarIniciarPago(!esPendiente);
    }

    private void habilitarIniciarPago(boolean iniciarPago) {
        mFormTransaccion.setVisibility(iniciarPago ? View.VISIBLE : View.GONE);
        mPagarButton.setVisibility(iniciarPago || pagar == null ? View.GONE : View.VISIBLE);
        mCancelarButton.setVisibility(iniciarPago ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the method's web payment screen, which reads what was stored for it, and leaves.
     */
    protected void abrirWeb(Class<?> web) {
        startActivity(new Intent(this, web));
        finish();
    }

    private void recibirRespuesta(ResponseHttp response) {
        switch (response.getErrorCode()) {
            case -2:
            case -1:
            case 7:
                layout = 3;
                showLayout();
                return;
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
        }
        layout = 1;
        showLayout();
        if (!recibirRespuestaMetodo((ResponseWS) response)) {
            Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
        }
    }

    // 0: progress, 1: form, 3: connection error
    private void showLayout() {
        mProgressView.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        mFormView.setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
        mErrorConexionView.setVisibility(layout == 3 ? View.VISIBLE : View.GONE);
    }

    public void reintentar(View view) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    @Override
    public void realizarOperacion(Task task) {
        if (task == iniciar) {
            iniciarTransaccion();
        } else {
            start(task);
        }
    }

    @Override
    public void setResponse(ResponseHttp response) {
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
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
