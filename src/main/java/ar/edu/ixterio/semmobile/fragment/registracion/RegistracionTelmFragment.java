/*
 * Builds and validates a phone-based user registration form inside the registration activity.
 * onCreateView inflates the layout, binds the inputs and shows or hides the DNI, birth date and
 * password sections according to the stored municipality's flags. For configured municipality ids
 * 77 and 78 it swaps the carrier spinner for a country spinner. Both the register button and the
 * Done action on the password confirmation ask the activity to run verificarRecaptcha.
 * attemptRegistrar checks every field and marks errors on the layouts; when all pass, it saves the
 * phone number and starts the registration task with a parameter map. attemptRegistrar relies on
 * the municipality and mode flag that onCreateView sets, so the view must be created first.
 */
package ar.edu.ixterio.semmobile.fragment.registracion;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.RegistrarActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.datePicker.DatePickerFragment;
import ar.edu.ixterio.semmobile.model.Carrier;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.utils.SEMConfig;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.HashMap;

public class RegistracionTelmFragment extends Fragment {
    /**
     * Created from the host activity in onCreateView. It is used there to read the municipality
     * and in attemptRegistrar to store the phone number before the request.
     */
    SharedPreference preference;
    /**
     * Read from preferences on each view creation. Its flags pick which sections are visible and
     * which checks attemptRegistrar applies, so a field that is hidden here is also skipped during
     * validation.
     */
    private Municipio municipio;

    /**
     * Only made visible in the esParxin mode; its selected position chooses the country prefix and
     * length limits used in attemptRegistrar.
     */
    private Spinner mComboPaises;
    private Spinner mComboCarries;
    // ----------------- Email y contraseña --------------------------------------------
    private TextInputLayout mEmailLayout;
    private TextInputEditText mEmailEditText;

    private TextInputLayout mEmailConfirmarLayout;
    private TextInputEditText mEmailConfirmarEditText;

    private LinearLayout mDniContainer;
    private TextInputLayout mDniLayout;
    private TextInputEditText mDniEditText;
    private LinearLayout mFechaNacimientoContainer;
    private TextInputLayout mFechaNacimientoLayout;
    private ImageView mElegirFechaNacimiento;
    private TextInputEditText mFechaNacimientoEditText;


    // --------------- Layout contra ----------------------------------------------------------
    private LinearLayout mPassContainer;

    private TextInputLayout mPassLayout;
    private TextInputEditText mPassEditText;

    private TextInputLayout mPassConfirmarLayout;
    private TextInputEditText mPassConfirmarEditText;
    private TextView mTvCompania;
    //-----------Celular ----------------------------------------------------------------------
    private TextInputLayout mCelularLayout;
    private TextInputEditText mCelularEditText;
    /**
     * Stays false unless onCreateView finds a configured municipality id of 77 or 78. When true,
     * the phone number gets a country prefix and a per-country length check before it is sent.
     */
    private boolean esParxin;
    private LinearLayout mEjemploLayout;
    private MaterialTextView mLabelTelefonoEjemplo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The preference and municipality are re-read each time the view is built, so a
        // municipality saved in preferences since the last build is picked up here.
        preference = new SharedPreference(getActivity());
        municipio = preference.getMunicipio();
        View mRootView = inflater.inflate(R.layout.fragment_registracion_telm, container, false);

        // --------------- Layout del form --------------------------------------------------
        ((RegistrarActivity) getActivity()).setmFormView(mRootView.findViewById(R.id.form));

        // --------------- Layout Principal -------------------------------------------------
        mCelularLayout = mRootView.findViewById(R.id.celular_input_layout);
        mCelularEditText = mRootView.findViewById(R.id.celular_edit_text);


        // The spinner must be bound before cargarCarriers runs, because cargarCarriers sets its
        // adapter.
        mComboCarries = mRootView.findViewById(R.id.listCarriers);
        // When the stored carrier list is empty, the activity's getCarries is invoked instead, and
        // the spinner stays without an adapter until cargarCarriers is called.
        if (((RegistrarActivity) getActivity()).getPreference().getCarriers().isEmpty()) {
            ((RegistrarActivity) getActivity()).getCarries();
        } else {
            cargarCarriers();
        }
        mTvCompania = mRootView.findViewById(R.id.tv_compania);


        // ----------------- Layout Email ---------------------------------------------------
        mEmailLayout = mRootView.findViewById(R.id.email_input_layout);
        mEmailEditText = mRootView.findViewById(R.id.email_edit_text);

        mEmailConfirmarLayout = mRootView.findViewById(R.id.email_repetir_input_layout);
        mEmailConfirmarEditText = mRootView.findViewById(R.id.email_repetir_edit_text);

        // --------------- Layout Dni -------------------------------------------------------

        // Contenedor del Dni (Usuario)
        mDniContainer = mRootView.findViewById(R.id.dni_container);
        // Si el usuario debe ingresar DNI o Fecha Nacimiento, se hacen visibles
        mDniContainer.setVisibility(municipio.getCiudadanos360Enabled() ? View.VISIBLE : View.GONE);
        mDniLayout = mRootView.findViewById(R.id.dni_input_layout);
        mDniEditText = mRootView.findViewById(R.id.dni_edit_text);

        // Contenedor de la fecha de nacimiento (Usuario)
        mFechaNacimientoContainer = mRootView.findViewById(R.id.container_fecha_nacimiento);
        // Si el usuario debe ingresar DNI o Fecha Nacimiento, se hacen visibles
        mFechaNacimientoContainer.setVisibility(municipio.getCiudadanos360Enabled() ? View.VISIBLE : View.GONE);
        mElegirFechaNacimiento = mRootView.findViewById(R.id.boton_elegir_fecha_nacimiento);
        // Tapping the calendar icon opens the date picker dialog rather than letting the user type
        // the date directly.
        mElegirFechaNacimiento.setOnClickListener(v -> elegirFechaInicio(v));
        mFechaNacimientoLayout = mRootView.findViewById(R.id.fecha_nacimiento_input_layout);
        mFechaNacimientoEditText = mRootView.findViewById(R.id.fecha_nacimiento_edit_text);


        // ---------------- Layout Password --------------------------------------------------
        // Contenedor de los password (Usuario)
        mPassContainer = mRootView.findViewById(R.id.pass_container);
        // Visible solo si el municipio requiere contraseña en la registración
        mPassContainer.setVisibility(municipio.requirePasswordOnRegistration() ? View.VISIBLE : View.GONE);

        mPassLayout = mRootView.findViewById(R.id.pass_input_layout);
        mPassEditText = mRootView.findViewById(R.id.pass_edit_text);

        mPassConfirmarLayout = mRootView.findViewById(R.id.pass_repetir_input_layout);
        mPassConfirmarEditText = mRootView.findViewById(R.id.pass_repetir_edit_text);

        //****************************************************************************************
        //------------------PROTOTIPO PARXIN------------------------------------------------------
        //****************************************************************************************
        mComboPaises = mRootView.findViewById(R.id.listPaises);
        mLabelTelefonoEjemplo = mRootView.findViewById(R.id.telefono_ejemplo);
        mEjemploLayout = mRootView.findViewById(R.id.layout_ejemplo);

        // Si es de Parxin lo pongo true para hacer cosas distintas con telefono y combo paises
        Long id = SEMConfig.ID_MUNI;
        // The id is a boxed Long, so equals with Long literals compares values. Any other id
        // leaves esParxin false and the carrier spinner visible.
        if (id.equals(77L) || id.equals(78L)) {
            esParxin = true;
            mEjemploLayout.setVisibility(View.VISIBLE);
            setUpComboPaises();
        }
        // -------- prueba con carrier -------//
        if (esParxin) {
            // In this mode the country spinner replaces the carrier spinner and its label.
            mComboPaises.setVisibility(View.VISIBLE);
            mComboCarries.setVisibility(View.GONE);
            mTvCompania.setVisibility(View.GONE);
        }
        //---------------------------------------//
        mPassConfirmarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers an Enter key that reports no editor action, so both it and Done
                // submit the form the same way as the register button.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    ((RegistrarActivity) getActivity()).verificarRecaptcha();
                    return true;
                }
                return false;
            }
        });

        // ---------------- Button Registrar -------------------------------------------------
        Button mRegistrarButton = mRootView.findViewById(R.id.registrar_button);
        // Neither path calls attemptRegistrar directly; both go through the activity's reCAPTCHA
        // step.
        mRegistrarButton.setOnClickListener(view -> ((RegistrarActivity) getActivity()).verificarRecaptcha());

        return mRootView;

    }

    /**
     * Returns the phone edit text as the view to focus when the length falls outside the inclusive
     * range, otherwise null. For example, with min 9 and max 10, an 8-character entry sets the
     * format error and returns the field, while a 9- or 10-character entry returns null.
     */
    private View errorLongitudCelular(String celular, int longitudTotalMin, int longitudTotalMax) {
        View campoError = null;
        if (celular.length() < longitudTotalMin || celular.length() > longitudTotalMax) {
            mCelularLayout.setError(getString(R.string.celular_pais_error_formato));
            campoError = mCelularEditText;
        }
        return campoError;
    }

    // change example phone number based on selected country
    private void setTelefonoEjemplo(int selectedItemPosition) {
        // Positions 0 to 2 match the country order used in attemptRegistrar's switch. Any other
        // position leaves the example text as it was.
        switch (selectedItemPosition) {
            case 0:
                // example for Paraguay
                mLabelTelefonoEjemplo.setText(getString(R.string.ejemplo_paraguay));
                break;
            case 1:
                // example for Bra
                mLabelTelefonoEjemplo.setText(getString(R.string.ejemplo_brasil));
                break;
            case 2:
                mLabelTelefonoEjemplo.setText(getString(R.string.ejemplo_argentina));
                break;
        }
    }

    /**
     * Only called in esParxin mode, so the example label follows the country choice only when the
     * country spinner is shown.
     */
    private void setUpComboPaises() {
        ComboPaisesOnItemSelectedListener listener = new ComboPaisesOnItemSelectedListener();
        mComboPaises.setOnItemSelectedListener(listener);
    }

    /**
     * Inner class so it can call setTelefonoEjemplo on this fragment with the selected position.
     */
    private class ComboPaisesOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public ComboPaisesOnItemSelectedListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            setTelefonoEjemplo(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //nada.

        }

    }

    /**
     * Validates every visible field and either focuses a failing field or submits the registration
     * task. Each failing check sets cancel and overwrites focusView, so the errors of all fields
     * are shown together.
     */
    public void attemptRegistrar() {
        // Returns immediately while a registration task is running, so repeated taps don't start a
        // second request.
        if (((RegistrarActivity) getActivity()).getmTaskFragment().isRunning())
            return;

        View focusView = null;
        Boolean cancel = false;


        // Read once here, so the sections checked match the visibility that onCreateView set from
        // the same municipality.
        Boolean requerirPass = municipio.requirePasswordOnRegistration();
        Boolean ciu360Enable = municipio.getCiudadanos360Enabled();

        // Reset errors.
        mEmailLayout.setError(null);
        mEmailLayout.setErrorEnabled(false);
        // Reset errors.
        mEmailConfirmarLayout.setError(null);
        mEmailConfirmarLayout.setErrorEnabled(false);

        // Reset errors.
        mPassLayout.setError(null);
        mPassLayout.setErrorEnabled(false);
        // Reset errors.
        mPassConfirmarLayout.setError(null);
        mPassConfirmarLayout.setErrorEnabled(false);
        // Reset errors.
        mPassConfirmarLayout.setError(null);
        mPassConfirmarLayout.setErrorEnabled(false);
        // Reset errors.
        mDniLayout.setError(null);
        mDniLayout.setErrorEnabled(false);
        mFechaNacimientoLayout.setError(null);
        mFechaNacimientoLayout.setErrorEnabled(false);


        // Reset Celular errors.
        mCelularLayout.setError(null);
        mCelularLayout.setErrorEnabled(false);

        // Store values at the time of the registration attempt.
        String celular = mCelularEditText.getText().toString();
        String email = mEmailEditText.getText().toString();
        String emailConfirmar = mEmailConfirmarEditText.getText().toString();
        String pass = mPassEditText.getText().toString();
        String passConfirmar = mPassConfirmarEditText.getText().toString();
        String numeroDocumento = mDniEditText.getText().toString();
        String fechaNacimiento = mFechaNacimientoEditText.getText().toString();

        // An empty email gets the required message; otherwise it must match the platform email
        // pattern.
        if (TextUtils.isEmpty(email)) {
            cancel = true;
            focusView = mEmailEditText;
            mEmailLayout.setError(getString(R.string.error_field_required));
        } else if (!isEmailValido(email)) {
            cancel = true;
            focusView = mEmailEditText;
            mEmailLayout.setError(getString(R.string.error_field_email));
        }

        if (TextUtils.isEmpty(emailConfirmar)) {
            cancel = true;
            focusView = mEmailConfirmarEditText;
            mEmailConfirmarLayout.setError(getString(R.string.error_field_required));
        } else if (!isEmailValido(emailConfirmar)) {
            cancel = true;
            focusView = mEmailConfirmarEditText;
            mEmailConfirmarLayout.setError(getString(R.string.error_field_email));
        } else if (!emailConfirmar.equals(email)) {
            cancel = true;
            focusView = mEmailConfirmarEditText;
            mEmailConfirmarLayout.setError(getString(R.string.error_email_registro_no_coincide));

        }

        // Password checks run only when the municipality requires one. An empty first password is
        // reported on its own field, and only when it is filled is the confirmation checked.
        if (requerirPass) {
            Boolean error_pass_empty = TextUtils.isEmpty(pass);
            Boolean error_pass_conf_empty = TextUtils.isEmpty(passConfirmar);
            Boolean error_pass_conf_diff = !passConfirmar.equals(pass);
            if (error_pass_empty) {
                cancel = true;
                focusView = mPassEditText;
                mPassLayout.setError(getString(R.string.error_field_required));
            } else if (error_pass_conf_empty || error_pass_conf_diff) {
                cancel = true;
                focusView = mPassConfirmarEditText;
                // An empty confirmation gets the required message and a non-empty but different
                // one gets the mismatch message.
                mPassConfirmarLayout.setError(error_pass_conf_empty ? getString(R.string.error_field_required)
                        : getString(R.string.error_pass_registro_no_coincide));
            }
        }

        // The DNI and birth date are required only when the municipality enables them, which
        // matches their visibility.
        if (ciu360Enable) {
            if (TextUtils.isEmpty(numeroDocumento)) {
                cancel = true;
                focusView = mDniEditText;
                mDniLayout.setError(getString(R.string.error_field_required));
            }
            // matches needs the whole string to fit the regex. An empty DNI that fails the regex
            // therefore has its required message replaced by the municipality's own message.
            if (municipio.getRegexDni() != null && !numeroDocumento.matches(municipio.getRegexDni())) {
                cancel = true;
                focusView = mDniEditText;
                mDniLayout.setError(municipio.getRegexDniMensajeError());
            }
            if (TextUtils.isEmpty(fechaNacimiento)) {
                cancel = true;
                focusView = mFechaNacimientoEditText;
                mFechaNacimientoLayout.setError(getString(R.string.error_field_required));
            }
        }
        if (TextUtils.isEmpty(celular)) {
            cancel = true;
            focusView = mCelularEditText;
            mCelularLayout.setError(getString(R.string.error_field_required));
        }
        // Same rule as the DNI: the municipality's regex must match the full number, and its
        // message replaces the required message when both apply.
        if (municipio.getRegexUsuario() != null && !celular.matches(municipio.getRegexUsuario())) {
            cancel = true;
            focusView = mCelularEditText;
            mCelularLayout.setError(municipio.getRegexUsuarioMensajeError());
        }

        // Ajuste Validación para Parxin
        // debemos validar que no tenga menos o más numeros delante
        if (esParxin && !cancel) {
            String cod_pais = "";
            int longitudTotalMax = 0;
            int longitudTotalMin = 0;
            // getSelectedItemPosition returns -1 when nothing is selected, which falls to the
            // default branch.
            int posicionComboPaises = mComboPaises.getSelectedItemPosition();
            String campoCelularSinEspacios = celular.trim();
            switch (posicionComboPaises) {
                //paraguay
                case 0:
                    cod_pais = getString(R.string.celular_pais_cod_paraguay);
                    longitudTotalMax = getResources().getInteger(R.integer.celular_pais_num_total_max_paraguay);
                    longitudTotalMin = getResources().getInteger(R.integer.celular_pais_num_total_min_paraguay);
                    break;
                //brasil
                case 1:
                    cod_pais = getString(R.string.celular_pais_cod_brasil);
                    longitudTotalMax = getResources().getInteger(R.integer.celular_pais_num_total_max_brasil);
                    longitudTotalMin = getResources().getInteger(R.integer.celular_pais_num_total_min_brasil);
                    break;
                //argentina
                case 2:
                    cod_pais = getString(R.string.celular_pais_cod_argentina);
                    longitudTotalMax = getResources().getInteger(R.integer.celular_pais_num_total_max_argentina);
                    longitudTotalMin = getResources().getInteger(R.integer.celular_pais_num_total_min_argentina);
                    break;
                // With no known country, the prefix stays empty and the minimum stays 0, so any
                // number of up to 10 characters passes and is sent without a prefix.
                default:
                    longitudTotalMax = 10;
                    break;
            }

            //reviso check longittud maxima
            View campoError = errorLongitudCelular(campoCelularSinEspacios, longitudTotalMin, longitudTotalMax);
            // cancel was false on entry, so after this it reflects only the length check.
            cancel = campoError == null ? false : true;
            if (cancel) {
                focusView = campoError;
            }

            // The country prefix is joined to the trimmed number. From here on celular holds the
            // prefixed form, which is what gets saved and sent.
            String num = cod_pais + campoCelularSinEspacios;
            celular = num;
            Log.d("NUM", num);


        }

        // focusView is the last failing field in check order, which runs email, confirmation,
        // password, DNI, birth date and then phone. For example, a bad email together with an
        // empty phone puts focus on the phone field.
        if (cancel && focusView != null) {
            focusView.requestFocus();
        } else {

            // The number is stored before the task starts, so it is saved even if the request
            // later fails.
            preference.guardarCelularRegistracion(celular);

            ((RegistrarActivity) getActivity()).setLayout(0);


            // Keys are the names the registration task reads.
            HashMap<String, Object> parametros = new HashMap<>();
            parametros.put("urlSem", ((RegistrarActivity) getActivity()).getMunicipio().getUrlSem());
            parametros.put("celular", celular);
            // When no password is required, an empty string is sent instead of whatever the hidden
            // field holds.
            parametros.put("pass", requerirPass ? pass : "");
            parametros.put("email", email);
            // The DNI and birth date are sent even when their section is hidden, with whatever
            // text the fields hold.
            parametros.put("fechaNacimiento", fechaNacimiento);
            parametros.put("numeroDocumento", numeroDocumento);
            // idCarrier always comes from the carrier spinner, even when esParxin has hidden it,
            // and is left out when the spinner holds no carrier.
            Carrier carrier = (Carrier) mComboCarries.getItemAtPosition(mComboCarries.getSelectedItemPosition());
            if (carrier != null)
                parametros.put("idCarrier", carrier.getId());
            // The token is read from the activity at submit time, after the reCAPTCHA step that
            // triggers this method.
            parametros.put("tokenReCaptcha", ((RegistrarActivity) getActivity()).getTokenReCaptcha());


            ((RegistrarActivity) getActivity()).getmTaskFragment().start(Task.REGISTRAR_USUARIO_TELM_TASK, parametros);
        }

    }

    private boolean isEmailValido(String email) {
        // The whole string must match Android's built-in email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Binds the activity's stored carrier list to the spinner, and each item is displayed through
     * the Carrier's toString. It uses mComboCarries, so it must only run after onCreateView has
     * bound the spinner.
     */
    public void cargarCarriers(){
        ArrayAdapter<Carrier> adapter = new ArrayAdapter<Carrier>(getActivity(), android.R.layout.simple_spinner_item,((RegistrarActivity) getActivity()).getPreference().getCarriers());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        mComboCarries.setAdapter(adapter);
    }

    public void elegirFechaInicio(View view) {
        DialogFragment newFragment = new DatePickerFragment(false, true);
        // Not cancelable, so back presses and outside touches don't dismiss the picker; the user
        // has to finish it through its own controls.
        newFragment.setCancelable(false);
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        newFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * These getters return the views bound in onCreateView; before the view is created they return
     * null.
     */
    public TextInputEditText getmCelularEditText() {
        return mCelularEditText;
    }


    public TextInputLayout getmCelularLayout() {
        return mCelularLayout;
    }


    public TextInputEditText getmDniEditText() {
        return mDniEditText;
    }

    public TextInputLayout getmDniLayout() {
        return mDniLayout;
    }


    public TextInputEditText getmEmailEditText() {
        return mEmailEditText;
    }


    public TextInputLayout getmEmailLayout() {
        return mEmailLayout;
    }


    public TextInputEditText getmFechaNacimientoEditText() {
        return mFechaNacimientoEditText;
    }


    public TextInputEditText getmPassEditText() {
        return mPassEditText;
    }


    public TextInputLayout getmPassLayout() {
        return mPassLayout;
    }


    /**
     * Replacing a view through these setters changes which view attemptRegistrar reads and marks.
     * The next onCreateView overwrites these fields again.
     */
    public void setmCelularEditText(TextInputEditText mCelularEditText) {
        this.mCelularEditText = mCelularEditText;
    }


    public void setmCelularLayout(TextInputLayout mCelularLayout) {
        this.mCelularLayout = mCelularLayout;
    }


    public void setmDniEditText(TextInputEditText mDniEditText) {
        this.mDniEditText = mDniEditText;
    }


    public void setmEmailEditText(TextInputEditText mEmailEditText) {
        this.mEmailEditText = mEmailEditText;
    }


    public void setmEmailLayout(TextInputLayout mEmailLayout) {
        this.mEmailLayout = mEmailLayout;
    }


    public void setmFechaNacimientoEditText(TextInputEditText mFechaNacimientoEditText) {
        this.mFechaNacimientoEditText = mFechaNacimientoEditText;
    }


    public void setmPassEditText(TextInputEditText mPassEditText) {
        this.mPassEditText = mPassEditText;
    }


    public void setmPassLayout(TextInputLayout mPassLayout) {
        this.mPassLayout = mPassLayout;
    }

}
