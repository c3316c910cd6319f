/*
 * Drives the screen for starting a parking session: it shows the account number and balance, lets
 * the user pick a licence plate and a zone from spinners filled from stored preferences, and can
 * look up a parking sensor by its code. Cached state (plate, zone, account, balance) is loaded
 * from preferences in onCreate through updateEstado, and updateUI pushes it into the views and
 * reselects the matching spinner items. A sensor lookup goes from buscarSensor to startTask, which
 * runs a SEMAsyncTask whose callbacks hand the result to recibirRespuesta, and from there to
 * updateUISensorSelected. The mRunning flag lets only one task run at a time. The selected sensor
 * is kept in mSensor and saved as JSON across state saves.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.EstadoEstacionamiento;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.Patente;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Sensor;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.HashMap;

public class InicioEstacionamientoFragment extends Fragment implements FragmentTask {
    /**
     * Holds the most recently created dialog, either the remove-sensor confirmation or an
     * information dialog; each new dialog replaces the previous reference.
     */
    Dialog dialog;
    private Spinner patenteSpinner;
    /**
     * Last response received; recibirRespuesta sets it back to null on the connection-error and
     * default paths.
     */
    private ResponseHttp response;
    /**
     * Plate in its toString form, as written by the spinner listener and read by selectPatente.
     */
    private String mPatente;
    private String mNroCuenta;
    /**
     * Balance kept as text; updateUI treats any text containing '-' as negative.
     */
    private String mSaldo;
    private SharedPreference preference;
    private TextInputEditText sensorIdInput;
    private MaterialButton buscarLugaresLibresButton;
    private TextView mSensorAddress;
    private TextView mSensorCode;
    private TextView mSensorStatus;
    private MaterialCardView mSensorCardView;
    private MaterialCardView mSensorAlertCardView;

    private MaterialTextView mSensorDisclaimer;
    private FloatingActionButton buscarSensorButton;
    private Spinner zonaSpinner;
    private Zona mZona;
    /**
     * Currently selected sensor; null means none, and it decides whether the sensor card is shown.
     */
    private Sensor mSensor;
    private Usuario usuario;

    private LinearLayoutCompat sensorSeleccionadoContainerView;
    private LinearLayoutCompat sensorContainerView;

    private MaterialTextView mSeleccionarLugarLabel;
    private View mFormView;
    private View mProgressView;
    private TextView mNroCuentaTextView;
    private TextView mSaldoTextView;
    private MaterialCardView cardView;
    private View mErrorConexionView;
    private SEMAsyncTask mAsyncTask;
    private Municipio municipio;
    /**
     * True while a task started by startTask is in progress; it is set to false only through
     * setRunning.
     */
    private boolean mRunning;
    private LinearLayoutCompat zonaContainerView;
    private LinearLayoutCompat separatorZonaContainerView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, fields such as mSensor and mZona survive a
        // configuration change while onCreateView builds fresh views.
        this.setRetainInstance(true); // Para que no se destruya al voltear la pantalla
        preference = new SharedPreference(getActivity());
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();
        // Must run after preference is assigned, because it reads the stored parking state and
        // user from it.
        updateEstado();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_inicio_estacionamiento, container, false);
        mFormView = view.findViewById(R.id.form);
        mProgressView = view.findViewById(R.id.progress_bar);
        mErrorConexionView = view.findViewById(R.id.error_conexion_layout);

        cardView = view.findViewById(R.id.cardSaldo);
		mNroCuentaTextView = view.findViewById(R.id.nroCuentaTextView);
		mSaldoTextView = view.findViewById(R.id.saldoTextView);

        sensorIdInput = view.findViewById(R.id.sensorIdInput);
        buscarLugaresLibresButton = view.findViewById(R.id.buscar_lugares_libres_button);

        mSensorAddress = view.findViewById(R.id.sensor_address);
        mSensorStatus = view.findViewById(R.id.sensor_status);
        mSensorCode = view.findViewById(R.id.sensor_code);
        mSensorCardView = view.findViewById(R.id.sensor_card_view);
        mSensorAlertCardView = view.findViewById(R.id.sensor_alert_card_view);
        mSensorDisclaimer = view.findViewById(R.id.tvSensorDisclaimer);
        buscarSensorButton = view.findViewById(R.id.buscarsensorButton);

        sensorSeleccionadoContainerView = view.findViewById(R.id.lo_sensorSeleccionado);
        sensorContainerView = view.findViewById(R.id.sensor_container);

        mSeleccionarLugarLabel = view.findViewById(R.id.tv_seleccionar_lugar_label);

        FloatingActionButton zonaButton = view.findViewById(R.id.zonaButton);
        FloatingActionButton agregarPatenteButton = view.findViewById(R.id.agregarPatenteButton);

        zonaButton.setScaleType(ImageView.ScaleType.CENTER);
        agregarPatenteButton.setScaleType(ImageView.ScaleType.CENTER);
        buscarSensorButton.setScaleType(ImageView.ScaleType.CENTER);

        // Order matters: the spinner adapters must exist before updateUI, which casts getAdapter()
        // and selects items, and configUISensores needs the sensor views looked up above.
        configUIPatente(view);
        configUIZonas(view);
        configUISensores();
        updateUI();


        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mSensor != null) {
                // Stored as Gson JSON under "jsonSensorSelected" so onViewStateRestored can
                // rebuild it; any serialization error is swallowed so saving state never throws.
                outState.putString("jsonSensorSelected", JsonUtils.gson().toJson(mSensor));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            // On a first creation savedInstanceState is null; the resulting exception is caught,
            // so nothing is restored.
            String jsonSensor = savedInstanceState.getString("jsonSensorSelected");
            if (jsonSensor != null) {
                mSensor = JsonUtils.gson().fromJson(jsonSensor, Sensor.class);
                // Rebuilds the sensor card and labels from the restored sensor, not only the
                // field.
                updateUISensorSelected(mSensor);
            }
        } catch (Exception ignored) {
        }
    }

    private void configUIPatente(View view) {
        patenteSpinner = view.findViewById(R.id.patenteSpinner);
        // The list comes from preference.getPatentes(); the same item layout is used for the
        // closed spinner and its dropdown.
        ArrayAdapter<Patente> patenteArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.dark_spinner_item, preference.getPatentes());
        patenteArrayAdapter.setDropDownViewResource(R.layout.dark_spinner_item);
        patenteSpinner.setAdapter(patenteArrayAdapter);
        patenteSpinner.setOnTouchListener((v, event) -> {
            // Only on finger release and only when there are no plates does it ask MainActivity to
            // show its add-plate dialog; the cast requires the host activity to be a MainActivity.
            if (event.getAction() == MotionEvent.ACTION_UP && patenteSpinner.getAdapter().isEmpty()) {
                ((MainActivity) getActivity()).mostrarDialogPatente();
            }
            // Returning false leaves the spinner's own touch handling in place, so it still opens
            // normally when it has items.
            return false;
        });
        patenteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the text form, which selectPatente later turns back into a Patente to
                // find its position.
                mPatente = ((ArrayAdapter) patenteSpinner.getAdapter()).getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
    }

    private void configUIZonas(View view) {
        try {
            zonaContainerView = view.findViewById(R.id.zona_container);
            separatorZonaContainerView = view.findViewById(R.id.separator_zona_container);

            Boolean isCiudadanos360Enabled = municipio.getCiudadanos360Enabled();

            // When Ciudadanos360 is enabled the zone row and its separator are hidden, but the
            // spinner below is still filled.
            zonaContainerView.setVisibility(isCiudadanos360Enabled ? View.GONE : View.VISIBLE);
            separatorZonaContainerView.setVisibility(isCiudadanos360Enabled ? View.GONE : View.VISIBLE);

            zonaSpinner = view.findViewById(R.id.zonaSpinner);
            ArrayAdapter<Zona> zonaArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.dark_spinner_item, preference.getZonas());
            zonaArrayAdapter.setDropDownViewResource(R.layout.dark_spinner_item);
            zonaSpinner.setAdapter(zonaArrayAdapter);
            zonaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike the plate, the zone is kept as the Zona object itself.
                    mZona = (Zona) zonaSpinner.getAdapter().getItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    return;
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configUISensores() {
        // The sensor section and the free-spaces button appear only when the municipality has
        // sensors enabled.
        sensorContainerView.setVisibility(municipio.sensorEnabled() ? View.VISIBLE : View.GONE);
        buscarLugaresLibresButton.setVisibility(municipio.sensorEnabled() ? View.VISIBLE : View.GONE);
        // Starts disabled; the watcher enables it once the field is not empty. A whitespace-only
        // entry enables it, but the trimmed code is then empty and buscarSensor does nothing.
        buscarSensorButton.setEnabled(false);
        sensorIdInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                buscarSensorButton.setEnabled(!s.toString().equals(""));
            }
        });
        buscarSensorButton.setOnClickListener(v -> {
            // getText() can return null, so an empty code is used in that case.
            String code = sensorIdInput.getText() != null ? sensorIdInput.getText().toString().trim() : "";
            buscarSensor(code);
        });
        // Tapping the selected-sensor card asks whether to clear the selection.
        mSensorCardView.setOnClickListener(v -> mostrarDialogoConfirmarEliminarSensor());
        // Reapplies a sensor kept on the retained instance to the newly created views.
        updateUISensorSelected(mSensor);
    }

    private void buscarSensor(String externalSensorId) {
        // Empty or null codes start no request.
        if (externalSensorId != null && !externalSensorId.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            // The task receives its inputs by these keys: the municipality's SEM URL, the user and
            // the code typed in.
            map.put("urlSem", municipio.getUrlSem());
            map.put("usuario" ,usuario);
            map.put("externalSensorId" , externalSensorId);
            // Ignored by startTask if another task is still running.
            startTask(Task.BUSCAR_SENSOR_POR_CODIGO, map);
            Log.d(getActivity().getClass().getCanonicalName(), "start -> " + Task.BUSCAR_SENSOR_POR_CODIGO);
        }
    }

    public String getCodigoSensorSeleccionado() {
        // Returns the sensor's external device id, or null when no sensor is selected.
        return (this.mSensor == null)  ? null : this.mSensor.getExternalDeviceId();
    }

    private void mostrarDialogoConfirmarEliminarSensor() {
        Resources resources = getResources();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(resources.getString(R.string.confirmacion));
        builder.setMessage(resources.getString(R.string.confirmar_eliminar_sensor_seleccionado));
        builder.setPositiveButton(resources.getString(R.string.aceptar),(di, i) -> {
            // Passing null hides the card and container and shows the "select a place" label
            // again.
            this.updateUISensorSelected(null);
            di.cancel();
        });
        builder.setNegativeButton(resources.getString(R.string.cancelar),(di, i) -> di.cancel());
        this.dialog = builder.create();
        // The user must choose one of the two buttons to close it.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    @Override
    public void setRunning(Boolean running) {
        mRunning = running;
    }

    public void updateEstado() {
        EstadoEstacionamiento estadoEstacionamiento  = preference.getEstadoEstacionamiento();
        // The account number is read from the stored user again rather than from the usuario
        // field.
        mNroCuenta = preference.getUsuario().getNroCuenta();
        mSaldo = estadoEstacionamiento.getSaldo();
        mPatente = estadoEstacionamiento.getPatente();
        mZona = estadoEstacionamiento.getZona();
    }

    public Patente getPatenteSeleccionada() {
        Patente patente;
        // A negative position (-1) means the spinner has nothing selected, for example when it has
        // no plates; both the result and mPatente become null.
        if (this.patenteSpinner.getSelectedItemPosition() < 0) {
            patente = null;
            mPatente = null;
        } else {
            patente = (Patente) patenteSpinner.getItemAtPosition(this.patenteSpinner.getSelectedItemPosition());
            mPatente = patente.toString();
        }
        return patente;
    }

    public Zona getZonaSeleccionada() {
        // Keeps mZona in step with what the spinner currently shows.
        mZona = (Zona) zonaSpinner.getItemAtPosition(this.zonaSpinner.getSelectedItemPosition());
        return mZona;
    }


    public void selectPatente(String patenteName) {
        if (patenteName != null && !patenteName.isEmpty()) {
            // A temporary Patente is built from the name; ArrayAdapter.getPosition finds it
            // through equals, so the match depends on Patente's equality. A name not in the list
            // gives -1 and the selection is left unchanged.
            Patente patente = new Patente(patenteName);
            int position = ((ArrayAdapter) patenteSpinner.getAdapter()).getPosition(patente);
            if (position >= 0) {
                patenteSpinner.setSelection(position);
            }
        }
    }

    public void selectZona(Zona zona) {
        if (zona != null) {
            // Same lookup as for plates, relying on Zona's equals; a zone not in the list leaves
            // the selection unchanged.
            int position = ((ArrayAdapter) zonaSpinner.getAdapter()).getPosition(zona);
            if (position >= 0) {
                zonaSpinner.setSelection(position);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void updatePatentes() {
        // Does nothing when the view has not been created yet; otherwise it replaces the items
        // with the current stored plates.
        if (patenteSpinner != null && patenteSpinner.getAdapter() != null) {
            ((ArrayAdapter) patenteSpinner.getAdapter()).clear();
            ((ArrayAdapter) patenteSpinner.getAdapter()).addAll(preference.getPatentes());
            ((ArrayAdapter) patenteSpinner.getAdapter()).notifyDataSetChanged();
        }
    }

    public void updateZonas() {
        // Same refresh as updatePatentes, for the stored zones.
        if (zonaSpinner != null && zonaSpinner.getAdapter() != null) {
            ((ArrayAdapter) zonaSpinner.getAdapter()).clear();
            ((ArrayAdapter) zonaSpinner.getAdapter()).addAll(preference.getZonas());
            ((ArrayAdapter) zonaSpinner.getAdapter()).notifyDataSetChanged();
        }
    }

    public void updateUI() {
    	try {
    		// A null account number or balance is shown as an empty string inside the formatted
    		// text.
    		mNroCuentaTextView.setText(getString(R.string.em_nro_cuenta, getmNroCuenta() == null ? "" : getmNroCuenta()));
        	mSaldoTextView.setText(getString(R.string.em_saldo, getmSaldo() != null ? getmSaldo() : ""));
        	// Example: "-150.00" contains '-', so the card gets a red stroke and the balance the
        	// negative colour; "150.00" gets saldo_color on both.
        	if (getmSaldo() != null && getmSaldo().contains("-")) {
                // Colours are skipped when the fragment is not attached to an activity.
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setStrokeColor(getActivity().getResources().getColor(R.color.colorButtonRed));
                    mSaldoTextView.setTextColor(getActivity().getResources().getColor(R.color.saldoColorNegativo));
                }
        	} else {
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setStrokeColor(getActivity().getResources().getColor(R.color.saldo_color));
                    mSaldoTextView.setTextColor(getActivity().getResources().getColor(R.color.saldo_color));
                }
            }
    	} catch (Exception ex) {
    		Log.d("updateUI", ex.getMessage());
    	}

        // Runs outside the try, so the lists are refreshed and reselected even if setting the
        // texts failed. Each selection can fire the spinner listeners, which write mPatente and
        // mZona again.
        updatePatentes();
        updateZonas();
        selectPatente(getmPatente());
        selectZona(getmZona());
	}

	public void updateUISensorSelected(Sensor sensor) {
	    this.mSensor = sensor;
        // Card and container visibility follow whether a sensor is present.
        this.mSensorCardView.setVisibility(sensor != null ? View.VISIBLE : View.GONE);
        this.sensorSeleccionadoContainerView.setVisibility(this.mSensor != null ? View.VISIBLE : View.GONE);
	    if (this.mSensor != null) {
	        setInformacionSensorSelecionado(this.mSensor);
	        String disclaimer = municipio.getSensorDisclaimerSelect();
	        // The disclaimer card is made visible only when the municipality supplies non-empty
	        // text; otherwise its visibility is left as it was.
	        if (!TextUtils.isEmpty(disclaimer)) {
                this.mSensorDisclaimer.setText(disclaimer);
                this.mSensorAlertCardView.setVisibility(View.VISIBLE);
            }
	        // The "select a place" prompt is hidden while a sensor is chosen.
	        this.mSeleccionarLugarLabel.setVisibility(View.GONE);
        } else {
            this.mSeleccionarLugarLabel.setVisibility(View.VISIBLE);
        }
    }

	private void setInformacionSensorSelecionado(Sensor sensor) {
        // With a null sensor the texts are cleared, and the status colour is taken for an empty
        // status.
        mSensorCode.setText(sensor != null ? sensor.getExternalDeviceId() : null);
        mSensorAddress.setText(sensor != null ? sensor.getFullAddress() : null);
        mSensorStatus.setText(sensor != null ? SEMUtil.translateStatus(sensor.getStatus()) : null);
        mSensorStatus.setTextColor(SEMUtil.statusColor(getActivity(), sensor != null ? sensor.getStatus() : ""));
        // Putting the device id back in the input also fires the text watcher, which enables the
        // search button.
        sensorIdInput.setText(sensor != null ? sensor.getExternalDeviceId() : null);
    }

    public String getmPatente() {
        return mPatente;
    }

    public void setmPatente(String mPatente) {
        this.mPatente = mPatente;
    }

    public String getmNroCuenta() {
        return mNroCuenta;
    }

    public void setmNroCuenta(String mNroCuenta) {
        this.mNroCuenta = mNroCuenta;
    }

    public String getmSaldo() {
        return mSaldo;
    }

    public void setmSaldo(String mSaldo) {
        this.mSaldo = mSaldo;
    }

    public Zona getmZona() {
        return mZona;
    }

    public void setmZona(Zona mZona) {
        this.mZona = mZona;
    }

    public Sensor getmSensor() {
        return mSensor;
    }

    public void setmSensor(Sensor mSensor) {
        this.mSensor = mSensor;
    }



    private void showDialog(String titulo, final String mensaje, Boolean isError) {
        // The dialog is kept in the dialog field before it is shown.
        dialog = DialogUtils.crearDialogo(titulo, mensaje, getActivity(), false, isError);
        dialog.show();
    }

    private void showLayout(int option) {
        // pruebo de poner todos invisibles para luego seleccionar el q corresponda
        mProgressView.setVisibility(View.GONE);
        // Option 0 shows the progress bar, 1 the form and 3 the connection-error view; any other
        // value leaves all three hidden.
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        int visibility = View.VISIBLE;
        switch (option) {
            case 0: //Cargando...
                mProgressView.setVisibility(visibility);
                break;
            case 1: //Content
                mFormView.setVisibility(visibility);
                break;
            case 3: //Conexion
                mErrorConexionView.setVisibility(visibility);
                break;
        }
    }

    /**
     * Se crea un nuevo Task y se ejecuta
     * @param action Indica la acción a ejecutar
     * @param args Map con los argumentos necesarios
     */
    private void startTask(Task action, HashMap<String, Object> args) {
        // Starts nothing while mRunning is true, so repeated taps during a search are dropped.
        if (!mRunning) {
            this.mRunning = true;
            // A new SEMAsyncTask is created for each request, taking this fragment and the host
            // activity.
            this.mAsyncTask = new SEMAsyncTask(this, getActivity());
            mAsyncTask.setCallbacks(new TaskCallbacks() {
                @Override
                public void realizarOperacion(Task action) {
                    // No se implementa.
                }

                @Override
                public void onPreExecute() {
                    // The progress bar replaces the form while the task runs; cancelling brings
                    // the form back.
                    showLayout(0);
                }

                @Override
                public void onPostExecute(ResponseHttp response) {
                    // Every finished task result is handled by recibirRespuesta.
                    recibirRespuesta(response);
                }

                @Override
                public void onCancelled() {
                    showLayout(1);
                }

                @Override
                public void setResponse(ResponseHttp response) {
                    //no se usa....
                }

                @Override
                public void onProgressUpdate(int progress) {
                    // No se implementa.
                }
            });
            mAsyncTask.executeTask(action, args);
        }
    }

    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        // Routes on the error code: 1017 carries the found sensor, -1, -2 and 7 show the
        // connection-error view, 11 ends the session, and anything else shows the form with an
        // error dialog.
        switch (response.getErrorCode()) {
            case 1017:
                // The cast requires a ResponseWS here; the sensor comes from its extra payload.
                Sensor sensor = ((ResponseWS)response).getExtra().getSensor();
                this.updateUISensorSelected(sensor);
                showLayout(1);
                break;
            case -1: // Error de conexion
            case -2:
            case 7:
                // The response is dropped, and only the connection-error view stays visible.
                setResponse(null);
                showLayout(3);
                break;
            case 11:
                // Closes the session with the server's message; no layout is chosen here, so the
                // progress view is left as it was.
                SEMUtil.cerrarSesion(getActivity(), response.getMessageError());
                break;
            default:
                setResponse(null);
                //Ocultar el progress dialog
                showLayout(1);
                // The server's error message is shown as an error-style information dialog on top
                // of the form.
                showDialog(getString(R.string.informacion), response.getMessageError(), true);
                break;
        }
    }

}
