/*
 * Asks for the code the service sent and posts it through a retained SEMFragmentTask. It handles
 * the mobile line first and then, when the validator requires it, the e-mail. validar and reenviar
 * both build their request in parametros, which switches the screen to progress. onPostExecute
 * passes the answer to recibirRespuesta, which picks the next view state and calls showLayout. The
 * layout field ties these together: 0 means progress, 1 the form and 3 the connection error. From
 * the connection error, reintentar repeats the last task started.
 */
package ar.edu.ixterio.semmobile.activity.validatelogin;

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
import ar.edu.ixterio.semmobile.activity.LoginActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.registracion.RegistrationValidator;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Validates the account with the code the service sent: first the mobile line, then the e-mail, as
 * the validator of the extra "validator" (RegistrationValidator JSON) asks; the extra "message" is
 * shown above the code. When nothing is left to validate, the app starts again at the login with
 * the service's message.
 */
public class ValidateLoginActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * The tag lets a recreated activity find and reuse the retained fragment rather than add a
     * second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SEMFragmentTask mTaskFragment;
    private SharedPreference preference;
    private RegistrationValidator validator;
    /**
     * true while the code of the mobile line is asked, false for the e-mail's.
     */
    private boolean validarCelular;
    /**
     * 0 progreso, 1 formulario, 3 error de conexión.
     */
    private int layout = 1;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private TextView mMensajeView;
    private TextInputLayout mCodigoLayout;
    private TextInputEditText mCodigoEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_login);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preference = new SharedPreference(this);
        // Parsed once per creation. validarCelular starts from the cellphone flag, so an account
        // that needs only its e-mail validated begins directly at the e-mail step.
        validator = JsonUtils.gson().fromJson(getIntent().getStringExtra("validator"), RegistrationValidator.class);
        validarCelular = validator.getValidateCellphone();

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mMensajeView = findViewById(R.id.mensaje_text);
        mMensajeView.setText(getIntent().getStringExtra("message"));
        mCodigoLayout = findViewById(R.id.codigo_input_layout);
        mCodigoEditText = findViewById(R.id.codigo_edit_text);
        findViewById(R.id.validar_button).setOnClickListener(view -> validar());
        findViewById(R.id.reenviar_button).setOnClickListener(view -> reenviar());

        FragmentManager fm = getSupportFragmentManager();
        // After rotation the retained fragment is found by tag and kept. A task still in flight
        // then reports to this new activity instead of being started again.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        // layout starts at 1, so the form shows until a task starts.
        showLayout();
    }

    private void validar() {
        // A running task makes this a no-op, so repeated taps cannot send the code twice.
        if (mTaskFragment.isRunning())
            return;
        mCodigoLayout.setError(null);
        // Surrounding spaces are trimmed, so a field holding only spaces counts as empty: it is
        // marked and nothing is sent.
        String codigo = mCodigoEditText.getText().toString().trim();
        if (TextUtils.isEmpty(codigo)) {
            mCodigoLayout.setError(getString(R.string.error_field_required));
            return;
        }
        HashMap<String, Object> map = parametros();
        map.put("codigo", codigo);
        // The current step picks the operation: cellphone validation while validarCelular is true,
        // mail validation after the switch in recibirRespuesta.
        mTaskFragment.start(validarCelular ? Task.VALIDATE_CELLPHONE_LOGIN_TASK : Task.VALIDATE_MAIL_LOGIN_TASK, map);
    }

    private void reenviar() {
        // A resend goes to the current step's channel: the phone before the switch, the mail after
        // it. Taps while a task runs are ignored.
        if (!mTaskFragment.isRunning())
            mTaskFragment.start(validarCelular ? Task.REENVIAR_CODIGO_CEL_TASK : Task.REENVIAR_CODIGO_MAIL_TASK, parametros());
    }

    private HashMap<String, Object> parametros() {
        // Every request passes through here, so layout becomes 0 before the task's onPreExecute
        // calls showLayout. The progress view therefore shows for both validation and resend.
        layout = 0;
        HashMap<String, Object> map = new HashMap<>();
        // The account is named by the user name stored at login or registration. The server is the
        // stored municipio's urlSem.
        map.put("celular", preference.getCelularRegistracion());
        map.put("urlSem", preference.getMunicipio().getUrlSem());
        return map;
    }

    private void recibirRespuesta(ResponseHttp response) {
        // Any answer returns to the form unless one of the cases below changes it.
        layout = 1;
        switch (response.getErrorCode()) {
            // -1 is the client's own code for an unreachable server. These codes show the
            // connection-error view, whose retry calls reintentar.
            case -2:
            case -1:
            case 7:
                layout = 3;
                break;
            case 37:
                // The mobile line is validated; the e-mail follows when the validator asks for it.
                if (validarCelular && validator.getValidateEmail()) {
                    // Clearing the flag makes the next validar and reenviar use the mail tasks.
                    // The service's message replaces the header, and the field is emptied for the
                    // new code.
                    validarCelular = false;
                    mMensajeView.setText(response.getMessageError());
                    mCodigoEditText.setText("");
                    break;
                }
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so the login
                // begins a fresh stack. The return skips showLayout on a finishing activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("mensajeError", response.getMessageError());
                startActivity(intent);
                finish();
                return;
            case 38:
                // A 38 answer is shown on the code field itself rather than as a toast.
                mCodigoLayout.setError(response.getMessageError());
                break;
            default:
                Toast.makeText(this, response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }
        showLayout();
    }

    private void showLayout() {
        mProgressView.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        mFormView.setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
        mErrorConexionView.setVisibility(layout == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Handler for the retry button. It reruns the last task started; for a validation, the field
     * is read again.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
    }

    @Override
    public void realizarOperacion(Task task) {
        // Any other task is taken as a resend for the current step.
        if (task == Task.VALIDATE_CELLPHONE_LOGIN_TASK || task == Task.VALIDATE_MAIL_LOGIN_TASK)
            validar();
        else
            reenviar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Up only closes this screen; it does not navigate to a parent.
        return false;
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
