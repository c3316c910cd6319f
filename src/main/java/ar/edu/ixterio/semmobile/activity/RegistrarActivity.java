/*
 * Runs the sign-up screen for the municipality stored in shared preferences. It picks one of four
 * form fragments from the municipality's user-name type, gets a reCAPTCHA token and lets the
 * chosen form check its fields. A valid form starts a network task through a task fragment, whose
 * callbacks pass the result to recibirRespuesta; that method dispatches on the error code to a
 * field error, a toast, a dialog, the connection-error view, or returning a result. The shared
 * layout value chooses which of three views showLayout makes visible. The pending response, the
 * layout and the token are saved across recreation so onResume can replay an unhandled response.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.validatelogin.ValidateLoginActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.fragment.registracion.RegistracionTelmFragment;
import ar.edu.ixterio.semmobile.model.Carrier;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.registracion.RegistrationValidator;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DateUtils;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements TaskCallbacks so the task fragment can report start, end and cancellation here. Also
 * acts as the date-set listener that writes a chosen birth date into the form's date field.
 */
public class RegistrarActivity extends AppCompatActivity implements TaskCallbacks, DatePickerDialog.OnDateSetListener {

    /**
     * Tag under which onCreate looks for an existing task fragment, so a recreated activity reuses
     * the one already added instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SEMFragmentTask mTaskFragment;
    /**
     * One of TipoMailFragment, TipoTelGFragment, TipoTelFragment or RegistracionTelmFragment. The
     * casts in recibirRespuesta, realizarOperacion and verificarRecaptcha assume it matches the
     * municipality's user-name type, using the same mapping as onCreate.
     */
    private Fragment mFormFragment;
    /**
     * Holds the dialog most recently built by showDialog.
     */
    Dialog dialog;
    /**
     * Variable que almacena el valor del layout a mostrar layout = 0 -> se muestra el ProgressBar
     * layout = 1 -> se muestra el Formulario de Registro layout = 3 -> se muestra el layout de Error
     * de Conexión.
     */
    private int layout = 1;

    /**
     * Set by the form fragment's onCreateView, not by onCreate, so showLayout needs the form view
     * to have been created first.
     */
    private View mFormView;
    /**
     * The progress and connection-error views are looked up once in onCreate from the activity's
     * own layout.
     */
    private View mProgressView;
    private View mErrorConexionView;
    private SharedPreference preference;
    /**
     * Loaded from preferences in onCreate; its getTipoNombreUsuario string ("MAIL", "TELG",
     * "TEXTO", "TEL" or "TELM") selects the form and every fragment cast.
     */
    private Municipio municipio;
    /**
     * Response not yet fully handled. It is serialized in onSaveInstanceState and replayed by
     * onResume, so cases that leave it set run again after recreation.
     */
    private ResponseHttp response;
    /**
     * Token from the last successful reCAPTCHA check. Each registration request sends it,
     * including a retry from reintentar, which reuses it without a new check.
     */
    private String tokenReCaptcha;
    /**
     * Re-fetched from the activity's view tree on each onDateSet call rather than bound once.
     */
    private TextInputEditText mFechaNacimientoEditText;

    /**
     * Stores the response first, so it survives recreation before it is handled. Cases that clear
     * it with setResponse(null) are handled once. Cases that keep it, such as the field-error
     * codes, run again on the next onResume and re-apply the field error.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        // Example: code 94 for a "MAIL" municipality shows the form and puts the message on the
        // usuario field, while the same code for "TELM" puts it on the cell-phone field.
        switch (response.getErrorCode()) {
            // Codes -2, -1 and 7 show the connection-error view, whose retry button calls
            // reintentar. The response is cleared so onResume does not show this case again.
            case -2:
            case -1:
            case 7: {
                setResponse(null);
                setLayout(3);
                showLayout();//se muestra el layout de error
            }
            break;//se muestra error de conexión
            case 96:
            case 99:
            case 105: {
                setLayout(1);
                showLayout();
                // "TELG" and "TEXTO" both map to TipoTelGFragment in onCreate, so they share one
                // branch. The cast is only valid because the fragment was created from the same
                // string.
                if (this.getMunicipio().getTipoNombreUsuario().equals("TELG") || this.getMunicipio().getTipoNombreUsuario().equals("TEXTO") ) {
                    ((TipoTelGFragment) mFormFragment).mCelularLayout.setError(response.getMessageError());
                    ((TipoTelGFragment) mFormFragment).mCelularEditText.requestFocus();
                } else {
                    if (this.getMunicipio().getTipoNombreUsuario().equals("MAIL")) {//MAIL
                        ((TipoMailFragment) mFormFragment).mPassLayout.setError(response.getMessageError());
                        ((TipoMailFragment) mFormFragment).mPassEditText.requestFocus();
                    }else{
                        if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")) {
                            //Tipo TELM
                            ((RegistracionTelmFragment) mFormFragment).getmPassLayout().setError(response.getMessageError());
                            ((RegistracionTelmFragment) mFormFragment).getmPassEditText().requestFocus();
                        }
                    }
                }
                // The toast is shown only for a non-empty message. The message is then blanked on
                // the stored response, so a replay from onResume does not show the toast again.
                if (!TextUtils.isEmpty(response.getMessageError())) {
                    Toast.makeText(this,response.getMessageError(),Toast.LENGTH_LONG).show();
                    response.setMessageError("");
                }
            }
            break;
            // Code 94 marks the user-name field: usuario for mail forms and the cell phone for the
            // TELG, TEXTO and TELM forms.
            case 94: {
                setLayout(1);
                showLayout();
                if (this.getMunicipio().getTipoNombreUsuario().equals("TELG") || this.getMunicipio().getTipoNombreUsuario().equals("TEXTO") ) {
                    ((TipoTelGFragment) mFormFragment).mCelularLayout.setError(response.getMessageError());
                    ((TipoTelGFragment) mFormFragment).mCelularEditText.requestFocus();
                } else {
                    if (this.getMunicipio().getTipoNombreUsuario().equals("MAIL"))  {//MAIL
                        ((TipoMailFragment) mFormFragment).mUsuarioLayout.setError(response.getMessageError());
                        ((TipoMailFragment) mFormFragment).mUsuarioEditText.requestFocus();
                    } else {
                        if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")) {
                            //Tipo TELM
                            ((RegistracionTelmFragment) mFormFragment).getmCelularLayout().setError(response.getMessageError());
                            ((RegistracionTelmFragment) mFormFragment).getmCelularEditText().requestFocus();
                        }
                    }
                }
            }
            break;
            // Codes 97 and 98 mark the email field. TELG and TEXTO forms have no email field, so
            // for them only the form is shown again.
            case 97:
            case 98: {
                setLayout(1);
                showLayout();
                if (this.getMunicipio().getTipoNombreUsuario().equals("MAIL")) {//MAIL
                    ((TipoMailFragment) mFormFragment).mEmailLayout.setError(response.getMessageError());
                    ((TipoMailFragment) mFormFragment).mEmailEditText.requestFocus();
                }   else{
                    if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")) {
                        //Tipo TELM
                        ((RegistracionTelmFragment) mFormFragment).getmEmailLayout().setError(response.getMessageError());
                        ((RegistracionTelmFragment) mFormFragment).getmEmailEditText().requestFocus();
                    }
                }
            }
            break;
            // Codes 106 and 107 mark the document field, which exists only in the mail and TELM
            // forms.
            case 106:
            case 107: {
                setLayout(1);
                showLayout();
                if (this.getMunicipio().getTipoNombreUsuario().equals("MAIL")) {//MAIL
                    ((TipoMailFragment) mFormFragment).mDniLayout.setError(response.getMessageError());
                    ((TipoMailFragment) mFormFragment).mDniEditText.requestFocus();
                }   else{
                    if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")) {
                        //Tipo TELM
                        ((RegistracionTelmFragment) mFormFragment).getmDniLayout().setError(response.getMessageError());
                        ((RegistracionTelmFragment) mFormFragment).getmDniEditText().requestFocus();
                    }
                }
            }
            break;
            // Code 1024 shows a cancelable information dialog instead of a field error, and clears
            // the response so the dialog is not rebuilt on resume.
            case 1024: {
                setLayout(1);
                showLayout();
                showDialog(getString(R.string.informacion), response.getMessageError(),true);
                setResponse(null);
            }
            break;
            // Codes 100, 101 and 198 are routed to the same fields as code 94.
            case 100:
            case 101:
            case 198: {
                setLayout(1);
                showLayout();
                if (this.getMunicipio().getTipoNombreUsuario().equals("TELG") || this.getMunicipio().getTipoNombreUsuario().equals("TEXTO") ) {
                    ((TipoTelGFragment) mFormFragment).mCelularLayout.setError(response.getMessageError());
                    ((TipoTelGFragment) mFormFragment).mCelularEditText.requestFocus();
                } else {
                    if (this.getMunicipio().getTipoNombreUsuario().equals("MAIL")) {//MAIL
                        ((TipoMailFragment) mFormFragment).mUsuarioLayout.setError(response.getMessageError());
                        ((TipoMailFragment) mFormFragment).mUsuarioEditText.requestFocus();
                    }   else{
                        if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")) {
                            //Tipo TELM
                            ((RegistracionTelmFragment) mFormFragment).getmCelularLayout().setError(response.getMessageError());
                            ((RegistracionTelmFragment) mFormFragment).getmCelularEditText().requestFocus();
                        }
                    }
                }
            }
            break;
            // Code 226 always treats the form as a RegistracionTelmFragment, whatever the
            // municipality type.
            case 226: {
                setLayout(1);
                showLayout();
                ((RegistracionTelmFragment) mFormFragment).getmCelularLayout().setError(response.getMessageError());
                ((RegistracionTelmFragment) mFormFragment).getmCelularEditText().requestFocus();
            }
            break;
            // Code 104 marks the cell-phone field. Any type other than "TELM" is handled as a
            // TipoTelGFragment.
            case 104: {
                setLayout(1);
                showLayout();
                if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")) {
                    //Tipo TELM
                    ((RegistracionTelmFragment) mFormFragment).getmCelularLayout().setError(response.getMessageError());
                    ((RegistracionTelmFragment) mFormFragment).getmCelularEditText().requestFocus();
                } else {
                    ((TipoTelGFragment) mFormFragment).mCelularLayout.setError(response.getMessageError());
                    ((TipoTelGFragment) mFormFragment).mCelularEditText.requestFocus();
                }
            }
            break;
            // Code 103 shows only a toast; it uses the application context, so it does not depend
            // on this activity.
            case 103:{
                setLayout(1);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);
            }
            break;
            // Code 81 refills the carrier spinner from the carriers stored in preferences. Mail
            // and TEL forms have no spinner, so for them only the form is shown.
            case 81: {
                setLayout(1);
                showLayout();
                if (this.getMunicipio().getTipoNombreUsuario().equals("TELG") || this.getMunicipio().getTipoNombreUsuario().equals("TEXTO")) {
                    ((TipoTelGFragment) mFormFragment).cargarCarriers();
                }else if(this.getMunicipio().getTipoNombreUsuario().equals("TELM")){
                    ((RegistracionTelmFragment) mFormFragment).cargarCarriers();
                }
            }
            break;
            // Code 36 first runs validateCode, which shows a toast and starts other screens, then
            // continues into the code 95 and 102 handling below.
            case 36: {
                validateCode((ResponseWS)response);
            }
            //sin break: luego se devuelve el resultado y se finaliza la actividad
            case 95:
            // Returns the activity's own launching intent as the result, with the server message
            // under "MENSAJE_REQUEST" and RESULT_OK, then closes this screen. The response is not
            // cleared because the activity is finishing.
            case 102: {
                Intent in = getIntent();
                in.putExtra("MENSAJE_REQUEST", response.getMessageError());
                setResult(RESULT_OK, in);
                this.finish();
            }
            break;
            // Any other code, for example 0, shows the form again with the message as a toast, and
            // clears the response so it is handled only once.
            default: {
                setLayout(1);
                showLayout();
                setResponse(null);
                Toast.makeText(this, response.getMessageError(), Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /*
     * Abre la aplicación de mensajes con el número corto y la palabra clave
     * del municipio
     */
    private void sendSMSIntent() {
        // Builds an "smsto:" URI with the municipality's short number and puts its keyword in the
        // "sms_body" extra, so the messaging app opens with both filled in.
        String numero = "smsto:" + getMunicipio().getNumeroCorto();
        Uri uri = Uri.parse(numero);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", getMunicipio().getKeyword());
        startActivity(sendIntent);
        //finalizo la actividad.
        finish();
    }

    /**
     * The first boolean passed to DialogUtils.crearDialogo is always false here. The caller only
     * controls whether the dialog can be cancelled.
     */
    private void showDialog(String title, String message, Boolean cancelable){
        dialog = DialogUtils.crearDialogo(title, message, this, false, cancelable);
        this.dialog.show();
    }

    /**
     * FUNCION QUE SE EJECUTA EN EL MOMENTO PREVIO A LA EJECUCIÓN DE LA TAREA
     */
    @Override
    public void onPreExecute() {
        // attemptRegistrar sets layout to 0 before starting its task, so this shows the progress
        // bar. getCarries leaves layout unchanged, so during a carrier fetch the current view,
        // usually the form, stays visible.
        showLayout();
    }

    /**
     * FUNCION QUE SE EJECUTA CONSTANTENMENTE DURANTE LA EJECUCIÓN DE LA TAREA.
     * OPCIONAL
     */
    @Override
    public void onProgressUpdate(int percent) {
        //no hago nada por que no es necesario.
    }

    /**
     * FUNCION QUE SE EJECUTA EN EL MOMENTO POSTERIOR A LA FINALIZACIÓN DE LA
     * EJECUCIÓN DE LA TAREA
     */
    @Override
    public void onPostExecute(ResponseHttp response) {
        // Every finished task, whether registration or carriers, goes through the same error-code
        // dispatch.
        recibirRespuesta(response);
    }

    @Override
    public void onCancelled() {
        // Shows whatever layout is currently stored; this method does not change it.
        showLayout();
    }

    /**
     * Funcion que se invoca para mostrar el layout indicado.
     */
    private void showLayout() {
        // All three views are hidden first, so at most one is visible afterwards. A layout value
        // other than 0, 1 or 3 leaves all three hidden.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (getLayout()) {
            case 0: {
                mProgressView.setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                mFormView.setVisibility(View.VISIBLE);
            }
            break;
            case 3: {
                mErrorConexionView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Only stores the value. Callers must call showLayout, or let onPreExecute or onResume call
     * it, for the screen to change.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Called by each form fragment from onCreateView with its R.id.form view, replacing any
     * earlier one.
     */
    public void setmFormView(View mFormView) {
        this.mFormView = mFormView;
    }

    public View getmFormView() {
        return this.mFormView;
    }

    public void setmTaskFragment(SEMFragmentTask mTaskFragment) {
        this.mTaskFragment = mTaskFragment;
    }

    public SEMFragmentTask getmTaskFragment() {
        return this.mTaskFragment;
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
        return this.response;
    }

    public String getTokenReCaptcha() {
        return tokenReCaptcha;
    }

    public void setTokenReCaptcha(String tokenReCaptcha) {
        this.tokenReCaptcha = tokenReCaptcha;
    }

    /**
     * Also part of TaskCallbacks, so the task fragment can set or clear the pending response.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }
    /**
     * Función que se invoca al apretar el botón reintentar en el layout de
     * Error de Conexión
     */
    public void reintentar(View view) {
        // Re-runs the last task the task fragment has recorded, through realizarOperacion. Does
        // nothing if no task has been recorded yet.
        if (this.mTaskFragment.getmTask() != null) {
            this.realizarOperacion(this.mTaskFragment.getmTask());
        }
    }

    /**
     * Funcion que se invoca al apretar el botón de más información
     */
    public void masInformacion(View view) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);

    }

    /* Función que inicia el Asynctask */
    @Override
    public void realizarOperacion(Task task) {
        // A registration task is retried by calling the current form's attemptRegistrar again.
        // That re-checks the fields and reuses the stored reCAPTCHA token. The TEL form has no
        // branch here.
        switch (task) {
            case REGISTRAR_USUARIO_TASK: {
                if (this.getMunicipio().getTipoNombreUsuario().equals("TELG") || this.getMunicipio().getTipoNombreUsuario().equals("TEXTO") ) {
                    ((TipoTelGFragment) mFormFragment).attemptRegistrar();
                } else {
                    if (this.getMunicipio().getTipoNombreUsuario().equals("MAIL")) {//MAIL
                        ((TipoMailFragment) mFormFragment).attemptRegistrar();
                    }
                }
            }
            break;
            case REGISTRAR_USUARIO_TELM_TASK:{
                ((RegistracionTelmFragment) mFormFragment).attemptRegistrar();
            }
            break;
            case GET_CARRIERS_TASK: {
                this.getCarries();
            }
            break;
            default:
                break;
        }
    }

    /*Fragmento de formulario que se muestra en caso de Tipo de usuario SMS de ingreso de CELULAR*/
    public static class TipoTelFragment extends Fragment {

        /**
         * Form for the "TEL" type: it shows no input fields and sends no request. It builds help
         * text from the municipality's keyword and short number, and its button hands off to the
         * SMS app.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_registrar_tel, container, false);
            ((RegistrarActivity) getActivity()).setmFormView(view.findViewById(R.id.form));
            TextView ayuda = view.findViewById(R.id.ayudaTelTextView);
            // The format string receives the keyword first and the short number second.
            // SEMUtil.fromHtml turns the result into styled text.
            ayuda.setText(SEMUtil.fromHtml(String.format(getString(R.string.registrar_ayuda_tel),((RegistrarActivity) getActivity()).getMunicipio().getKeyword(),((RegistrarActivity) getActivity()).getMunicipio().getNumeroCorto())));
            Button boton_registrar = view.findViewById(R.id.registrar_clave_button);
            boton_registrar.setOnClickListener(v -> {
                ((RegistrarActivity) getActivity()).sendSMSIntent();
            });
            return view;
        }
    }

    /*Fragmento de formulario que se muestra en caso de Tipo de usuario EMAIL*/
    public static class TipoMailFragment extends Fragment {

        /**
         * Private field and layout pairs. recibirRespuesta sets errors on them directly, which
         * Java allows because this class is nested in the activity.
         */
        private TextInputLayout mUsuarioLayout;
        private TextInputEditText mUsuarioEditText;
        private TextInputLayout mNombreLayout;
        private TextInputEditText mNombreEditText;
        private TextInputLayout mApellidoLayout;
        private TextInputEditText mApellidoEditText;
        private Spinner mComboTiposDni;
        private TextInputLayout mDniLayout;
        private TextInputEditText mDniEditText;
        private TextInputLayout mTelefonoLayout;
        private TextInputEditText mTelefonoEditText;
        private TextInputLayout mCelularLayout;
        private TextInputEditText mCelularEditText;
        private TextInputLayout mEmailLayout;
        private TextInputEditText mEmailEditText;
        private TextInputLayout mEmailConfirmarLayout;
        private TextInputEditText mEmailConfirmarEditText;
        private TextInputLayout mPassLayout;
        private TextInputEditText mPassEditText;
        private TextInputLayout mPassConfirmarLayout;
        private TextInputEditText mPassConfirmarEditText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_registrar_mail, container, false);
            ((RegistrarActivity) getActivity()).setmFormView(view.findViewById(R.id.form));
            mUsuarioLayout = view.findViewById(R.id.usuario_input_layout);
            mUsuarioEditText = view.findViewById(R.id.usuario_edit_text);
            mNombreLayout = view.findViewById(R.id.nombre_input_layout);
            mNombreEditText = view.findViewById(R.id.nombre_edit_text);
            mApellidoLayout = view.findViewById(R.id.apellido_input_layout);
            mApellidoEditText = view.findViewById(R.id.apellido_edit_text);
            mComboTiposDni = view.findViewById(R.id.listTipos);
            mDniLayout = view.findViewById(R.id.dni_input_layout);
            mDniEditText = view.findViewById(R.id.dni_edit_text);
            mTelefonoLayout = view.findViewById(R.id.telefono_input_layout);
            mTelefonoEditText = view.findViewById(R.id.telefono_edit_text);
            mCelularLayout = view.findViewById(R.id.celular_input_layout);
            mCelularEditText = view.findViewById(R.id.celular_edit_text);
            mEmailLayout = view.findViewById(R.id.email_input_layout);
            mEmailEditText = view.findViewById(R.id.email_edit_text);
            mEmailConfirmarLayout = view.findViewById(R.id.email_repetir_input_layout);
            mEmailConfirmarEditText = view.findViewById(R.id.email_repetir_edit_text);
            mPassLayout = view.findViewById(R.id.pass_input_layout);
            mPassEditText = view.findViewById(R.id.pass_edit_text);
            mPassConfirmarLayout = view.findViewById(R.id.pass_repetir_input_layout);
            mPassConfirmarEditText = view.findViewById(R.id.pass_repetir_edit_text);
            mPassConfirmarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // IME_NULL is reported for the Enter key of a hardware keyboard, so both Enter
                    // and the keyboard's Done action start the reCAPTCHA check, just like the
                    // button. Returning true marks the event as consumed.
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        ((RegistrarActivity) getActivity()).verificarRecaptcha();
                        return true;
                    }
                    return false;
                }
            });

            Button boton_registrar = view.findViewById(R.id.registrar_button);
            boton_registrar.setOnClickListener(v -> {
                ((RegistrarActivity) getActivity()).verificarRecaptcha();
            });

            return view;
        }

        /**
         * Expected to run after verificarRecaptcha has stored a token. It returns at once if the
         * task fragment already has a request running, so double taps do not send two
         * registrations.
         */
        public void attemptRegistrar() {
            if (((RegistrarActivity) getActivity()).getmTaskFragment().isRunning()) {
                // Superposicion de peticiones. Si ya estoy realizando una peticion, no hacer nada
                return;
            }
            // Reset errors.
            mUsuarioLayout.setError(null);
            // setErrorEnabled(false) also removes the space reserved for the error text. The
            // telefono and celular layouts are not reset because this method never sets errors on
            // them.
            mUsuarioLayout.setErrorEnabled(false);
            mNombreLayout.setError(null);
            mNombreLayout.setErrorEnabled(false);
            mApellidoLayout.setError(null);
            mApellidoLayout.setErrorEnabled(false);
            mDniLayout.setError(null);
            mDniLayout.setErrorEnabled(false);
            mEmailLayout.setError(null);
            mEmailLayout.setErrorEnabled(false);
            mEmailConfirmarLayout.setError(null);
            mEmailConfirmarLayout.setErrorEnabled(false);
            mPassLayout.setError(null);
            mPassLayout.setErrorEnabled(false);
            mPassConfirmarLayout.setError(null);
            mPassConfirmarLayout.setErrorEnabled(false);
            // Store values at the time of the login attempt.
            String usuario = mUsuarioEditText.getText().toString();
            String apellido = mApellidoEditText.getText().toString();
            String nombre = mNombreEditText.getText().toString();
            // The selected spinner entry is cast to String, so the document-type spinner must be
            // backed by strings.
            String tipoDni = (String) mComboTiposDni
                    .getItemAtPosition(mComboTiposDni.getSelectedItemPosition());
            String dni = mDniEditText.getText().toString();
            String telefono = mTelefonoEditText.getText().toString();
            String celular = mCelularEditText.getText().toString();
            String email = mEmailEditText.getText().toString();
            String email2 = mEmailConfirmarEditText.getText().toString();
            String pass = mPassEditText.getText().toString();
            String pass2 = mPassConfirmarEditText.getText().toString();

            // The checks run one after another without stopping, so every invalid field gets an
            // error, and the last failing check decides where focus goes. For example, with both
            // pass and usuario empty, focus ends on usuario because its check runs last.
            boolean cancelar = false;
            View focusView = null;

            //Verificación de los campos ingresados.

            //Verificación de pass2 no vacia
            if (TextUtils.isEmpty(pass2)) {
                mPassConfirmarLayout.setError(getString(R.string.error_field_required));
                focusView = mPassConfirmarEditText;
                cancelar = true;
            } else {
                // Verificación de Password 2 coincide con pass.
                if (!pass2.equals(pass)) {
                    // When pass is empty and pass2 is not, this mismatch error and the
                    // required-field error on pass both appear.
                    mPassConfirmarLayout.setError(getString(R.string.error_pass_registro_no_coincide));
                    focusView = mPassConfirmarEditText;
                    cancelar = true;
                }
            }

            //verificacion de pass no vacia
            if (TextUtils.isEmpty(pass)) {
                mPassLayout.setError(getString(R.string.error_field_required));
                focusView = mPassEditText;
                cancelar = true;
            }

            //Verificación email válido
            if (TextUtils.isEmpty(email)) {
                mEmailLayout.setError(getString(R.string.error_field_required));
                focusView = mEmailEditText;
                cancelar = true;
            } else {
                // Uses the platform's Patterns.EMAIL_ADDRESS expression, so an address like "ana@"
                // fails here.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    mEmailLayout.setError(getString(R.string.error_field_email));
                    focusView = mEmailEditText;
                    cancelar = true;
                }
            }

            //Verificación de email2 no vacia
            if (TextUtils.isEmpty(email2)) {
                mEmailConfirmarLayout.setError(getString(R.string.error_field_required));
                focusView = mEmailConfirmarEditText;
                cancelar = true;
            } else {
                //Verificación email2 válido
                if (!Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                    mEmailConfirmarLayout.setError(getString(R.string.error_field_email));
                    focusView = mEmailConfirmarEditText;
                    cancelar = true;
                } else {
                    // Verificación de Email 2 coincide con Email.
                    if (!email2.equals(email)) {
                        mEmailConfirmarLayout.setError(getString(R.string.error_email_registro_no_coincide));
                        focusView = mEmailConfirmarEditText;
                        cancelar = true;
                    }
                }
            }

            //verificacion requerimiento documento no vacio
            if (((RegistrarActivity) getActivity()).getMunicipio().getRequiereDocumento()) {
                // The document number is required only when the municipality asks for it.
                // Otherwise an empty dni is sent as is.
                if (TextUtils.isEmpty(dni)) {
                    mDniLayout.setError(getString(R.string.error_field_required));
                    focusView = mDniEditText;
                    cancelar = true;
                }
            }

            //verificacion nombre no vacio
            if (TextUtils.isEmpty(nombre)) {
                mNombreLayout.setError(getString(R.string.error_field_required));
                focusView = mNombreEditText;
                cancelar = true;
            }

            //verificacion apellido no vacio
            if (TextUtils.isEmpty(apellido)) {
                mApellidoLayout.setError(getString(R.string.error_field_required));
                focusView = mApellidoEditText;
                cancelar = true;
            }

            //verificacion usuario no vacio
            if (TextUtils.isEmpty(usuario)) {
                //verificacion usuario (MAIL)
                mUsuarioLayout.setError(getString(R.string.error_field_required));
                focusView = mUsuarioEditText;
                cancelar = true;
            }

            // Each branch that sets cancelar also sets focusView, so focusView is not null here.
            if (cancelar) {
                // Hubo un error, dejar que el usuario corrija los datos.
                // focusView apunta al primer error que se encontró
                focusView.requestFocus();
            } else {
                //Se ejecuta Task para enviar al WS los datos ingresados.
                ((RegistrarActivity) getActivity()).setLayout(0);
                // The "celular" key carries the usuario field and "telefonoCelular" carries the
                // cell-phone field. "usaCel" false marks this as the mail-type registration, while
                // the TELG form sends true.
                HashMap<String, Object> variables = new HashMap<String, Object>();
                variables.put("urlSem", ((RegistrarActivity) getActivity()).getMunicipio().getUrlSem());
                variables.put("celular", usuario);
                variables.put("apellido", apellido);
                variables.put("nombre", nombre);
                variables.put("tipoDni", tipoDni);
                variables.put("telefono", telefono);
                variables.put("telefonoCelular", celular);
                variables.put("pass", pass);
                variables.put("email", email);
                variables.put("numeroDocumento", dni);
                variables.put("usaCel", false);

                // The token is read when the request is built, so it is the one stored by the most
                // recent successful reCAPTCHA check.
                variables.put("tokenReCaptcha", ((RegistrarActivity) getActivity()).getTokenReCaptcha());

                ((RegistrarActivity) getActivity()).getmTaskFragment().start(Task.REGISTRAR_USUARIO_TASK, variables);
            }
        }
    }

    /*Fragmento de formulario que se muestra en caso de Tipo de usuario SMS con ingreso de CELULAR y carrier*/
    public static class TipoTelGFragment extends Fragment {

        private TextInputLayout mCelularLayout;
        private TextInputEditText mCelularEditText;
        /**
         * Spinner of Carrier objects. With ArrayAdapter, each row shows the Carrier's toString.
         */
        private Spinner mComboCarries;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_registrar_telg, container, false);
            ((RegistrarActivity) getActivity()).setmFormView(view.findViewById(R.id.form));
            mCelularLayout = view.findViewById(R.id.celular_input_layout);
            mCelularEditText = view.findViewById(R.id.celular_edit_text);
            mComboCarries = view.findViewById(R.id.listCarriers);

            // With no carriers in preferences, a GET_CARRIERS_TASK fetch is started through the
            // activity. Otherwise the spinner is filled from the stored list right away.
            if (((RegistrarActivity) getActivity()).getPreference().getCarriers().isEmpty()) {
                ((RegistrarActivity) getActivity()).getCarries();
            } else {
                cargarCarriers();
            }

            Button boton_registrar = view.findViewById(R.id.registrar_button);
            boton_registrar.setOnClickListener(v -> {
                ((RegistrarActivity) getActivity()).verificarRecaptcha();
            });

            return view;
        }

        public void cargarCarriers() {
            // Reads the list from preferences on each call, so running it again after a carrier
            // fetch shows the new list.
            ArrayAdapter<Carrier> adapter = new ArrayAdapter<Carrier>(getActivity(), android.R.layout.simple_spinner_item, ((RegistrarActivity) getActivity()).getPreference().getCarriers());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mComboCarries.setAdapter(adapter);
        }

        /**
         * Only checks that the cell number is not empty; its format is left to the server, whose
         * errors come back through recibirRespuesta.
         */
        public void attemptRegistrar() {

            if (((RegistrarActivity) getActivity()).getmTaskFragment().isRunning()) {
                // Superposicion de peticiones. Si ya estoy realizando una peticion, no hacer nada
                return;
            }
            // Reset errors.
            mCelularLayout.setError(null);
            mCelularLayout.setErrorEnabled(false);
            // Store values at the time of the login attempt.
            String celular = mCelularEditText.getText().toString();

            boolean cancelar = false;
            View focusView = null;

            //Verificacion de celular no vacio
            if (TextUtils.isEmpty(celular)) {
                mCelularLayout.setError(getString(R.string.error_field_required));
                focusView = mCelularEditText;
                cancelar = true;
            }
            if (cancelar) {
                // Hubo un error, dejar que el usuario corrija los datos.
                // focusView apunta al primer error que se encontró
                focusView.requestFocus();
            } else {
                //Se ejecuta Task para enviar al WS los datos ingresados.
                ((RegistrarActivity) getActivity()).setLayout(0);
                HashMap<String, Object> variables = new HashMap<String, Object>();
                variables.put("urlSem", ((RegistrarActivity) getActivity()).getMunicipio().getUrlSem());
                variables.put("celular", celular);
                // If the spinner has no adapter or no selection, the selected position is negative
                // and getItemAtPosition returns null, so "idCarrier" is left out of the request.
                Carrier carrier = (Carrier) mComboCarries.getItemAtPosition(mComboCarries.getSelectedItemPosition());
                if (carrier != null)
                    variables.put("idCarrier", carrier.getId());
                variables.put("usaCel", true);

                variables.put("tokenReCaptcha", ((RegistrarActivity) getActivity()).getTokenReCaptcha());

                ((RegistrarActivity) getActivity()).getmTaskFragment().start(Task.REGISTRAR_USUARIO_TASK, variables);
            }
        }
    }

    /**
     * Función que se ejecuta en caso de rotar el celular o al ocultar y
     * recuperar la aplicación
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The response is saved as Gson JSON only while one is pending. The layout and the token
        // are always saved, and the token may be null.
        super.onSaveInstanceState(savedInstanceState);
        if (this.getResponse() != null) {
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        savedInstanceState.putInt("layout", layout);
        savedInstanceState.putString("tokenrecaptcha", getTokenReCaptcha());
    }

    /**
     * Función que se ejecuta al estar recuperando el estado de la instancia
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("response");
            if (json != null) {
                // Restored as ResponseWS, so the cast in code 36 of recibirRespuesta still works
                // on a replayed response.
                setResponse(JsonUtils.gson().fromJson(json, ResponseWS.class));
            }
            setLayout(savedInstanceState.getInt("layout"));
            setTokenReCaptcha(savedInstanceState.getString("tokenrecaptcha"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored layout and then replays any pending response, for example a field
        // error received while the activity was being recreated.
        showLayout();
        if (this.getResponse() != null) {
            this.recibirRespuesta(this.getResponse());
        }
    }

    /**
     * Función que se ejecuta al estar creando la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is enabled only when the toolbar actually became the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.mProgressView = findViewById(R.id.progress_bar);
        this.mErrorConexionView = findViewById(R.id.error_conexion_layout);
        this.preference = new SharedPreference(this);
        // Must be loaded before the form is chosen below, since the choice depends on its
        // user-name type.
        municipio = preference.getMunicipio();
        //Inicializacion de Task desacoplado de la actividad mediante fragmento
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // After recreation the fragment manager still holds the task fragment under its tag, so
        // the running task keeps calling back into the new activity.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fragmentTransaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }
        // After recreation the form fragment is already in content_frame, so the type switch runs
        // only on first creation.
        mFormFragment = fm.findFragmentById(R.id.content_frame);
        if (mFormFragment == null) {
            //Determina el tipo de fragmento de registracion a mostrar
            switch (municipio.getTipoNombreUsuario()) {
                case "MAIL":
                    mFormFragment = new TipoMailFragment();
                    break;
                case "TELG":
                case "TEXTO":
                    mFormFragment = new TipoTelGFragment();
                    break;
                case "TEL":
                    mFormFragment = new TipoTelFragment();
                    break;
                case "TELM"://TELM
                    mFormFragment = new RegistracionTelmFragment();
                    break;
            }
            // Commits the form fragment, together with a newly created task fragment if one was
            // added to the same transaction above.
            fragmentTransaction.add(R.id.content_frame, mFormFragment).commit();
        }

    }

    /**
     * Sends only the municipality's urlSem. The result arrives through onPostExecute like any
     * other task.
     */
    public void getCarries() {
        HashMap<String, Object> variables = new HashMap<String, Object>();
        variables.put("urlSem", this.municipio.getUrlSem());
        this.mTaskFragment.start(Task.GET_CARRIERS_TASK, variables);
        Log.d(RegistrarActivity.class.getCanonicalName(), "start -> " + Task.GET_CARRIERS_TASK);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Calendar.MONTH counts from 0, the same as the picker, so month is passed unchanged. For
        // example, 5 March 1990 gives month = 2 and the text "05/03/1990".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The birth-date field belongs to a form fragment's layout, so it is found through the
        // activity's view tree each time.
        mFechaNacimientoEditText = findViewById(R.id.fecha_nacimiento_edit_text);
        mFechaNacimientoEditText.setText(DateUtils.format(c.getTime(),"dd/MM/yyyy"));
    }

    public void verificarRecaptcha(){
        // The success and failure listeners are registered with this activity, so Play services
        // removes them when the activity stops.
        SafetyNet.getClient(this)
                .verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse recaptchaResponse) {

                // The token is stored before it is checked, so an empty token replaces any earlier
                // one.
                setTokenReCaptcha(recaptchaResponse.getTokenResult());
                // Si el usuario pasó el challenge y se obtuvo un token de respuesta
                if (!getTokenReCaptcha().isEmpty()) {
                    // Runs the form's checks only after a non-empty token. The TEL form never
                    // calls this method and has no branch here.
                    if (getMunicipio().getTipoNombreUsuario().equals("TELG") || getMunicipio().getTipoNombreUsuario().equals("TEXTO") ) {
                        //Tipo SMS
                        Log.i("tipo usuario", getMunicipio().getTipoNombreUsuario());
                        ((TipoTelGFragment) mFormFragment).attemptRegistrar();
                    } else {
                        if (getMunicipio().getTipoNombreUsuario().equals("MAIL")) {
                            //TIPO MAIL
                            ((TipoMailFragment) mFormFragment).attemptRegistrar();
                        } else {
                            //TIPO TELM
                            if(getMunicipio().getTipoNombreUsuario().equals("TELM")){
                                ((RegistracionTelmFragment) mFormFragment).attemptRegistrar();
                            }
                        }
                    }
                } else {
                    // Si hubo un error en la validación de seguridad
                    Toast.makeText(getApplicationContext(), "Ocurrió un error en la validación de seguridad. Intente más tarde.", Toast.LENGTH_LONG).show();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // ApiException carries a Play services status code, logged by its name. Any other
                // exception logs its message. Both end with the same toast, and the stored token
                // is left unchanged.
                if (e instanceof ApiException) {
                    // Si no se pudo acceder al servicio de reCAPTCHA, obtener el status code.
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();

                    Log.d("Seguridad", "Error: " + CommonStatusCodes.getStatusCodeString(statusCode));
                } else {
                    Log.d("Seguridad", "Error: " + e.getMessage());
                }
                Toast.makeText(getApplicationContext(), "Ocurrió un error en la validación de seguridad.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the server message, then reads the loginValidators JSON from the response extra. Only
     * when it parses and asks for email validation is ValidateLoginActivity started, with the raw
     * JSON and the message.
     */
    private void validateCode(ResponseWS response) {
        Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
        String loginValidators = response.getExtra().getLoginValidators();
        if(loginValidators != null && !loginValidators.isEmpty()) {
            RegistrationValidator registrationValidator = JsonUtils.gson().fromJson(loginValidators,RegistrationValidator.class);
            if(registrationValidator != null && registrationValidator.getValidateEmail()) {
                Intent intent = new Intent(this, ValidateLoginActivity.class);
                intent.putExtra("validator", loginValidators);
                intent.putExtra("message",response.getMessageError());
                startActivity(intent);
            }
        }
        // LoginActivity is started in every case. The code 36 path in recibirRespuesta then sets
        // the result and finishes this activity.
        Intent in = new Intent(this, LoginActivity.class);
        startActivity(in);
    }
}
