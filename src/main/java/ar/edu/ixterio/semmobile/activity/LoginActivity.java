/*
 * Runs the login screen: it resolves the municipality's server URLs through a Firestore lookup,
 * loads parameters, checks the credentials form and sends the user on according to the error code
 * in each server response. Network work goes through a retained headless fragment, which reports
 * back through the TaskCallbacks methods, so work that is running survives activity recreation.
 * The int layout picks which of four views (progress, form, splash, connection error) showLayout
 * reveals. The last response is kept so that onResume and the saved state can replay it. The usual
 * flow is onResume, then Firestore, then getParametros, then recibirRespuesta, and after a submit,
 * attemptLogin, then recibirRespuesta, then configPusher or MainActivity.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.validatelogin.ValidateLoginActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.model.firebase.FirebaseCollection;
import ar.edu.ixterio.semmobile.model.registracion.RegistrationValidator;
import ar.edu.ixterio.semmobile.service.FirebaseWrapper;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;
import ar.edu.ixterio.semmobile.utils.SEMConfig;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

/**
 * Implements TaskCallbacks so the retained fragment can call onPreExecute, onPostExecute and
 * realizarOperacion on whichever instance of this activity is current.
 */
public class LoginActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Extra key read in onActivityResult to get the message that the forgot-password and
     * registration screens return.
     */
    public static final String MENSAJE_REQUEST = "MENSAJE_REQUEST";
    /**
     * Tag used to find the same headless fragment again after a rotation, so its running work and
     * last recorded Task are not lost.
     */
    private static final String TAG_TASK_FRAGMENT = "login_fragment";
    /**
     * Request codes for the two child screens; onActivityResult treats both the same way and shows
     * their returned message as a toast.
     */
    private static final int OLVIDE_CONTRASENIA_REQUEST = 1;
    private static final int REGISTRAR_USUARIO_REQUEST = 2;
    private Dialog dialog;
    /**
     * Headless fragment that runs Task values with a parameter map; getmTask returns the last Task
     * started, or null if none has started, which onResume and reintentar depend on.
     */
    private SEMFragmentTask mTaskFragment;
    /**
     * Holds the latest answer so it can be saved, restored and replayed in onResume;
     * recibirRespuesta clears it for the cases that must not be replayed.
     */
    private ResponseHttp response;
    /**
     * View state read by showLayout: 0 is progress, 1 is the form, 2 is the splash, 3 is
     * connection error; the value starts at 2 so the splash shows first.
     */
    private int layout = 2;
    private SharedPreference preference;

    // UI references.
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private Button tarifasButton;
    private TextInputLayout mUsuarioLayout;
    private TextInputEditText mUsuarioEditText;
    private TextInputLayout mPassLayout;
    private TextInputEditText mPassEditText;
    private View mSplashView;
    private LinearLayout mContenedorAsistenciaView;
    /**
     * Read from preferences in onCreate and updated in place with the typed credentials on each
     * accepted login attempt.
     */
    private Usuario usuario;
    /**
     * Loaded from preferences; response code 23 loads it again so the form follows the latest
     * stored configuration.
     */
    private Municipio municipio;
    private TextView mButtonOlvideClave;
    private MaterialButton mButtonOlvideClaveWhatsapp;


    private TextView testTextView;
    private LinearLayout mEjemploLayout;
    private Spinner mComboPaises;
    private MaterialTextView mLabelTelefonoEjemplo;
    /**
     * True only when SEMConfig.ID_MUNI equals 77 or 78; it turns on the country combo and the
     * per-country length check in attemptLogin.
     */
    private boolean esParxin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        Toolbar myToolbar = findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);

        setPreference(new SharedPreference(this));


        // Set up the login form.
        mUsuarioLayout = findViewById(R.id.usuario_input_layout);
        mUsuarioEditText = findViewById(R.id.usuario_edit_text);
        mPassLayout = findViewById(R.id.password_input_layout);
        mPassEditText = findViewById(R.id.password_edit_text);
        // The keyboard's done or enter action runs the same path as the sign-in button and returns
        // true to consume the event.
        mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(view -> attemptLogin());

        mFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.progress_bar);
        mSplashView = findViewById(R.id.splash_layout);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        tarifasButton = findViewById(R.id.tarifas_button);
        mContenedorAsistenciaView = findViewById(R.id.contenedor_asistencia);
        mButtonOlvideClave = findViewById(R.id.buttonOlvideClave);
        mButtonOlvideClaveWhatsapp = findViewById(R.id.buttonOlvideClaveWhatsApp);

        // find the retained fragment
        // on activity recreation
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the existing fragment is found here, so a login already running keeps
        // going instead of starting again.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the retained
        // headless fragment
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            // The fragment is added without a view; the reference kept here is used straight away,
            // before the transaction commits.
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();

        }

        usuario = getPreference().getUsuario();
        municipio = getPreference().getMunicipio();
        // The assistance block shows only when the stored municipio reports WhatsApp assistance.
        mContenedorAsistenciaView.setVisibility(municipio.tieneWhatsappAsistencia() ? View.VISIBLE : View.GONE);
        // The splash stays up until Firestore or a response changes the state.
        setLayout(2);
        showLayout();

        if (getIntent().getExtras() != null) {
            // A caller may pass an error message under the key mensajeError; it is shown once as a
            // long toast.
            String mensaje = getIntent().getStringExtra("mensajeError");
            if (mensaje != null)
                Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
        }

        testTextView = findViewById(R.id.text_test);
        // The test label shows only when the client points at the test municipality collection.
        testTextView.setVisibility(WebServiceClient.MUNICIPIOS.equals(FirebaseCollection.MUNICIPIOS_TEST.getName()) ? View.VISIBLE : View.GONE);

        mComboPaises = findViewById(R.id.listPaises);
        mLabelTelefonoEjemplo = findViewById(R.id.telefono_ejemplo);
        mEjemploLayout = findViewById(R.id.layout_ejemplo);

        // ID_MUNI is compared with boxed Long literals, so the country-specific behaviour applies
        // only to ids 77 and 78.
        if (SEMConfig.ID_MUNI.equals(77L) || SEMConfig.ID_MUNI.equals(78L)) {
            esParxin = true;
            mEjemploLayout.setVisibility(View.VISIBLE);
            setUpComboPaises();
        }

        if (esParxin) {
            mComboPaises.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Combo positions map to 0 Paraguay, 1 Brazil and 2 Argentina, the same order attemptLogin
     * uses; any other position leaves the example text unchanged.
     */
    private void setTelefonoEjemplo(int pais) {
        switch (pais) {
            case 0:
                mLabelTelefonoEjemplo.setText(getString(R.string.ejemplo_paraguay));
                break;
            case 1:
                mLabelTelefonoEjemplo.setText(getString(R.string.ejemplo_brasil));
                break;
            case 2:
                mLabelTelefonoEjemplo.setText(getString(R.string.ejemplo_argentina));
                break;
        }
    }

    private void setUpComboPaises() {
        mComboPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each new selection rewrites the example number shown under the phone field.
                setTelefonoEjemplo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens a WhatsApp chat with the municipality's assistance number and a preset text. If no app
     * handles the api.whatsapp.com link, startActivity throws and the wa.me link is tried, limited
     * to the WhatsApp package. Any failure after that, including reading the municipio, ends in a
     * warning dialog.
     */
    public void pedirAsistencia(View view) {
        try {
            String phoneNumberWhatsApp = municipio.getWhatsappAsistencia();
            String textoWhatsappAsistencia = getString(R.string.texto_whatsapp_asistencia);
            String url = "https://api.whatsapp.com/send?phone=" + phoneNumberWhatsApp + "&text=" + textoWhatsappAsistencia;
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                String urlWaMe = "https://wa.me/" + phoneNumberWhatsApp;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWaMe));
                i.setPackage("com.whatsapp");
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            DialogUtils.crearDialogo(getString(R.string.advertencia), getString(R.string.error_abrir_whatsapp), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A response restored from the bundle is handled again here, so a result that arrived
        // before a rotation still drives navigation.
        if (getResponse() != null)
            recibirRespuesta(getResponse());
        // If no Task has ever started, this is a fresh start and the municipality URLs come from
        // Firestore; otherwise only the form fields are refreshed from municipio.
        if (mTaskFragment.getmTask() == null) {
            FirebaseWrapper firebaseWrapper = new FirebaseWrapper();
            firebaseWrapper.getInstance(getApplicationContext())
                    .collection(WebServiceClient.MUNICIPIOS)
                    .whereEqualTo("codigo", SEMConfig.ID_MUNI.toString())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // Runs once per matching document, so each match stores its URLs and
                            // starts GET_PARAMETROS again. With no match no task starts and the
                            // splash set in onCreate stays up; a failure shows the retry view.
                            for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                                // The fields are cast to String, so a stored value of another type
                                // would throw inside the listener.
                                String urlSem = (String) document.getData().get("urlSem");
                                String urlMunicipio = (String) document.getData().get("urlMunicipio");
                                SharedPreference preference = new SharedPreference(getApplicationContext());
                                preference.setUrlSem(urlSem);
                                preference.setUrlMunicipio(urlMunicipio);
                                getParametros();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    setLayout(3);
                    showLayout();
                }
            });
        } else
            actualizarDatos();

    }

    /**
     * Sets the splash state but does not redraw; the view changes when showLayout runs from
     * onPreExecute, onCancelled or recibirRespuesta.
     */
    private void getParametros() {
        setLayout(2);
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", SEMConfig.ID_MUNI.toString());
        // The base URL stored by the Firestore listener just before this call is sent with the
        // municipality id.
        map.put("urlsem", getPreference().getUrlSem());
        mTaskFragment.start(Task.GET_PARAMETROS, map);
        Log.d("LOGIN", "start -> " + Task.GET_PARAMETROS);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null) {
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            }
            setLayout(savedInstanceState.getInt("layout"));
            showLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The response is stored as a JSON string because the bundle cannot hold the object
        // itself.
        if (getResponse() != null)
            savedState.putString("response", JsonUtils.gson().toJson(getResponse()));
        savedState.putInt("layout", layout);
    }

    /**
     * With a stored push registration id, starts CONFIG_PUSHER with that id, the user and the
     * municipality URL, and the answer comes back through recibirRespuesta. With an empty id, it
     * asks Firebase for a token, stores it when the token arrives and goes to MainActivity at once
     * without waiting for it.
     */
    private void configPusher() {
        String registrationId = preference.getRegistrationId();
        if (registrationId.length() != 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("regId", registrationId);
            map.put("usuario", preference.getUsuario());
            map.put("urlSem", preference.getMunicipio().getUrlSem());
            map.put("activa", true);
            mTaskFragment.start(Task.CONFIG_PUSHER, map);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String regId = instanceIdResult.getToken();
                    preference.setRegistrationId(regId);
                }
            });
            // This navigation does not depend on the token listener, which may finish after this
            // activity is gone.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Asks the server for version data using the stored base URL; like getParametros, it sets the
     * splash state without redrawing.
     */
    private void checkVersion() {
        setLayout(2);
        HashMap<String, Object> map = new HashMap<>();
        map.put("urlsem", getPreference().getUrlSem());
        mTaskFragment.start(Task.GET_VERSION, map);
        Log.d("LOGIN", "start -> " + Task.GET_VERSION);
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields, wrong phone number length),
     * the errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // A second tap or keyboard submit while the fragment is busy is ignored, so two logins
        // never run at once.
        if (mTaskFragment.isRunning()) {
            // A login is already in progress
            return;
        }

        // Reset errors.
        mUsuarioLayout.setError(null);
        mUsuarioLayout.setErrorEnabled(false);
        mPassLayout.setError(null);
        mPassLayout.setErrorEnabled(false);

        // Store values at the time of the login attempt.
        String phoneNumber = mUsuarioEditText.getText().toString().trim();
        // Inner spaces are removed too, so "0981 123 456" becomes "0981123456".
        phoneNumber = phoneNumber.replace(" ", "");
        String password = mPassEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPassLayout.setError(getString(R.string.error_field_required));
            focusView = mPassEditText;
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(phoneNumber)) {
            mUsuarioLayout.setError(getString(R.string.error_field_required));
            focusView = mUsuarioEditText;
            cancel = true;
        }

        // The country check runs only when both fields are filled, so it never hides a
        // required-field error.
        if (esParxin && !cancel) {
            int posicionComboPaises = mComboPaises.getSelectedItemPosition();
            String numeroSinCodigoPais = phoneNumber.trim();
            String numeroCorregido = "";
            String codigoPais = "";
            // These defaults, 0 to 10 digits with no country code, apply only when the combo
            // position is none of the three known countries.
            int maximaCantidadASetear = 10;
            int minimaCantidadASetear = 0;

            switch (posicionComboPaises) {
                case 0: //paraguay
                    codigoPais = getString(R.string.celular_pais_cod_paraguay);
                    maximaCantidadASetear = getResources().getInteger(R.integer.celular_pais_num_total_max_paraguay);
                    minimaCantidadASetear = getResources().getInteger(R.integer.celular_pais_num_total_min_paraguay);
                    break;
                case 1: //brasil
                    codigoPais = getString(R.string.celular_pais_cod_brasil);
                    maximaCantidadASetear = getResources().getInteger(R.integer.celular_pais_num_total_max_brasil);
                    minimaCantidadASetear = getResources().getInteger(R.integer.celular_pais_num_total_min_brasil);
                    break;
                case 2: //argentina
                    codigoPais = getString(R.string.celular_pais_cod_argentina);
                    maximaCantidadASetear = getResources().getInteger(R.integer.celular_pais_num_total_max_argentina);
                    minimaCantidadASetear = getResources().getInteger(R.integer.celular_pais_num_total_min_argentina);
                    break;
                default:
                    //no hay otros
                    break;
            }

            // Length is checked on the number without its prefix. For example, with bounds 9 and
            // 9, "98112345" has 8 digits and fails, and the user field gets the format error and
            // the focus.
            View errorView = errorLongitudCelular(numeroSinCodigoPais, minimaCantidadASetear, maximaCantidadASetear);
            focusView = errorView;
            // Replacing focusView and cancel here is safe because cancel was false on entry to
            // this block.
            cancel = errorView != null;

            // The number sent is the country code followed by the digits, so code C with 981123456
            // gives C981123456; when the length check failed, this value is not used.
            numeroCorregido = codigoPais + numeroSinCodigoPais;
            phoneNumber = numeroCorregido;

            Log.d("NUM", phoneNumber);

        }

        if (cancel && focusView!=null) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            Log.d("NUM", phoneNumber);
            // Phone and password are stored in preferences before the request, whatever its
            // result.
            getPreference().guardarCelularRegistracion(phoneNumber);
            getPreference().guardarPasswordLogin(password);
            usuario.setContrasenia(password);
            usuario.setUsuario(phoneNumber);
            usuario.setIdMunicipio(municipio.getId());
            // Progress state is recorded here; the fragment's onPreExecute callback makes it
            // visible.
            setLayout(0);
            HashMap<String, Object> map = new HashMap<>();
            map.put("usuario", usuario);
            // The login URL comes from the municipio object, while getParametros and checkVersion
            // use the URL stored in preferences.
            map.put("urlSem", municipio.getUrlSem());
            mTaskFragment.start(Task.LOGIN, map);
        }
    }

    /**
     * Returns the field to focus when the length is outside the inclusive range from minimo to
     * maximo, after setting the format error on it; returns null when the length fits.
     */
    private View errorLongitudCelular(String str, int minimo, int maximo) {
        if (str.length() < minimo || str.length() > maximo) {
            mUsuarioLayout.setError(getString(R.string.celular_pais_error_formato));
            return mUsuarioEditText;
        }
        return null;
    }


    @Override
    public void onPreExecute() {
        // Redraws for the state set before the start, for example the progress view after
        // attemptLogin.
        showLayout();
    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        // Every result from the fragment goes through the same error-code switch.
        recibirRespuesta(response);
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void realizarOperacion(Task task) {

        switch (task) {
            case LOGIN:
                attemptLogin();
                break;
            case CONFIG_PUSHER:
                configPusher();
                break;
            case GET_PARAMETROS:
                getParametros();
                break;
        }
    }

    /**
     * Compares the installed version name, parsed as a Double, with the server's minimum and
     * latest versions. For example, with installed 2.5 and minimum 2.6, the update-required dialog
     * opens with false as its last argument and the new-version flag is set. With minimum 2.4 and
     * latest 2.6, the dialog opens with true only when that flag is on. A version name that is not
     * a plain number, such as 2.5.1, throws and is only logged.
     */
    private void processVersionResponse(Extra extra) {
        try {
            SharedPreference preferences = new SharedPreference(this);
            Double actual = Double.valueOf(SEMUtil.getVersionName(this));
            Double minima = extra.getMinVersion().doubleValue();
            Double ultima = extra.getUltVersion().doubleValue();

            if (minima > actual) {
                dialog = DialogUtils.createDialogUpdateVersionRequired(this, getString(R.string.title_update_version_required), extra.getUrlDescarga(), false);
                dialog.show();
                preferences.mostrarDialogoNuevaVersion(true);
            } else if (actual < ultima) {
                if (preferences.getMostrarDialogoNuevaVersion()) {
                    dialog = DialogUtils.createDialogUpdateVersionRequired(this, getString(R.string.new_version_available), extra.getUrlDescarga(), true);
                    dialog.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Every code that ends in break falls through to showLayout, and the ones that return leave
     * the visible view as it was. The cases that keep the response stored will be replayed by
     * onResume; only the connection-error cases, 23 and 36's validation clear it first.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            // show the connection error view
            case -2:
            case -1:
            case 7:
                // Clearing the response stops onResume from replaying a connection error;
                // reintentar on the error view runs the last Task again.
                setResponse(null);
                setLayout(3);
                break;
            case 182:

                // Code 182 replaces this screen with the account-change screen.
                Intent intent = new Intent(getApplicationContext(), CambiarCuentaActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 16:
                intent = new Intent(getApplicationContext(), CambiarClaveActivity.class);
                // Code 16 opens the password-change screen with the activity extra set to 1 and
                // closes this one.
                intent.putExtra("activity", 1);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 20:
                // Codes 20 and 17 put the server message on the password field or the user field
                // and bring back the form.
                mPassLayout.setError(response.getMessageError());
                setLayout(1);
                break;
            case 17:
                mUsuarioLayout.setError(response.getMessageError());
                setLayout(1);
                break;
            case 36:
                processValidationLogin((ResponseWS) response);
                return;
            case 199:
            case 1000:
            case 1005:
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                return;
            case 15:
                configPusher();
                return;
            case 23:
                // Code 23 loads municipio from preferences again before checkVersion and
                // actualizarDatos read it.
                municipio = getPreference().getMunicipio();
                checkVersion();
                actualizarDatos();
                setResponse(null);
                // checkVersion sets the splash state, but this line changes it to the form before
                // showLayout, so the form is what appears.
                setLayout(1);
                break;
            case 39:
                // The cast assumes a code-39 answer is a ResponseWS carrying the version extra.
                processVersionResponse(((ResponseWS) response).getExtra());
                return;
            default:
                return;
        }


        showLayout();
    }

    private void processValidationLogin(ResponseWS response) {
        // The login validators arrive as a JSON string inside the extra and are parsed into a
        // RegistrationValidator.
        String validatorJson = response.getExtra().getLoginValidators();
        RegistrationValidator registrationValidator = JsonUtils.gson().fromJson(validatorJson, RegistrationValidator.class);

        // A missing validator or one that does not ask for email validation goes straight on to
        // push registration and the main screen.
        if (registrationValidator == null || !registrationValidator.getValidateEmail()) {
            configPusher();
        } else {
            // The answer is dropped and the form shown, so coming back from the validation screen
            // neither replays it into a new one nor leaves the progress view up.
            setResponse(null);
            setLayout(1);
            showLayout();
            Intent intent = new Intent(this, ValidateLoginActivity.class);
            intent.putExtra("validator", JsonUtils.gson().toJson(registrationValidator));
            // The server message is passed along so the validation screen can show why it opened.
            intent.putExtra("message", response.getMessageError());
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
        }
    }

    /**
     * Opens registration for a result; a message it returns appears as a toast in
     * onActivityResult.
     */
    public void registrarse(View view) {
        Intent intent = new Intent(getApplicationContext(), RegistrarActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivityForResult(intent, REGISTRAR_USUARIO_REQUEST);
    }

    /**
     * Reruns whatever task the fragment recorded last; before the first task, the screen starts
     * again so that onResume repeats the Firestore lookup.
     */
    public void reintentar(View view) {
        // reintentar works from the connection error view.
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
        else
            recreate();
    }

    /**
     * Opens password recovery for a result, handled the same way as registration.
     */
    public void olvideClave(View view) {
        Intent intent = new Intent(getApplicationContext(), OlvideClaveActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivityForResult(intent, OLVIDE_CONTRASENIA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A toast appears only for the two known request codes, a RESULT_OK result and an intent
        // with extras.
        if ((requestCode == OLVIDE_CONTRASENIA_REQUEST || requestCode == REGISTRAR_USUARIO_REQUEST) && resultCode == RESULT_OK && data.getExtras() != null) {
            String mensaje = data.getExtras().getString(MENSAJE_REQUEST);
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows only the view that matches the current layout state.
     */

    private void showLayout() {

        // All four views are hidden first, so one at most stays visible; a layout value outside 0
        // to 3 leaves the screen blank.
        mSplashView.setVisibility(View.GONE);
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
            case 2:
                mSplashView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void actualizarDatos() {
        // Sets the user field's keyboard from the municipality's user-name type; the three phone
        // types keep the current hint, and an unknown type leaves the input as it was.
        switch (municipio.getTipoNombreUsuario()) {
            case "TEXTO":
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mUsuarioLayout.setHint(getString(R.string.prompt_usuario));
                break;
            case "MAIL":
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mUsuarioLayout.setHint(getString(R.string.prompt_usuario));
                break;
            case "TEL":
            case "TELM":
            case "TELG":
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }

        // The tariffs button shows only when the municipio enables it.
        tarifasButton.setVisibility(municipio.getMostrarTarifas() ? View.VISIBLE : View.GONE);

        // With an external bot set up, the WhatsApp recovery button replaces the normal
        // forgot-password link.
        if (municipio.tieneBotExternoConfig()) {
            mButtonOlvideClave.setVisibility(View.GONE);
            mButtonOlvideClaveWhatsapp.setVisibility(View.VISIBLE);
            // Each call replaces the previous listener, so the click always uses the current
            // municipio's bot URLs.
            mButtonOlvideClaveWhatsapp.setOnClickListener(view -> {
                try {

                    String phoneNumberWhatsApp = municipio.getBotExternoConfig().getPrimaryUrl();
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Tries the primary URL first; if no app handles it, the secondary URL is
                        // tried, limited to the WhatsApp package, and a warning dialog follows if
                        // that fails too.
                        i.setData(Uri.parse(phoneNumberWhatsApp));
                        startActivity(i);
                    } catch (Exception e) {
                        String urlWaMe = municipio.getBotExternoConfig().getSecondaryURL();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWaMe));
                        i.setPackage("com.whatsapp");
                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } catch (Exception e) {
                    DialogUtils.crearDialogo(getString(R.string.advertencia), getString(R.string.error_abrir_whatsapp), this);
                }

            });
        } else {
            mButtonOlvideClave.setVisibility(View.VISIBLE);
            mButtonOlvideClaveWhatsapp.setVisibility(View.GONE);
        }
    }


    public void verTarifas(View view) {
        startActivity(new Intent(this, TarifasActivity.class));
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Only records the state; a caller must call showLayout, or wait for a callback that does,
     * before the screen changes.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * Declared in TaskCallbacks, so a response can be stored or cleared through that interface as
     * well as from within this class.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }


    /**
     * Opens the help screen without waiting for a result.
     */
    public void masInformacion(View view) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);
    }
}
