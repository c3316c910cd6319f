package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Creates a scheduled parking: a plate parked in a zone on the days checked, between two hours.
 * Layout 0 is progress, 1 the form, 3 the connection error.
 */
public class AlarmaConfigActivity extends AppCompatActivity implements TaskCallbacks {

    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private static final int[] DIAS = {R.id.dia_1, R.id.dia_2, R.id.dia_3, R.id.dia_4, R.id.dia_5, R.id.dia_6, R.id.dia_7};

    private SEMFragmentTask mTaskFragment;
    private SharedPreference preference;
    private int layout = 1;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private TextInputEditText mMatricula;
    private Spinner mZona;
    private TimePicker mHoraInicio;
    private TimePicker mHoraFin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarma_config);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preference = new SharedPreference(this);

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mMatricula = findViewById(R.id.matricula_edit_text);
        mZona = findViewById(R.id.zonaSpinner);
        ArrayAdapter<Zona> zonas = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, preference.getZonas());
        zonas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mZona.setAdapter(zonas);
        mHoraInicio = findViewById(R.id.hora_inicio);
        mHoraFin = findViewById(R.id.hora_fin);
        mHoraInicio.setIs24HourView(true);
        mHoraFin.setIs24HourView(true);
        findViewById(R.id.guardar_button).setOnClickListener(v -> guardar());

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        showLayout();
    }

    private void guardar() {
        if (mTaskFragment.isRunning()) return;
        List<Integer> dias = new ArrayList<>();
        for (int i = 0; i < DIAS.length; i++) {
            if (((CheckBox) findViewById(DIAS[i])).isChecked()) {
                dias.add(i + 1);
            }
        }
        Alarma alarma = new Alarma(mMatricula.getText().toString().trim(), (Zona) mZona.getSelectedItem(), dias,
                hora(mHoraInicio), hora(mHoraFin));
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", preference.getUsuario());
        params.put("urlSem", preference.getMunicipio().getUrlSem());
        params.put("alarma", alarma);
        layout = 0;
        mTaskFragment.start(Task.ADD_PROGRAMMING_PARKING, params);
    }

    private static String hora(TimePicker picker) {
        return String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute());
    }

    public void reintentar(View view) {
        guardar();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        switch (response.getErrorCode()) {
            case -2:
            case -1:
            case 7:
                layout = 3;
                showLayout();
                break;
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case 309:
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                layout = 1;
                showLayout();
                DialogUtils.crearDialogo(getString(R.string.datos_incorrectos), response.getMessageError(), this, false, true).show();
        }
    }

    private void showLayout() {
        mProgressView.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        mFormView.setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
        mErrorConexionView.setVisibility(layout == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) { }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void realizarOperacion(Task task) {
        guardar();
    }

    @Override
    public void setResponse(ResponseHttp response) { }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
