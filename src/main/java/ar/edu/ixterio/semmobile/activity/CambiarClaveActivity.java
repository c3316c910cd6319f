package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Changes the password of the logged user when the service demands it. The extra "activity" tells
 * which screen sent the user here: 1 is the login, where the user goes back to with the service's
 * message once the password is changed.
 */
public class CambiarClaveActivity extends AppCompatActivity implements TaskCallbacks {

    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SEMFragmentTask mTaskFragment;
    private SharedPreference preference;
    /**
     * 0 progreso, 1 formulario, 3 error de conexión.
     */
    private int layout = 1;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private TextInputLayout mClaveLayout;
    private TextInputEditText mClaveEditText;
    private TextInputLayout mClaveRepetirLayout;
    private TextInputEditText mClaveRepetirEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_clave);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        preference = new SharedPreference(this);

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mClaveLayout = findViewById(R.id.clave_input_layout);
        mClaveEditText = findViewById(R.id.clave_edit_text);
        mClaveRepetirLayout = findViewById(R.id.clave_repetir_input_layout);
        mClaveRepetirEditText = findViewById(R.id.clave_repetir_edit_text);
        findViewById(R.id.cambiar_clave_button).setOnClickListener(view -> cambiarClave());

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        showLayout();
    }

    private void cambiarClave() {
        if (mTaskFragment.isRunning())
            return;
        mClaveLayout.setError(null);
        mClaveRepetirLayout.setError(null);
        String clave = mClaveEditText.getText().toString();
        String claveRepetir = mClaveRepetirEditText.getText().toString();
        if (TextUtils.isEmpty(clave)) {
            mClaveLayout.setError(getString(R.string.error_field_required));
            return;
        }
        if (!clave.equals(claveRepetir)) {
            mClaveRepetirLayout.setError(getString(R.string.error_pass_registro_no_coincide));
            return;
        }
        layout = 0;
        HashMap<String, Object> map = new HashMap<>();
        map.put("usuario", preference.getUsuario());
        map.put("claveNueva", clave);
        map.put("urlSem", preference.getMunicipio().getUrlSem());
        mTaskFragment.start(Task.CAMBIAR_CLAVE, map);
    }

    private void recibirRespuesta(ResponseHttp response) {
        switch (response.getErrorCode()) {
            case -2:
            case -1:
            case 7:
                layout = 3;
                break;
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
            case 18:
                if (getIntent().getIntExtra("activity", 0) == 1)
                    startActivity(new Intent(this, LoginActivity.class).putExtra("mensajeError", response.getMessageError()));
                finish();
                return;
            default:
                layout = 1;
                mClaveLayout.setError(response.getMessageError());
                break;
        }
        showLayout();
    }

    private void showLayout() {
        mProgressView.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        mFormView.setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
        mErrorConexionView.setVisibility(layout == 3 ? View.VISIBLE : View.GONE);
    }

    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
    }

    @Override
    public void realizarOperacion(Task task) {
        cambiarClave();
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
    public void setResponse(ResponseHttp response) {
    }
}
