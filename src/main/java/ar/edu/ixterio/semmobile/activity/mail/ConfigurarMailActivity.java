/*
 * Lets the signed-in user send an email address to the server and shows the outcome. onCreate
 * loads the stored user and municipality, fills in the field, attaches a retained task fragment
 * and shows the form. The button builds the request extras and starts the REGISTRAR_MAIL task
 * through that fragment. The fragment answers through the TaskCallbacks methods, and onPostExecute
 * turns the response code into a dialog, the connection-error view or a session close. The int
 * field layout chooses which of three views showLayout shows, so it must be set before each
 * showLayout call.
 */
package ar.edu.ixterio.semmobile.activity.mail;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

public class ConfigurarMailActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag used to find the task fragment again after the activity is recreated, so the existing
     * fragment and its task are reused instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    private SEMFragmentTask mTaskFragment;

    private Dialog dialog;

    // UI references.
    private View mProgressView;
    private View mFormView;
    private View mErrorConexionView;
    private Button mBotonSetearMail;
    private TextInputEditText mMailText;

    // State
    private int layout = 1;
    /**
     * Last response the task handed over; it is set back to null when the server can't be reached.
     */
    private ResponseHttp response;

    // Model
    private Usuario usuario;
    private Municipio municipio;

    @Override
    public void realizarOperacion(Task task) { }

    @Override
    public void onPreExecute() {
        // Mostrar spinner en la UI.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) { }

    @Override
    public void onCancelled() {
        // Ocultar spinner en la UI.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        // Analizar respuesta.
        recibirRespuesta(response);
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    private void configFragmentTask() {
        FragmentManager fm = getSupportFragmentManager();
        // The lookup comes first so that a recreated activity picks up the fragment added by the
        // earlier instance; a new one is committed only when none is found.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
    }


    /**
     * configViews and registrarMail both read usuario and municipio, so this must run before them.
     */
    private void configModel() {
        SharedPreference preference = new SharedPreference(this);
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
        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mMailText = findViewById(R.id.mail_text);
        // The field is filled in only when the stored email is non-empty; otherwise it stays
        // blank.
        if(!TextUtils.isEmpty(usuario.getEmail()))
            mMailText.setText(usuario.getEmail());
        // boton
        mBotonSetearMail = findViewById(R.id.boton_setear_mail);
        mBotonSetearMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrarMail();
            }
        });
    }


    /**
     * Sets layout back to the form (1) so the spinner is hidden behind the dialog; the dialog is
     * kept in a field so onDestroy can dismiss it.
     */
    private void mostrarDialogoRespuesta(String titulo, String mensaje, Boolean isError) {
        layout = 1;
        showLayout();
        dialog = DialogUtils.crearDialogo(titulo, mensaje, this, Boolean.FALSE, isError);
        dialog.show();
    }

    /**
     * The response is stored first and then cleared for the unreachable-server codes, which show
     * layout 3. Codes not listed in the switch leave layout and the visible view as they are.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        int respuesta = response.getErrorCode();
        switch (respuesta) {
            case -1:
            case -2:
            case 7:
                // La API no está disponible o está caída.
                setResponse(null);
                layout = 3;
                showLayout();
                break;
            case 11:
                // Se cerró la sesión del usuario.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case 974:
                // Los datos ingresados son incorrectos
                mostrarDialogoRespuesta(getString(R.string.datos_incorrectos),
                        response.getMessageError(), Boolean.TRUE);
                break;
            case 973:
                // Se asoció correctamente
                mostrarDialogoRespuesta(getString(R.string.informacion), response.getMessageError(),
                        Boolean.FALSE);
                break;
        }
    }


    private void registrarMail() {
        // Si hay una operación en curso, salgo.
        if (mTaskFragment.isRunning()) return;

        // The address is sent exactly as typed, with no local format check; the server's code 974
        // carries the rejection text.
        String email = mMailText.getText().toString();
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("usuario", usuario);
        extras.put("email", email);
        extras.put("urlSem", municipio.getUrlSem());
        // Layout 0 is set before start so that when onPreExecute calls showLayout the spinner is
        // shown.
        layout = 0;
        mTaskFragment.start(Task.REGISTRAR_MAIL, extras);
    }


    /**
     * All three views are hidden first, then the one for layout is shown: 0 shows progress, 1 the
     * form, 3 the connection error; any other value leaves all three hidden.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (layout){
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_mail);
        // Order matters: configModel must run before configViews, which reads usuario, and
        // showLayout must come last because it uses the views that configViews looks up.
        configToolbar();
        configModel();
        configViews();
        configFragmentTask();
        showLayout();
    }

    @Override
    protected void onDestroy() {
        // The response dialog is dismissed here so it is not left attached to the window of a
        // destroyed activity.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }
}
