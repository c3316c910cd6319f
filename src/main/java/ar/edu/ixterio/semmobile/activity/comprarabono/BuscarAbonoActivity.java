/*
 * Lets the user look up the subscriptions for a plate and buy one. buscar checks the plate and
 * runs the list task in the retained BuscarAbonoFragment, whose callbacks come back to
 * onPostExecute. recibirRespuesta then fills the fragment's list, shows the method's last
 * purchase, or opens the method's web screen and closes this one. metodo is chosen once in
 * onCreate and, through tareas, picks the start, query and cancel tasks; idOperacion links the
 * purchase shown to the cancel task.
 */
package ar.edu.ixterio.semmobile.activity.comprarabono;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.TarjetasBancardActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoBancardActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.EpagoWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MacroClickWebActivity;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MercadoPagoWebActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.BuscarAbonoFragment;
import ar.edu.ixterio.semmobile.model.E_TipoOperacionBancard;
import ar.edu.ixterio.semmobile.model.EstadoBancard;
import ar.edu.ixterio.semmobile.model.EstadoMP;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.PagoAbono;
import ar.edu.ixterio.semmobile.model.ParametroBancard;
import ar.edu.ixterio.semmobile.model.ParametroMacroClick;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.abono.Abono;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Searches the subscriptions a plate can buy (SUBSCRIPTION_LIST_TASK) through BuscarAbonoFragment,
 * which lists them and hands the one confirmed to comprarAbono. The purchase goes through the
 * municipio's payment method that sells subscriptions (the remembered one first): on its web screen,
 * or with a stored card for Bancard. The method's last purchase is shown, and a pending one can be
 * cancelled, where the method has tasks for it.
 */
public class BuscarAbonoActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag under which the fragment is found again when the activity is recreated, so the one
     * already added is reused.
     */
    private static final String TAG_FRAGMENT = "abonos_fragment";
    /**
     * Positions in the array that tareas returns.
     */
    private static final int INICIAR = 0, CONSULTAR = 1, CANCELAR = 2;

    private SharedPreference preference;
    private Municipio municipio;
    private BuscarAbonoFragment mFragment;
    /**
     * Payment method used for subscriptions, set once in onCreate; null when none of the
     * municipio's methods sells them.
     */
    private String metodo;
    /**
     * Plate of the last search, passed to the fragment with the list of subscriptions.
     */
    private String matricula;
    /**
     * Transaction id of the purchase last shown by mostrarCompra; parametros sends it, so the
     * cancel task acts on that purchase. It stays null until a purchase is shown.
     */
    private String idOperacion;
    /**
     * Which part showLayout shows: start sets it to 0, and each answer sets it to 1 or 3.
     */
    private int layout = 1;

    private View mProgressView;
    private View mErrorConexionView;
    private View mCardView;
    private View mCancelarButton;
    private TextInputEditText mPatenteText;
    private TextInputLayout mPatenteInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_abono);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.pagos_abonos);
        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        metodo = metodoAbono();

        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mCardView = findViewById(R.id.cardView);
        mPatenteText = findViewById(R.id.patente_edit_text);
        mPatenteInputLayout = findViewById(R.id.patente_input_layout);
        findViewById(R.id.buscar_button).setOnClickListener(v -> buscar());
        mCancelarButton = findViewById(R.id.cancelar_button);
        // mostrarCompra shows this button only for a pending purchase whose method has a cancel
        // task.
        mCancelarButton.setOnClickListener(v -> start(tareas(metodo)[CANCELAR], parametros()));

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment added before is found by its tag and reused, together with
        // any task it holds; only the first creation adds a new one.
        mFragment = (BuscarAbonoFragment) fm.findFragmentByTag(TAG_FRAGMENT);
        if (mFragment == null) {
            mFragment = new BuscarAbonoFragment();
            fm.beginTransaction().add(R.id.content_frame, mFragment, TAG_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries the last purchase only while the fragment holds no task, so coming back after a
        // search or a query does not repeat it; ecash and ecopago have no query task.
        if (mFragment.getmTask() == null && metodo != null && tareas(metodo)[CONSULTAR] != null) {
            start(tareas(metodo)[CONSULTAR], parametros());
        }
    }

    /**
     * The remembered payment method if it sells subscriptions, otherwise the municipio's first one that does.
     */
    private String metodoAbono() {
        // Method names are compared exactly as they come from the split, without trimming.
        List<String> metodos = Arrays.asList(municipio.getMetodoPago().split(","));
        String tipoPago = PreferenceManager.getDefaultSharedPreferences(this).getString("tipo_pago", "todos");
        if (metodos.contains(tipoPago) && tareas(tipoPago) != null) {
            return tipoPago;
        }
        for (String metodo : metodos) {
            if (tareas(metodo) != null) {
                return metodo;
            }
        }
        return null;
    }

    /**
     * The method's subscription tasks (start, last purchase, cancel; null where it has none), or null
     * when it sells none.
     */
    private static Task[] tareas(String metodo) {
        // metodo must not be null, because a switch on a null String throws NullPointerException.
        switch (metodo) {
            case "ecash":
            case "ecopago":
                // ecash and ecopago can only start a purchase; they have no query or cancel task.
                return new Task[]{Task.SUBSCRIPTION_START_ECASH_TASK, null, null};
            case "mercadopago":
                return new Task[]{Task.SUBSCRIPTION_START_MP_TASK, Task.SUBSCRIPTION_CHECK_LAST_MP_TASK, Task.SUBSCRIPTION_CANCEL_MP_TASK};
            case "macroclick":
                return new Task[]{Task.SUBSCRIPTION_START_MACROCLICK_TASK, Task.SUBSCRIPTION_CHECK_LAST_MACROCLICK_TASK, Task.SUBSCRIPTION_CANCEL_MACROCLICK_TASK};
            case "epagos":
                return new Task[]{Task.SUBSCRIPTION_START_EPAGOS_TASK, Task.SUBSCRIPTION_CHECK_LAST_EPAGOS_TASK, Task.SUBSCRIPTION_CANCEL_EPAGOS_TASK};
            case "bancard":
                return new Task[]{Task.SUBSCRIPTION_START_BANCARD_TASK, Task.SUBSCRIPTION_CHECK_LAST_BANCARD_TASK, Task.SUBSCRIPTION_CANCEL_BANCARD_TASK};
        }
        return null;
    }

    /**
     * Base parameters for every task: the session user, the municipio's urlSem and the id of the
     * shown purchase, which is null until one is shown.
     */
    private HashMap<String, Object> parametros() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", preference.getUsuario());
        params.put("urlSem", municipio.getUrlSem());
        params.put("idOperacion", idOperacion);
        return params;
    }

    private void start(Task task, HashMap<String, Object> params) {
        // A tap made while a task is running is dropped, not queued; setting layout to 0 lets
        // onPreExecute show the progress view.
        if (mFragment.isRunning()) {
            return;
        }
        layout = 0;
        mFragment.start(task, params);
    }

    private void buscar() {
        mPatenteInputLayout.setError(null);
        // The plate is trimmed, so a field that holds only spaces counts as empty.
        String patente = mPatenteText.getText().toString().trim();
        if (TextUtils.isEmpty(patente)) {
            mPatenteInputLayout.setError(getString(R.string.error_field_required));
            mPatenteText.requestFocus();
            return;
        }
        // Kept so that recibirRespuesta can pass it to the fragment with the list of
        // subscriptions.
        matricula = patente;
        HashMap<String, Object> params = parametros();
        params.put("matricula", patente);
        start(Task.SUBSCRIPTION_LIST_TASK, params);
    }

    /**
     * Starts the purchase of the subscription for the plate, from today.
     */
    public void comprarAbono(String matricula, Abono abono) {
        // With no method that sells subscriptions, a message is shown and nothing runs.
        if (metodo == null) {
            Toast.makeText(getApplicationContext(), R.string.pagos_servicio_no_disponible, Toast.LENGTH_LONG).show();
            return;
        }
        String email = preference.getUsuario().getEmail();
        HashMap<String, Object> params = parametros();
        // The subscription starts on today's date, written as year-month-day.
        params.put("pagoAbono", new PagoAbono(abono, matricula, SEMUtil.dateToString(new Date(), "yyyy-MM-dd"), email));
        // Bancard pays with a stored card: the ABONO operation type and the email are saved in
        // preferences, and the parameters go to TarjetasBancardActivity as JSON.
        if (metodo.equals("bancard")) {
            // as ComprarCreditoBancardActivity.listarTarjetas does for credit
            params.put("email", email);
            ParametroBancard bancard = new ParametroBancard();
            bancard.setEmail(email);
            bancard.setTipoOperacion(E_TipoOperacionBancard.ABONO);
            preference.guardarBancard(bancard);
            startActivity(new Intent(this, TarjetasBancardActivity.class)
                    .putExtra(ComprarCreditoBancardActivity.KEY_PARAMS, JsonUtils.gson().toJson(params)));
        } else {
            // The other methods start their purchase task here; the answer 620, 630 or 640 opens a
            // web screen, and 610 shows the purchase as pending.
            start(tareas(metodo)[INICIAR], params);
        }
    }

    private void recibirRespuesta(ResponseHttp response) {
        // Connection failures (-2, -1, 7) switch to the retry view, and 11 ends the session;
        // neither kind reaches the second switch.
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
        // Every other answer is read as a ResponseWS, whose extra carries the data for the codes
        // below.
        Extra extra = ((ResponseWS) response).getExtra();
        switch (response.getErrorCode()) {
            case 600: // the subscriptions of the plate
                mFragment.clearList();
                mFragment.addAllLast(extra.getAbonos(), matricula);
                break;
            case 610: // started, pending (ecash)
            case 621: // the last purchase
            case 631:
            case 641:
            case 651:
            case 623: // cancelled
            case 633:
            case 643:
            case 653:
                // The started, last-purchase and cancelled answers all redraw the card, so after a
                // cancel the card shows the new state and the cancel button is hidden unless the
                // purchase is still pending.
                mostrarCompra(extra);
                break;
            case 622: // none yet
            case 632:
            case 642:
            case 652:
                break;
            case 620: // started, with the checkout
                abrirWeb(new Intent(this, MercadoPagoWebActivity.class).putExtra("url", extra.getPreferenceUrl()));
                break;
            case 630: // started, with the payment form
                // MacroClick's form values are stored in preferences before its web screen opens,
                // because the intent carries no extras.
                preference.setMacroClick(new ParametroMacroClick(extra));
                abrirWeb(new Intent(this, MacroClickWebActivity.class));
                break;
            case 640:
                preference.setEPagos(extra.getParametroEPago());
                abrirWeb(new Intent(this, EpagoWebActivity.class));
                break;
            // 601 empties the list and then falls through to show the server's message, as any
            // unknown code does.
            case 601: // none for the plate
                mFragment.clearList();
            default:
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * finish takes this screen off the back stack, so going back from the web payment does not
     * land here.
     */
    private void abrirWeb(Intent web) {
        startActivity(web);
        finish();
    }

    /**
     * The method's last purchase: number, state and amount; a pending one can be cancelled.
     */
    private void mostrarCompra(Extra extra) {
        // the gateways name a pending payment PENDIENTE or PENDING
        boolean pendiente = extra.getEstado().equals(EstadoMP.PENDIENTE.getNombre()) || extra.getEstado().equals(EstadoBancard.PENDING.getNombre());
        idOperacion = extra.getTransactionId();
        mCardView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.numeroUltOp)).setText(SEMUtil.fromHtml(getString(R.string.pagos_numero_ult_pago, idOperacion)));
        ((TextView) findViewById(R.id.estadoUltOp)).setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,
                pendiente ? getString(R.string.estado_pending) : extra.getEstado())));
        ((TextView) findViewById(R.id.montoUltOp)).setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,
                SEMUtil.doubleToString(SEMUtil.convertirMonto(extra.getMonto()), "$"))));
        // Cancel appears only for a pending purchase of a method that has a cancel task, so ecash
        // and ecopago never show it.
        mCancelarButton.setVisibility(pendiente && tareas(metodo)[CANCELAR] != null ? View.VISIBLE : View.GONE);
    }

    // 0: progress, 1: the search, the last purchase and the subscriptions, 3: connection error
    private void showLayout() {
        // Exactly one of the three views is visible for the values 0, 1 and 3; any other value
        // hides all three.
        mProgressView.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        mErrorConexionView.setVisibility(layout == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.content_frame).setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Retry from the connection-error view repeats the fragment's last task, if there is one.
     */
    public void reintentar(View view) {
        if (mFragment.getmTask() != null) {
            realizarOperacion(mFragment.getmTask());
        }
    }

    /**
     * Runs the task again: the search, or the last purchase's query or cancel (a purchase is
     * started again from the list).
     */
    @Override
    public void realizarOperacion(Task task) {
        if (task == Task.SUBSCRIPTION_LIST_TASK) {
            buscar();
        } else if (metodo != null && (task == tareas(metodo)[CONSULTAR] || task == tareas(metodo)[CANCELAR])) {
            start(task, parametros());
        } else {
            // Start tasks, and any task when metodo is null, only bring the search view back.
            layout = 1;
            showLayout();
        }
    }

    @Override
    public void setResponse(ResponseHttp response) {
    }

    @Override
    public void onPreExecute() {
        // Shows the progress view, because start set layout to 0 before the task ran.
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
