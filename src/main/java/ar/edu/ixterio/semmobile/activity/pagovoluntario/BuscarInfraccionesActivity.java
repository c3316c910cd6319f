/*
 * Searches the payable fines of a plate. buscar checks the plate, sets the progress layout and has
 * BuscarInfraccionesFragment run PAYABLE_FINES_TASK. The fragment reports back through the
 * TaskCallbacks methods, and onPostExecute hands the answer to recibirRespuesta, which picks the
 * layout and refills the fragment's list. The layout field is the state the screen shows: every
 * path sets it first and then calls showLayout to apply it.
 */
package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.BuscarInfraccionesFragment;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Searches the unpaid fines of a plate (PAYABLE_FINES_TASK) through BuscarInfraccionesFragment,
 * which runs the search, lists the fines and pays one where the municipio allows.
 */
public class BuscarInfraccionesActivity extends AppCompatActivity implements TaskCallbacks {

    private static final String TAG_FRAGMENT = "infracciones_fragment";

    private Municipio municipio;
    private SharedPreference preference;
    private BuscarInfraccionesFragment mFragment;

    private View mProgressView;
    private View mErrorConexionView;
    private TextInputEditText mPatenteText;
    private TextInputLayout mPatenteInputLayout;
    /**
     * Starts at 1 so the search form and list are visible before any search runs.
     */
    private int layout = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_infracciones);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        // The municipio's own text is the title when it is non-empty; otherwise the default title
        // is used.
        setTitle(TextUtils.isEmpty(municipio.getTextoBuscarInfracciones()) ? getString(R.string.pagos_infracciones) : municipio.getTextoBuscarInfracciones());

        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mPatenteText = findViewById(R.id.patente_edit_text);
        mPatenteInputLayout = findViewById(R.id.patente_input_layout);
        findViewById(R.id.buscar_button).setOnClickListener(v -> buscar());

        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag reuses the one the FragmentManager restores after the
        // activity is recreated, so a second fragment is not added on top of it.
        mFragment = (BuscarInfraccionesFragment) fm.findFragmentByTag(TAG_FRAGMENT);
        if (mFragment == null) {
            mFragment = new BuscarInfraccionesFragment();
            fm.beginTransaction().add(R.id.content_frame, mFragment, TAG_FRAGMENT).commit();
        }
    }

    private void buscar() {
        mPatenteInputLayout.setError(null);
        String patente = mPatenteText.getText().toString().trim();
        // A blank or whitespace-only plate shows the required-field error and sends no request.
        if (TextUtils.isEmpty(patente)) {
            mPatenteInputLayout.setError(getString(R.string.error_field_required));
            mPatenteText.requestFocus();
            return;
        }
        // Only the field is set here; onPreExecute then calls showLayout to display the progress
        // view.
        layout = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", preference.getUsuario());
        params.put("urlSem", municipio.getUrlSem());
        // The plate is sent trimmed, so " ABC123 " goes out as "ABC123".
        params.put("matricula", patente);
        mFragment.start(Task.PAYABLE_FINES_TASK, params);
    }

    private void recibirRespuesta(ResponseHttp response) {
        // -2, -1 and 7 show the connection-error layout and leave the list untouched; 11 ends the
        // session with the service's message and changes no layout.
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
        // Every other code shows the form and list, and the list is emptied before filling so
        // results from an earlier plate do not remain.
        layout = 1;
        showLayout();
        mFragment.clearList();
        // Only 180 carries fines in the extra; any other code leaves the list empty and shows the
        // service's message as a toast.
        if (response.getErrorCode() == 180) {
            mFragment.addAllLast(((ResponseWS) response).getExtra().getInfracciones());
        } else {
            // 181: the plate has no unpaid fines
            Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
        }
    }

    // 0: progress, 1: the search and its fines, 3: connection error
    private void showLayout() {
        mProgressView.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        mErrorConexionView.setVisibility(layout == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.content_frame).setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Retries only after a search has given the fragment a task; the search is then rebuilt from
     * the plate field.
     */
    public void reintentar(View view) {
        if (mFragment.getmTask() != null) {
            realizarOperacion(mFragment.getmTask());
        }
    }

    @Override
    public void realizarOperacion(Task task) {
        // The task argument is ignored: buscar reads the field again, so an edited plate is what
        // gets retried.
        buscar();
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

    /**
     * Up only finishes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
