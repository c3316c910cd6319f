/*
 * Shows the user's running parking session: account, balance, plate, zone, sensor, start time,
 * control number, infraction count and a running clock. onCreate copies the session from
 * SharedPreference into plain fields through updateEstado, and onCreateView binds the views and
 * calls updateUI, which renders those fields. The setters only change fields, so outside code must
 * call updateUI afterwards to show new values. The preference object is created in onCreate and
 * both methods read it, so it must exist before either runs.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.card.MaterialCardView;

public class FinalizarEstacionamientoFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the inicioNuevo flag.
     */
    private static final String ARG_PARAM = "inicioNuevo";

    /**
     * Display values filled by updateEstado; updateUI reads them back through the getters, so a
     * setter call followed by updateUI overrides what was loaded.
     */
    private String mNroCuenta;
    private String mSaldo;
    private String mPatente;
    private String mZona;
    private String mExternalDeviceId;
    private String mHoraInicio;
    private String mNroCtrl;
    private String mInfracciones;
    /**
     * Copied from the active session in updateEstado; updateUI auto-unboxes it, so a null here
     * throws inside updateUI's try block.
     */
    private Boolean mInicioNuevo;
    /**
     * Seconds already elapsed in the session, used to back-date the chronometer so it does not
     * restart from zero.
     */
    private Long progresoEnSegundos;

    private TextView mNroCuentaTextView;
    private TextView mSaldoTextView;
    private TextView mPatenteTextView;
    private TextView mZonaTextView;
    private TextView mSensorTextView;
    private TextView mHoraInicioTextView;
    private TextView mNroCtrlTextView;
    private TextView mInfraccionesTextView;
    private TextView mTituloAvisoInfracciones;
    private TextView mMensajeAvisoInfracciones;
    private Button mInicioMultipleButton;
    private MaterialCardView cardView;

    private LinearLayoutCompat mLayoutSensor;
    private ConstraintLayout layoutAvisoInfracciones;
    private Chronometer chronometer;

    private SharedPreference preference;

    public Long getProgresoEnSegundos() {
        return progresoEnSegundos;
    }

    public String getmExternalDeviceId() {
        return mExternalDeviceId;
    }

    public String getmHoraInicio() {
        return mHoraInicio;
    }

    public String getmInfracciones() {
        return mInfracciones;
    }

    public String getmNroCtrl() {
        return mNroCtrl;
    }

    public String getmNroCuenta() {
        return mNroCuenta;
    }

    public String getmPatente() {
        return mPatente;
    }

    public String getmSaldo() {
        return mSaldo;
    }

    public String getmZona() {
        return mZona;
    }

    public static FinalizarEstacionamientoFragment newInstance(Boolean inicioNuevo) {
        FinalizarEstacionamientoFragment fragment = new FinalizarEstacionamientoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM, inicioNuevo);
        fragment.setArguments(args);
        return fragment;
    }

    public FinalizarEstacionamientoFragment() {
        // Required empty public constructor
    }

    /**
     * Setters only store the value; nothing on screen changes until updateUI runs again.
     */
    public void setProgresoEnSegundos(Long progresoEnSegundos) {
        this.progresoEnSegundos = progresoEnSegundos;
    }

    public void setmExternalDeviceId(String mExternalDeviceId) {
        this.mExternalDeviceId = mExternalDeviceId;
    }

    public void setmHoraInicio(String mHoraInicio) {
        this.mHoraInicio = mHoraInicio;
    }

    public void setmInfracciones(String mInfracciones) {
        this.mInfracciones = mInfracciones;
    }

    public void setmNroCtrl(String mNroCtrl) {
        this.mNroCtrl = mNroCtrl;
    }

    public void setmNroCuenta(String mNroCuenta) {
        this.mNroCuenta = mNroCuenta;
    }

    public void setmPatente(String mPatente) {
        this.mPatente = mPatente;
    }

    public void setmSaldo(String mSaldo) {
        this.mSaldo = mSaldo;
    }

    public void setmZona(String mZona) {
        this.mZona = mZona;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the loaded fields survive rotation
        // while onCreateView rebuilds the views and calls updateUI again.
        setRetainInstance(true);

        // Created before updateEstado because that call and every later updateUI read session and
        // municipality data from it.
        preference = new SharedPreference(getActivity());
        updateEstado();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_finalizar_estacionamiento, container, false);

        cardView = view.findViewById(R.id.cardSaldo);

        mNroCuentaTextView = view.findViewById(R.id.nroCuentaTextView);
        mSaldoTextView = view.findViewById(R.id.saldoTextView);
        mPatenteTextView = view.findViewById(R.id.patenteTextView);
        mZonaTextView = view.findViewById(R.id.zonaTextView);
        mSensorTextView = view.findViewById(R.id.sensorTextView);
        mHoraInicioTextView = view.findViewById(R.id.horaInicioTextView);
        mNroCtrlTextView = view.findViewById(R.id.nroCtrlTextView);
        mInfraccionesTextView = view.findViewById(R.id.infraccionesTextView);
        mTituloAvisoInfracciones = view.findViewById(R.id.titulo_aviso_infracciones);
        mMensajeAvisoInfracciones = view.findViewById(R.id.mensaje_aviso_infracciones);
        mInicioMultipleButton = view.findViewById(R.id.inicio_multiple_button);
        chronometer = view.findViewById(R.id.tiempo);
        // Chronometer text is MM:SS below one hour, so "00:" is prefixed to show hours, e.g.
        // "12:34" becomes "00:12:34".
        chronometer.setFormat("00:%s");
        chronometer.setOnChronometerTickListener(chronometer -> {
            // Past one hour the text becomes H:MM:SS, so only a "0" is prefixed: 65 minutes shows
            // "1:05:00", displayed as "01:05:00". This check runs on every tick, so the format
            // switches on its own.
            if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > DateUtils.HOUR_IN_MILLIS) {
                chronometer.setFormat("0%s");
            } else {
                chronometer.setFormat("00:%s");
            }
        });

        mLayoutSensor = view.findViewById(R.id.lo_em_sensor);
        layoutAvisoInfracciones = view.findViewById(R.id.layout_infracciones_pv);

        // The views must all be bound before this call, because updateUI writes into each of them.
        updateUI();

        return view;
    }

    /**
     * Shows the sensor row only when the municipality enables sensors, and shows the device id, or
     * "S/D" when it is null.
     */
    private void configSensorUI(Municipio municipio){

        mLayoutSensor.setVisibility(
                municipio.sensorEnabled() ? View.VISIBLE : View.GONE);

        String deviceId = "";
        if(getmExternalDeviceId() != null){
            deviceId = getmExternalDeviceId();
        } else {
            deviceId = "S/D";
        }
        mSensorTextView.setText(deviceId);

    }

    /**
     * Any exception in this block is logged and skips the steps after it, including
     * chronometer.start(). Examples are a null municipality, a null mInicioNuevo, or an infraction
     * count that does not parse.
     */
    @SuppressLint("StringFormatMatches")
    public void updateUI() {
        try {
            Municipio municipio = preference.getMunicipio();
            // The multiple-start button appears only when the municipality allows more than one
            // parking at a time and the session was flagged as new.
            if (municipio.getEstacionamientoMax() > 1 && mInicioNuevo) {
                mInicioMultipleButton.setVisibility(View.VISIBLE);
            } else {
                mInicioMultipleButton.setVisibility(View.GONE);
            }

            mNroCuentaTextView.setText(getString(R.string.em_nro_cuenta, getmNroCuenta()));
            mSaldoTextView.setText(getString(R.string.em_saldo, getmSaldo() == null ? "" : getmSaldo()));
            // A balance string containing "-" is treated as negative and painted red on both the
            // card stroke and the text. The getActivity() checks avoid reading resources while the
            // fragment is detached.
            if (getmSaldo() != null && getmSaldo().contains("-")) {
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setStrokeColor(getActivity().getResources().getColor(R.color.colorButtonRed));
                    mSaldoTextView.setTextColor(getActivity().getResources().getColor(R.color.colorButtonRed));
                }
            } else {
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setStrokeColor(getActivity().getResources().getColor(R.color.saldo_color));
                    mSaldoTextView.setTextColor(getActivity().getResources().getColor(R.color.saldo_color));
                }
            }


            mPatenteTextView.setText(SEMUtil.fromHtml(getString(R.string.em_patente_inicio, getmPatente())));
            mZonaTextView.setText(SEMUtil.fromHtml(getString(R.string.em_zona_inicio, getmZona())));

            configSensorUI(municipio);

            mHoraInicioTextView.setText(getmHoraInicio());
            mNroCtrlTextView.setText(getmNroCtrl());
            mInfraccionesTextView.setText(getmInfracciones());

            // The count is parsed from the string that updateEstado defaults to "0", so a session
            // with no count hides the notice. For a count above zero, the title shows the count
            // and the body shows the municipality's voluntary-payment message, or an empty string.
            if (Integer.valueOf(getmInfracciones()) > 0) {
                layoutAvisoInfracciones.setVisibility(View.VISIBLE);
                mTituloAvisoInfracciones.setText(getString(R.string.titulo_aviso_infracciones, getmInfracciones()));
                String mensaje = municipio.getMensajePagoVoluntarioMultas() != null ? municipio.getMensajePagoVoluntarioMultas() : "";
                mMensajeAvisoInfracciones.setText(mensaje);
            } else {
                layoutAvisoInfracciones.setVisibility(View.GONE);
            }


            // Sets the base to now minus the elapsed time, so 90 seconds of progress shows
            // "00:01:30" right away. When the value is null, the chronometer keeps its current
            // base.
            if (getProgresoEnSegundos() != null) {
                // A este tiempo le resto el progreso
                chronometer.setBase(SystemClock.elapsedRealtime() - (getProgresoEnSegundos() * 1000));
            }
            chronometer.start();
        } catch (Exception e) {
            Log.e("FE Frag - Error", e.getMessage());
        }
    }

    /**
     * Reloads every display field from SharedPreference without touching the views. Missing values
     * fall back to defaults: zone to "", control number to "0000" and infractions to "0". The
     * start time, plate and device id are copied as they come.
     */
    public void updateEstado() {
        EstacionamientoActivo estacionamientoActivo = preference.getEstacionamientoActivo();

        mNroCuenta = preference.getUsuario().getNroCuenta();
        mSaldo = preference.getEstadoEstacionamiento().getSaldo();
        mPatente = estacionamientoActivo.getMatricula();
        mZona = estacionamientoActivo.getZona() != null ? estacionamientoActivo.getZona().getName() : "";
        mExternalDeviceId = estacionamientoActivo.getExternalDeviceId();
        mHoraInicio = estacionamientoActivo.getHora();
        mNroCtrl = estacionamientoActivo.getNroCtrl() != null ? estacionamientoActivo.getNroCtrl().toString() : "0000";
        mInfracciones = estacionamientoActivo.getCantidadInfracciones() != null ? estacionamientoActivo.getCantidadInfracciones().toString() : "0";
        mInicioNuevo = estacionamientoActivo.getInicioNuevo();
        // Read again on each call, so calling updateEstado and then updateUI resynchronises the
        // clock with the stored progress.
        progresoEnSegundos = estacionamientoActivo.getProgresoEnSegundos();
    }
}
