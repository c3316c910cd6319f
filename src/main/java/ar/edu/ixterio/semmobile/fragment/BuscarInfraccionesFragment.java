/*
 * Shows a list of Infraccion rows and lets the user start paying one from its row. The host
 * activity must implement TaskCallbacks, and start runs at most one SEMAsyncTask at a time,
 * guarded by mRunning. addAllLast and clearList change the rows shown. The Municipio read from
 * SharedPreference in onCreate decides, inside the adapter's getView, whether each row shows a pay
 * button and which payment activity that button opens. Every payment path builds an Intent
 * carrying the infraction's acta, amount and fineId, starts the payment activity and then finishes
 * the host activity.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.mediosdepago.MediosDePagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionBancardActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionDecidirActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionEpagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionMacroClickActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionMercadoPagoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionPIMActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionPagoUnoActivity;
import ar.edu.ixterio.semmobile.activity.pagovoluntario.PagoInfraccionTodoPagoActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Infraccion;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuscarInfraccionesFragment extends ListFragment implements FragmentTask {

    /**
     * Callback interface through which the fragment will report the
     * task's progress and results back to the Activity.
     */
    private TaskCallbacks mCallbacks;

    /**
     * Handle of the background task; start sets it and cancel clears it, so a later start always
     * builds a new one.
     */
    private SEMAsyncTask mCasquiAsyncTask;

    /**
     * Indicates whether this AsyncTask is executing
     */
    private boolean mRunning;

    /**
     * The type of this task
     */
    private Task mTask;

    /**
     * Settings read by getView on every row. onCreate loads them from SharedPreference and
     * setMunicipio can replace them, so getView relies on this being non-null.
     */
    private Municipio municipio;

    /**
     * Appends to the rows already shown rather than replacing them; call clearList first to show a
     * fresh result. Works only after onCreate has installed the InfraccionesAdapter, because the
     * cast needs that adapter.
     */
    public void addAllLast(List<Infraccion> objects) {
        ((InfraccionesAdapter) getListAdapter()).addAllLast(objects);
    }

    /**
     * Does nothing when no task is running. Otherwise it asks the task to cancel with
     * interruption, drops the reference and clears mRunning, so start will accept a new task
     * afterwards.
     */
    public void cancel() {
        if (mRunning) {
            mCasquiAsyncTask.cancel(true);
            mCasquiAsyncTask = null;
            mRunning = false;
        }
    }

    /**
     * Empties the adapter's backing list and redraws, leaving the list empty.
     */
    public void clearList() {
        ((InfraccionesAdapter) getListAdapter()).clearList();
    }

    /**
     * @return municipio
     */
    public Municipio getMunicipio() {
        return municipio;
    }

    /**
     * @return mTask
     */
    public Task getmTask() {
        return mTask;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * A host that does not implement TaskCallbacks fails here at attach time, rather than later
     * when start hands mCallbacks to the task.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        if (!(context instanceof TaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mCallbacks = (TaskCallbacks) context;
    }

    /**
     * Assigns mCallbacks only below Android M, leaving the Context overload to do it on newer
     * levels.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Verify that the host activity implements the callback interface
            if (!(activity instanceof TaskCallbacks)) {
                throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
            }
            mCallbacks = (TaskCallbacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle inState) {

        super.onCreate(inState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // Read once per fragment instance; because the instance is retained, a rotation does not
        // read it again.
        municipio = new SharedPreference(getActivity()).getMunicipio();

        // The adapter wraps a new empty list, which addAllLast and clearList then change in place.
        InfraccionesAdapter adapter = new InfraccionesAdapter(getActivity(), new ArrayList<Infraccion>());
        setListAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens the payment activity chosen by tipo, which comes either from the Municipio settings or
     * from the user's saved preference; two of the identifiers open the same activity. The
     * displayed monto is formatted by SEMUtil.stringMonto. The host activity is finished after
     * launch, so going back does not return to this list.
     */
    private void pagarInfraccion(String tipo, String acta, String monto, Long montoConDescuento, Long fineId) {
        Intent intent = null;
        switch (tipo) {
            case "ecopago":
                intent = new Intent().setClass(getActivity(), PagoInfraccionEcopagoActivity.class);
                break;
            case "macroclick":
                intent = new Intent().setClass(getActivity(), PagoInfraccionMacroClickActivity.class);
                break;
            case "epagos":
                intent = new Intent().setClass(getActivity(), PagoInfraccionEpagoActivity.class);
                break;
            case "todopago":
                intent = new Intent().setClass(getActivity(), PagoInfraccionTodoPagoActivity.class);
                break;
            case "mercadopago":
                intent = new Intent().setClass(getActivity(), PagoInfraccionMercadoPagoActivity.class);
                break;
            case "pagouno":
                intent = new Intent().setClass(getActivity(), PagoInfraccionPagoUnoActivity.class);
                break;
            case "bancard":
                intent = new Intent().setClass(getActivity(), PagoInfraccionBancardActivity.class);
                break;
            case "pim":
                intent = new Intent().setClass(getActivity(), PagoInfraccionPIMActivity.class);
                break;
            case "ecash":
                intent = new Intent().setClass(getActivity(), PagoInfraccionEcopagoActivity.class);
                break;
            case "decidir":
                intent = new Intent().setClass(getActivity(), PagoInfraccionDecidirActivity.class);
                break;
        }


        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        //Si no tengo la información del descuento se manda el valor orginal
        intent.putExtra("montoPagar", montoConDescuento == null ? SEMUtil.montoSinDecimales(SEMUtil.stringToDouble(monto)): montoConDescuento);
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Sends no montoPagar extra, only the acta, the formatted amount and the fineId.
     */
    private void pagarInfraccionDecidir(String acta, String monto, Long fineId) {
        Intent intent = new Intent().setClass(getActivity(), PagoInfraccionDecidirActivity.class);

        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Unlike pagarInfraccion, this prefixes the shown amount with "$ " and passes
     * montoConDescuento as given, with no fallback to the full amount when it is null.
     */
    private void pagarInfraccionEPagos(String acta, String monto, Long montoConDescuento, Long fineId) {
        Intent intent = new Intent().setClass(getActivity(), PagoInfraccionEpagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", "$ " + SEMUtil.stringMonto(monto));
        intent.putExtra("montoPagar", montoConDescuento);
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Same extras and "$ " prefix as pagarInfraccionEPagos, but for its own activity.
     * asignarMetodoPago also routes a second identifier here.
     */
    private void pagarInfraccionEcoPago(String acta, String monto, Long montoConDescuento, Long fineId) {
        Intent intent = new Intent().setClass(getActivity(), PagoInfraccionEcopagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", "$ " + SEMUtil.stringMonto(monto));
        intent.putExtra("montoPagar", montoConDescuento);
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Like pagarInfraccionDecidir, this sends only the acta, the formatted amount and the fineId.
     */
    private void pagarInfraccionMP(String acta, String monto, Long fineId) {
        Intent intent = new Intent().setClass(getActivity(), PagoInfraccionMercadoPagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Carries the same three extras as pagarInfraccionMP, for its own activity.
     */
    private void pagarInfraccionPIM(String acta, String monto, Long fineId) {
        Intent intent = new Intent().setClass(getActivity(), PagoInfraccionPIMActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Carries the same three extras as pagarInfraccionMP, for its own activity.
     */
    private void pagarInfraccionTodoPago(String acta, String monto, Long fineId) {
        Intent intent = new Intent().setClass(getActivity(), PagoInfraccionTodoPagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Dispatches on one method identifier and takes the amounts from the first expiration, so the
     * list must have at least one entry or get(0) throws. An identifier not listed here matches no
     * case and nothing is launched.
     */
    private void asignarMetodoPago(String metodoPago, Infraccion infraccion) {
        switch (metodoPago) {
            case "ecopago":
            case "ecash":
                pagarInfraccionEcoPago(infraccion.getActa(),
                        infraccion.getExpirations().get(0).getComputedValue(),
                        infraccion.getExpirations().get(0).getComputedValueToCharge(), infraccion.getFineId());
                break;
            case "epagos":
                pagarInfraccionEPagos(infraccion.getActa(),
                        infraccion.getExpirations().get(0).getComputedValue(),
                        infraccion.getExpirations().get(0).getComputedValueToCharge(), infraccion.getFineId());
                break;
            case "todopago":
                pagarInfraccionTodoPago(infraccion.getActa(),
                        infraccion.getExpirations().get(0).getComputedValue(), infraccion.getFineId());
                break;
            case "mercadopago":
                pagarInfraccionMP(infraccion.getActa(),
                        infraccion.getExpirations().get(0).getComputedValue(), infraccion.getFineId());
                break;
            case "pim":
                pagarInfraccionPIM(infraccion.getActa(),
                        infraccion.getExpirations().get(0).getComputedValue(), infraccion.getFineId());
                break;
            case "decidir":
                pagarInfraccionDecidir(infraccion.getActa(),
                        infraccion.getExpirations().get(0).getComputedValue(), infraccion.getFineId());
                break;
        }

    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    /**
     * FragmentTask hook that lets code holding this fragment reset the running flag. A null
     * Boolean throws when it is unboxed.
     */
    @Override
    public void setRunning(Boolean running) {
        mRunning = running;
    }

    /**
     * @param mTask the mTask to set
     */
    public void setmTask(Task mTask) {
        this.mTask = mTask;
    }

    /**
     * Ignored while a task is running, so at most one SEMAsyncTask exists per fragment. mCallbacks
     * must already have been set by onAttach, since the task receives it along with this fragment.
     */
    public void start(Task mTask, HashMap<String, Object> params) {
        // Create and execute the background task.
        if (!mRunning) {
            this.mTask = mTask;
            mCasquiAsyncTask = new SEMAsyncTask(mCallbacks, this);
            mCasquiAsyncTask.executeTask(mTask, params);
            mRunning = true;
        }
    }

    /**
     * Keeps its own reference to the list it hands to ArrayAdapter, so addAllLast and clearList
     * change the same list that getItem and getCount read.
     */
    private class InfraccionesAdapter extends ArrayAdapter<Infraccion> {

        private Context context;
        private List<Infraccion> infracciones;

        private InfraccionesAdapter(Context context, List<Infraccion> infracciones) {
            super(context, R.layout.fragment_buscar_infracciones, infracciones);
            setContext(context);
            setInfracciones(infracciones);
        }

        private void addAllLast(List<Infraccion> infracciones) {
            this.infracciones.addAll(infracciones);
            notifyDataSetChanged();
        }

        private void clearList() {
            this.infracciones.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the context given to the constructor. getView casts it to Activity, so the
         * adapter must be built with an Activity.
         */
        @Override
        public Context getContext() {
            return this.context;
        }

        public List<Infraccion> getInfracciones() {
            return infracciones;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Infraccion infraccion = getItem(position);
            // Only new rows are inflated and given a ViewHolder; recycled rows reuse the holder
            // and the views it has cached.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.fragment_buscar_infracciones, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.getPatente().setText(infraccion.getLicensePlateNumber());
            // Appends the hour suffix, so a checkDate value X shows as "X hs".
            holder.getFecha().setText(String.format("%s %s", infraccion.getCheckDate(), "hs"));
            holder.getDomicilio().setText(infraccion.getAddress());
            holder.getActa().setText(infraccion.getActa());
            // Only the first expiration is displayed. An empty expirations list leaves the due
            // date and amount blank instead of throwing.
            holder.getFechaVencimiento().
                    setText(infraccion.getExpirations().size() > 0 ? infraccion.getExpirations().
                            get(0).getExpirationDate() : "");
            // The currency symbol is joined with no space: symbol "$" and value "150.50" give
            // "$150.50".
            holder.getMonto().setText(infraccion.getExpirations().size() > 0 ?
                    getMunicipio().getSimboloMoneda() + infraccion.getExpirations().get(0).
                            getComputedValue() : "");

            MaterialButton botonPagar = holder.getBoton();

            // The button appears only when voluntary payment is enabled, consulta mode is off and
            // the infraction reports getPagar() true.
            if ((getMunicipio().getPagoVoluntarioHabilitado()) && (!getMunicipio().getPagoVoluntarioConsulta())) {
                if (infraccion.getPagar()) {
                    botonPagar.setVisibility(View.VISIBLE);
                    botonPagar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // la app esta habilitada para utilizar mas de una pasarela de pago
                                if (getMunicipio().getMetodoPago().split(",").length > 1) {
                                    String tipoPago = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("tipo_pago", "todos");

                                    // sin medio preferido: se elige en la pantalla de medios de pago
                                    if (tipoPago.equals("todos")) {
                                        // Sends the raw computed amount, not the SEMUtil-formatted
                                        // amount that pagarInfraccion sends, together with
                                        // cargaCredito false and iniciarPago true.
                                        Intent intent = new Intent(getActivity(), MediosDePagoActivity.class);
                                        intent.putExtra("cargaCredito", Boolean.FALSE);
                                        intent.putExtra("iniciarPago", Boolean.TRUE);
                                        intent.putExtra("acta", infraccion.getActa());
                                        intent.putExtra("monto", infraccion.getExpirations().get(0).getComputedValue());
                                        intent.putExtra("fineId", infraccion.getFineId());
                                        startActivity(intent);
                                        // Called right after startActivity so the fade applies to
                                        // this switch of screens.
                                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        getActivity().finish();
                                    } else { // se paga con el medio guardado en preferencias
                                        pagarInfraccion(tipoPago, infraccion.getActa(),
                                                infraccion.getExpirations().get(0).getComputedValue(),
                                                infraccion.getExpirations().get(0).getComputedValueToCharge(),
                                                infraccion.getFineId());
                                    }
                                } else { // una pasarela de pago habilitada
                                    pagarInfraccion(getMunicipio().getMetodoPago(), infraccion.getActa(),
                                            infraccion.getExpirations().get(0).getComputedValue(),
                                            infraccion.getExpirations().get(0).getComputedValueToCharge(),
                                            infraccion.getFineId());
                                }


                            } catch (Exception e) {
                                // Any failure in the handler, such as an empty expirations list
                                // making get(0) throw, ends in the infraccion_invalida toast
                                // instead of a crash.
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.infraccion_invalida), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    botonPagar.setVisibility(View.GONE);
                }
            } else {
                // When voluntary payment is disabled, the visibility is not set here and stays as
                // the row view already had it.
                if ((getMunicipio().getPagoVoluntarioHabilitado()) && (getMunicipio().getPagoVoluntarioConsulta())) {
                    botonPagar.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setInfracciones(List<Infraccion> infracciones) {
            this.infracciones = infracciones;
        }

        /**
         * Looks up each child view on first access and caches it, so findViewById runs at most
         * once per view for each row.
         */
        private class ViewHolder {
            private TextView patente = null;
            private TextView fecha = null;
            private TextView acta = null;
            private TextView domicilio = null;
            private TextView fechaVencimiento = null;
            private TextView monto = null;
            private MaterialButton pagar = null;

            private View mRow;

            private ViewHolder(View row) {
                mRow = row;
            }


            public TextView getActa() {
                if (acta == null) {
                    acta = mRow.findViewById(R.id.valueActa);
                }
                return acta;
            }

            public MaterialButton getBoton() {
                if (pagar == null) {
                    pagar = mRow.findViewById(R.id.buttonPagar);
                }
                return pagar;
            }

            public TextView getDomicilio() {
                if (domicilio == null) {
                    domicilio = mRow.findViewById(R.id.valueDomicilio);
                }
                return domicilio;
            }

            public TextView getFecha() {
                if (fecha == null) {
                    fecha = mRow.findViewById(R.id.valueFechaInfraccion);
                }
                return fecha;
            }

            public TextView getFechaVencimiento() {
                if (fechaVencimiento == null) {
                    fechaVencimiento = mRow.findViewById(R.id.valueFechaVencimiento);
                }
                return fechaVencimiento;
            }


            public TextView getMonto() {
                if (monto == null) {
                    monto = mRow.findViewById(R.id.valueMonto);
                }
                return monto;
            }

            public TextView getPatente() {
                if (patente == null) {
                    patente = mRow.findViewById(R.id.valuePatente);
                }
                return patente;
            }

        }
    }
}
