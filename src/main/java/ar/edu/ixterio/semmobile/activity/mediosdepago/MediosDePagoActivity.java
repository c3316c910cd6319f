/*
 * Sends the user to a provider-specific screen for buying credit (the ComprarCredito activities),
 * for paying an infraction (PagoInfraccion) or for checking one (EstadoInfraccion). The provider
 * comes from one of four places: the municipality's comma-separated method list, a server reply, a
 * stored "tipo_pago" preference, or a tap on one of the provider buttons. onCreate reads the
 * intent extras, binds the views and attaches a SEMFragmentTask; onResume then jumps straight to
 * the only provider, shows the button form, or starts a background query. The query result comes
 * back through the TaskCallbacks methods into recibirRespuesta, which dispatches on the error
 * code, and the field layout decides which view showLayout shows.
 */
package ar.edu.ixterio.semmobile.activity.mediosdepago;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.AyudaActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoBancardActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoDecidirActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoEpagoActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoMacroClickActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoMercadoPagoActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoPIMActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoPagoUnoActivity;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoTodoPagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.BuscarInfraccionesActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionBancardActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionDecidirActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionEpagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionMPActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionMacroClickActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionPIMActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionPagoUnoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.EstadoInfraccionTodoPagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionBancardActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionDecidirActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionEpagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionMercadoPagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionPagoUnoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionTodoPagoActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the TaskCallbacks target of SEMFragmentTask: the fragment reports start, cancellation
 * and result through onPreExecute, onCancelled and onPostExecute, can set the response through
 * setResponse, and asks it to rerun a task through realizarOperacion.
 */
public class MediosDePagoActivity extends AppCompatActivity implements TaskCallbacks {
    /**
     * Tag under which the task fragment is added, so that a recreated activity finds the existing
     * fragment instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "pagos_fragment";

    private SharedPreference preference;
    private Municipio municipio;
    private Usuario usuario;
    private ResponseHttp response;
    /**
     * View selector read by showLayout: 0 shows the progress bar, 1 the provider form, 3 the
     * connection-error view. It starts at 1, so the form is visible until onResume or a reply
     * changes it.
     */
    private int layout = 1;
    /**
     * True means the credit-purchase flow and false the infraction flow; iniciarTransaccion and
     * onResume branch on it.
     */
    private Boolean cargaCredito;
    /**
     * In the infraction flow with several providers, true shows the form directly instead of
     * asking the server for the last payment.
     */
    private Boolean iniciarPago;
    /**
     * acta, monto and fineId are only forwarded as extras to the PagoInfraccion screens started by
     * iniciarPago.
     */
    private String acta;
    private String monto;
    private Long fineId;

    /**
     * Holds the provider dialog that is showing so that onPause can dismiss it.
     */
    private Dialog dialog;

    private SEMFragmentTask mTaskFragment;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medios_de_pago);

        // With no extras, the activity defaults to the credit flow (cargaCredito true, iniciarPago
        // false).
        cargaCredito = getIntent().getBooleanExtra("cargaCredito", true);
        iniciarPago = getIntent().getBooleanExtra("iniciarPago", false);
        acta = getIntent().getStringExtra("acta");
        monto = getIntent().getStringExtra("monto");
        // fineId becomes 0 when the caller passed none.
        fineId = getIntent().getLongExtra("fineId", 0);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();
        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager still holds the fragment added under the tag, so it
        // is reused together with whatever task it holds.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // layout is still 1 here unless something set it earlier, so the form shows until onResume
        // picks a path.
        showLayout();

        configViews();
    }

    /**
     * Wires each provider button to its handler, then hides every button whose key is not in the
     * municipality's method list.
     */
    private void configViews() {
        final View mercadopago = findViewById(R.id.mercadopago);
        final View todopago = findViewById(R.id.todopago);
        final View ecopago = findViewById(R.id.ecopago);
        final View linkpago = findViewById(R.id.linkpago);
        final View decidirpago = findViewById(R.id.decidirpago);
        final View pim = findViewById(R.id.pim);
        final View epagos = findViewById(R.id.epagos);
        final View pagouno = findViewById(R.id.pagouno);
        final View macroclick = findViewById(R.id.macroclick);
        final View bancard = findViewById(R.id.bancard);

        mercadopago.setOnClickListener(view -> this.mercadoPago());

        todopago.setOnClickListener(view -> this.todoPago());

        ecopago.setOnClickListener(view -> this.ecoPago());

        linkpago.setOnClickListener(view -> this.linkPago());

        decidirpago.setOnClickListener(view -> this.decidirSPS());

        pim.setOnClickListener(view -> this.pim());

        epagos.setOnClickListener(view -> this.epagos());

        pagouno.setOnClickListener(view -> this.pagouno());

        macroclick.setOnClickListener(view -> this.macroclick());

        bancard.setOnClickListener(view -> this.bancard());

        // The match is exact per entry, so the list must have no spaces around commas. For
        // example, "mercadopago,pim" shows only the MercadoPago and PIM buttons, while
        // "mercadopago, pim" yields " pim", which hides the PIM button.
        List<String> metodosPagos = Arrays.asList(municipio.getMetodoPago().split(","));

        if (metodosPagos.contains("mercadopago")) {
            mercadopago.setVisibility(View.VISIBLE);
        } else {
            mercadopago.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("todopago")) {
            todopago.setVisibility(View.VISIBLE);
        } else {
            todopago.setVisibility(View.GONE);
        }

        // The ecopago button answers to either key; its handler always sends "ecash", which the
        // dispatch switches treat the same as "ecopago".
        if (metodosPagos.contains("ecash") || metodosPagos.contains("ecopago")) {
            ecopago.setVisibility(View.VISIBLE);
        } else {
            ecopago.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("linkpago")) {
            linkpago.setVisibility(View.VISIBLE);
        } else {
            linkpago.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("decidir")) {
            decidirpago.setVisibility(View.VISIBLE);
        } else {
            decidirpago.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("pim")) {
            pim.setVisibility(View.VISIBLE);
        } else {
            pim.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("epagos")) {
            epagos.setVisibility(View.VISIBLE);
        } else {
            epagos.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("pagouno")) {
            pagouno.setVisibility(View.VISIBLE);
        } else {
            pagouno.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("macroclick")) {
            macroclick.setVisibility(View.VISIBLE);
        } else {
            macroclick.setVisibility(View.GONE);
        }

        if (metodosPagos.contains("bancard")) {
            bancard.setVisibility(View.VISIBLE);
        } else {
            bancard.setVisibility(View.GONE);
        }
    }

    /**
     * Consultation methods set layout to 0 before starting the task, so this shows the progress
     * bar while the query runs.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    /**
     * Redisplays whatever layout is current; the cancel path does not change it.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    /**
     * Hides all three views first, then shows the one chosen by layout; any value other than 0, 1
     * or 3 leaves the screen empty.
     */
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
        }
    }

    /**
     * Sets layout 0 before starting, so the progress bar appears when the fragment calls
     * onPreExecute. The result comes back through onPostExecute and recibirRespuesta, normally as
     * code 502 or 503.
     */
    private void consultarUltimoPago() {
        setLayout(0);

        HashMap<String, Object> args = new HashMap<>();
        args.put("usuario", usuario);
        args.put("urlSem", this.municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_ULTIMO_PAGO, args);

        Log.d("ULTIMO PAGO", "start -> " + Task.CONSULTAR_ULTIMO_PAGO);
    }

    /**
     * Same as consultarUltimoPago but for the credit flow; its reply is normally handled as code
     * 500 or 501.
     */
    private void consultarUltimaCarga() {
        setLayout(0);

        HashMap<String, Object> args = new HashMap<>();
        args.put("usuario", usuario);
        args.put("urlSem", this.municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_ULTIMA_CARGA, args);

        Log.d("ULTIMA CARGA", "start -> " + Task.CONSULTAR_ULTIMA_CARGA);
    }

    /**
     * Opens the credit-purchase screen for a provider key given by a button, the server, the
     * stored preference or a one-entry method list. A key with no case, such as "linkpago", opens
     * nothing, and the activity still finishes.
     */
    private void iniciarCarga(String tipo) {
        Intent intent;

        switch (tipo) {
            case "pim":
                intent = new Intent(this, ComprarCreditoPIMActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "mercadopago":
                intent = new Intent(this, ComprarCreditoMercadoPagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "todopago":
                intent = new Intent(this, ComprarCreditoTodoPagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "epagos":
                intent = new Intent(this, ComprarCreditoEpagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "ecopago":
            case "ecash":
                intent = new Intent(this, ComprarCreditoEcopagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "decidir":
                intent = new Intent(this, ComprarCreditoDecidirActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "pagouno":
                intent = new Intent(this, ComprarCreditoPagoUnoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "macroclick":
                intent = new Intent(this, ComprarCreditoMacroClickActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "bancard":
                intent = new Intent(this, ComprarCreditoBancardActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
        // Finishing removes this chooser from the back stack, so returning from the provider
        // screen does not land here again.
        finish();
    }

    /**
     * Opens the infraction-payment screen for the provider and forwards acta, monto and fineId.
     * Keys without a case here, including "pim" and "macroclick", go to default and only close the
     * activity.
     */
    private void iniciarPago(String tipo) {
        Intent intent;

        switch (tipo) {
            case "mercadopago":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionMercadoPagoActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case "todopago":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionTodoPagoActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case "epagos":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionEpagoActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case "ecopago":
            case "ecash":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionEcopagoActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case "decidir":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionDecidirActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case "pagouno":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionPagoUnoActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case "bancard":
                intent = new Intent().setClass(this.getApplicationContext(), PagoInfraccionBancardActivity.class);
                intent.putExtra("acta", acta);
                intent.putExtra("monto", monto);
                intent.putExtra("fineId", fineId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Opens the provider's infraction-status screen, with no extras. Unlike iniciarPago it also
     * handles "pim" and "macroclick"; an unknown key just finishes.
     */
    private void iniciarPagoEstado(String tipo) {
        Intent intent;

        switch (tipo) {
            case "mercadopago":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionMPActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "todopago":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionTodoPagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "epagos":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionEpagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "ecopago":
            case "ecash":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionEcopagoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "decidir":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionDecidirActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "pagouno":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionPagoUnoActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "macroclick":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionMacroClickActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "pim":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionPIMActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "bancard":
                intent = new Intent().setClass(this.getApplicationContext(), EstadoInfraccionBancardActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
        finish();
    }

    /**
     * The provider buttons lead here: in the credit flow the key goes to iniciarCarga, otherwise
     * to iniciarPago.
     */
    private void iniciarTransaccion(String tipo) {
        if (getCargaCredito()) {
            iniciarCarga(tipo);
        } else {
            iniciarPago(tipo);
        }
    }

    /**
     * Stores the response first so that onSaveInstanceState can save it and onResume can dispatch
     * it again after recreation. Codes not listed leave the current view unchanged.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);

        switch (response.getErrorCode()) {
            case -2:
            case -1:
            case 7:
                // Error codes clear the stored response before showing the error view, so onResume
                // does not replay a failure; reintentar can then restart the query.
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 500:
                // The cast needs a ResponseWS, which is also the type a saved response is restored
                // as. Its extra carries the provider key sent to iniciarCarga.
                ResponseWS res = (ResponseWS) response;
                String metodos = res.getExtra().getMetodoPago();

                iniciarCarga(metodos);

                break;
            case 501:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String tipoPago = preferences.getString("tipo_pago", "todos");

                if (!tipoPago.equals("todos")) {
                    // Ya eligió un método de pago.
                    iniciarCarga(tipoPago);
                } else {
                    // Debe elegir un método de pago.
                    setLayout(1);
                    showLayout();
                }

                break;
            case 502:
                // Same shape as 500, but the provider key from the reply opens the status screen.
                res = (ResponseWS) response;
                metodos = res.getExtra().getMetodoPago();

                iniciarPagoEstado(metodos);

                break;
            case 503:
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                tipoPago = preferences.getString("tipo_pago", "todos");

                // With a remembered provider the status screen opens directly; otherwise the user
                // is sent to BuscarInfraccionesActivity and this screen closes.
                if (!tipoPago.equals("todos")) {
                    iniciarPagoEstado(tipoPago);
                } else {
                    Intent intent = new Intent(getApplicationContext(), BuscarInfraccionesActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }

                break;
        }
    }

    /**
     * Takes a View so it can act as a click handler; it opens the help screen without closing this
     * one.
     */
    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    /**
     * Each of these handlers passes its provider key to the confirmation dialog. The key string
     * must match the case labels in iniciarCarga, iniciarPago and iniciarPagoEstado.
     */
    public void mercadoPago() {
        medioPagoDialog("mercadopago");
    }

    public void todoPago() {
        medioPagoDialog("todopago");
    }

    public void ecoPago() {
        // Sends "ecash" rather than "ecopago"; all three dispatch switches accept both keys.
        medioPagoDialog("ecash");
    }

    public void linkPago() {
        medioPagoDialog("linkpago");
    }

    public void decidirSPS() {
        medioPagoDialog("decidir");
    }

    public void pim() {
        medioPagoDialog("pim");
    }

    public void epagos() {
        medioPagoDialog("epagos");
    }

    public void pagouno() {
        medioPagoDialog("pagouno");
    }

    public void macroclick() {
        medioPagoDialog("macroclick");
    }

    public void bancard() {
        medioPagoDialog("bancard");
    }

    /**
     * Non-cancelable dialog, so the user must press one of the two buttons. Accept remembers the
     * provider in "tipo_pago" and then proceeds; "not now" proceeds without saving it. For
     * example, accepting on MercadoPago stores "mercadopago", so a later 501 reply opens
     * ComprarCreditoMercadoPagoActivity without showing this form.
     */
    private void medioPagoDialog(final String tipo) {
        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(resources.getString(R.string.action_tipo_pago));
        builder.setMessage(resources.getString(R.string.dialog_tipo_pago));
        builder.setCancelable(false);

        builder.setPositiveButton(resources.getString(R.string.dialog_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                // apply() writes the preference asynchronously, and the value is stored before the
                // transaction starts.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putString("tipo_pago", tipo)
                        .apply();

                iniciarTransaccion(tipo);
                finish();
            }
        });

        builder.setNegativeButton(resources.getString(R.string.dialog_ahora_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                iniciarTransaccion(tipo);
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        // Kept in the field so that ocultarDialogo can reach it from onPause.
        dialog = alertDialog;
        dialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so it does nothing on a fresh activity or after a
     * button has already closed the dialog.
     */
    private void ocultarDialogo() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is tied to this activity's window, so it is dismissed before the activity can
        // be stopped or recreated.
        ocultarDialogo();
    }

    /**
     * Saves the intent-derived state and the last response, so a recreated activity can carry on
     * with the same flow.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cargaCredito", cargaCredito);
        outState.putBoolean("iniciarPago", iniciarPago);
        outState.putString("acta", acta);
        outState.putString("monto", monto);
        outState.putLong("fineId", fineId);

        if (getResponse() != null) {
            // The response is stored as Gson JSON because the Bundle cannot hold the object
            // directly; it is read back in onRestoreInstanceState.
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
    }

    /**
     * The system calls this after onCreate and before onResume, so the restored values replace the
     * ones read from the intent before onResume uses them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String res = savedInstanceState.getString("response");

            if (res != null) {
                // The response is rebuilt as ResponseWS no matter which subtype was saved, which
                // keeps the ResponseWS casts in recibirRespuesta valid after a restore.
                setResponse(JsonUtils.gson().fromJson(res, ResponseWS.class));
            }

            setCargaCredito(savedInstanceState.getBoolean("cargaCredito"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setActa(savedInstanceState.getString("acta"));
            setMonto(savedInstanceState.getString("monto"));
            setFineId(savedInstanceState.getLong("fineId"));
        }
    }

    /**
     * First replays any stored or restored response. It then decides a route only when the task
     * fragment reports no task, so returning to the screen while a query is pending does not start
     * a second one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }

        if (mTaskFragment.getmTask() == null) {
            String[] metodos = getMunicipio().getMetodoPago().split(",");

            if (getCargaCredito()) {
                if (metodos.length > 1) {
                    consultarUltimaCarga();
                } else {
                    // With one provider the whole method string is the key, so no choice or query
                    // is needed.
                    iniciarCarga(getMunicipio().getMetodoPago());
                }
            } else {
                if (metodos.length > 1) {
                    // When the caller asks to start a payment, the form is shown for the user to
                    // pick a provider instead of asking the server for the last payment.
                    if (getIniciarPago()) {
                        setLayout(1);
                        showLayout();
                    } else {
                        consultarUltimoPago();
                    }
                } else {
                    // In the infraction flow a single provider opens its status screen directly.
                    iniciarPagoEstado(getMunicipio().getMetodoPago());
                }
            }
        }
    }

    /**
     * Handler for the error view's retry button; it reruns the fragment's current task and does
     * nothing when there is none.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    /**
     * Finishes the activity itself instead of relying on up-navigation, and returns false to
     * report that no further navigation was done.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Only the two consultation tasks can be restarted; any other task value is ignored.
     */
    @Override
    public void realizarOperacion(Task task) {
        switch (task) {
            case CONSULTAR_ULTIMO_PAGO:
                consultarUltimoPago();
                break;
            case CONSULTAR_ULTIMA_CARGA:
                consultarUltimaCarga();
                break;
        }
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * Also part of TaskCallbacks, so the task fragment can set the response that
     * onSaveInstanceState stores.
     */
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
     * Returns the boxed value that onResume and iniciarTransaccion unbox in their if conditions.
     */
    public Boolean getCargaCredito() {
        return cargaCredito;
    }

    public void setCargaCredito(Boolean cargaCredito) {
        this.cargaCredito = cargaCredito;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public String getActa() {
        return acta;
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public Long getFineId() {
        return fineId;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }
}
