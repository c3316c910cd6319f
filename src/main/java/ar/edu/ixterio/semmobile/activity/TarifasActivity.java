/*
 * Shows a municipio's tariff schedules by zone. A retained headless task fragment runs the zone
 * and tariff requests, and its callbacks pass each reply to recibirRespuesta. That method picks a
 * layout number from the reply's error code and either fills the zone spinner or adds tariffs to
 * the list fragment. showLayout then makes the matching view visible. Choosing a zone clears the
 * list and requests that zone's tariffs. The last reply and layout number are saved to the
 * instance state as JSON and replayed in onResume.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Escalon;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Tarifa;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;
import ar.edu.ixterio.semmobile.views.DetalleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TarifasActivity extends AppCompatActivity implements TaskCallbacks {
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Mantiene el estado de los distintos layouts del Activity.
     */
    private int layout = 1;
    /**
     * The zone last chosen in the spinner; retrying a tariff request reuses its id, so it must be
     * set before any such retry.
     */
    private Zona mZona;
    private ResponseHttp response;
    /**
     * Found again by tag after recreation, so a running request and its task survive configuration
     * changes.
     */
    private SEMFragmentTask mTaskFragment;
    private View mFormView,
            mProgressView,
            mErrorConexionView,
            mDatosVaciosView, mContainerZona;
    private Spinner zonaSpinner;
    private Fragment tarifasFragment;
    Municipio municipio;
    SharedPreference preference;

    private void configUIZonas(View v) {
        this.zonaSpinner = v.findViewById(R.id.zonaSpinner);
        // The spinner lists the zones held in SharedPreference, not those in the zone reply.
        // Spinner reports its initial selection too, so the first zone's tariffs are fetched as
        // soon as this adapter is set.
        ArrayAdapter<Zona> dataAdapter = new ArrayAdapter<>(this.getApplicationContext(), android.R.layout.simple_spinner_item, this.preference.getZonas());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zonaSpinner.setAdapter(dataAdapter);
        zonaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {

                ArrayAdapter<Zona> adapter = (ArrayAdapter<Zona>)adapterView.getAdapter();

                mZona = adapter.getItem(index);

                ((TarifasFragment)tarifasFragment).clear();

                getTarifas(mZona.getId().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Consulta al WS las Tarifas para la Zona indicada.
     */
    private void getTarifas(final String idZona) {
        // Only records the progress state; the view changes when onPreExecute calls showLayout.
        this.setLayout(0);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("idZona", idZona);
        parameters.put("urlSem", this.municipio.getUrlSem());
        mTaskFragment.start(Task.GET_TARIFAS, parameters);

        Log.d("TARIFAS", "start -> " + Task.GET_TARIFAS);
    }

    /**
     * Consulta al WS las Zonas disponibles.
     */
    private void getZonas() {
        this.setLayout(0);
        Map<String,Object> parameters = new HashMap<String, Object>();
        parameters.put("urlSem", this.municipio.getUrlSem());
        parameters.put("allZones", true);
        mTaskFragment.start(Task.GET_ZONAS, parameters);

        Log.d("TARIFAS", "start -> " + Task.GET_ZONAS);
    }

    /**
     * Verifica el tipo de respuesta recibida y ejecuta una acción en función de ésta.
     */
    private void recibirRespuesta(ResponseHttp response) {
        this.setResponse(response);
        ResponseWS rWs;

        // Code 401 carries tariffs and code 40 carries zones; each shows content when non-empty
        // and the empty view otherwise. Codes -2, -1 and 7 show the connection error view. Code 11
        // hands off to cerrarSesion, and any other code returns, leaving the views unchanged.
        switch (response.getErrorCode()) {
            case 401:
                rWs = (ResponseWS) response;

                List<Tarifa> tarifas = rWs.getExtra().getTarifas();
                if (!tarifas.isEmpty()) {
                    this.setLayout(1);
                    ((TarifasFragment)this.tarifasFragment).addAllLast(tarifas);
                } else {
                    this.setLayout(4);
                }

                break;
            case -2:
            case -1:
            case 7:
                // Clearing the saved reply stops onResume from replaying this error, while layout
                // 3 is still kept across recreation.
                this.setResponse(null);
                this.setLayout(3);
                break;
            case 40:
                rWs = (ResponseWS) response;

                if (!rWs.getExtra().getZones().isEmpty()) {
                    this.setLayout(1);
                    // Filling the spinner also starts the first tariff request through its
                    // selection listener.
                    configUIZonas(this.mContainerZona);
                } else {
                    this.setLayout(4);
                }

                break;
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
            default:
                return;
        }

        showLayout();
    }

    /**
     * Muestra el layout correspondiente.
     */
    private void showLayout() {
        // All four views are hidden first so that at most one is visible afterwards.
        this.mProgressView.setVisibility(View.GONE);
        this.mFormView.setVisibility(View.GONE);
        this.mErrorConexionView.setVisibility(View.GONE);
        this.mDatosVaciosView.setVisibility(View.GONE);

        switch (getLayout()) {
            case 0:
                this.mProgressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.mFormView.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.mErrorConexionView.setVisibility(View.VISIBLE);
                break;
            case 4:
                this.mDatosVaciosView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public int getLayout() {
        return layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tarifas);

        // Configuración de la Toolbar.
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.mFormView = findViewById(R.id.content_frame);
        this.mProgressView = findViewById(R.id.progress_bar);
        this.mErrorConexionView = findViewById(R.id.error_conexion_layout);
        this.mDatosVaciosView = findViewById(R.id.empty_layout);
        this.mContainerZona = findViewById(R.id.container_zona);

        preference = new SharedPreference(this);
        municipio = preference.getMunicipio();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Added only when absent, so a retained instance from before recreation keeps its running
        // task.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        // After recreation the FragmentManager restores the list fragment into content_frame, so a
        // new one is created only on first launch.
        tarifasFragment = fm.findFragmentById(R.id.content_frame);
        if (tarifasFragment == null) {
            tarifasFragment = new TarifasFragment();
            ft.add(R.id.content_frame, tarifasFragment);

            ft.commit();
        }
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");

            if (response != null) {
                // Always parsed as ResponseWS, whatever subtype was saved; that is the type
                // recibirRespuesta casts to.
                this.setResponse(JsonUtils.gson().fromJson(response , ResponseWS.class));
            }

            this.setLayout(savedInstanceState.getInt("layout"));
        }
    }

    /**
     * En el onResume se consultan las Zonas, y se muestra el layout correspondiente.
     */
    @Override
    protected void onResume() {
        // The saved layout is shown, then any saved reply is replayed, and a zone request starts
        // only when the task fragment reports no task.
        super.onResume();
        showLayout();

        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }

        if (mTaskFragment.getmTask() == null) {
            this.getZonas();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            // Serialised with Gson because a Bundle cannot hold the reply object directly.
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }

        outState.putInt("layout", layout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        // A failed GET_ZONAS fetches the zones again; otherwise the tariffs of the zone last
        // picked in the spinner are refetched.
        if (task == Task.GET_ZONAS)
            getZonas();
        else
            getTarifas(mZona.getId().toString());
    }

    /**
     * Reintenta la operación pendiente, si la hay.
     */
    public void reintentar(View view) {
        // Does nothing unless the task fragment still holds a task to repeat.
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * La clase TarifasFragment es un ListFragment que mostrará los días con las franjas horarias
     * con las tarifas correspondientes.
     *
     */
    public static class TarifasFragment extends ListFragment {

        private SharedPreference preference;

        /**
         * The adapter is set in onCreate, so this and clear must only be called after that has
         * run.
         */
        public void addAllLast(List<Tarifa> tarifas) {
            ((TarifaAdapter)this.getListAdapter()).addAllLast(tarifas);
        }

        public void clear() {
            ((TarifaAdapter)this.getListAdapter()).clear();
            ((TarifaAdapter)this.getListAdapter()).notifyDataSetChanged();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            preference = new SharedPreference(this.getActivity());
            Municipio municipio = preference.getMunicipio();

            this.setListAdapter(new TarifaAdapter(this.getActivity(), new ArrayList<Tarifa>(), municipio));
        }

        /**
         * The same list object is given to super and kept as tarifas, so clearing the adapter
         * empties tarifas and allows the next addAllLast to fill it.
         */
        private class TarifaAdapter extends ArrayAdapter<Tarifa> {
            private List<Tarifa> tarifas;
            private Municipio municipio;
            private Context context;

            private TarifaAdapter(Context context, List<Tarifa> tarifas, Municipio municipio) {
                super(context, R.layout.transaccion_row, tarifas);
                this.setContext(context);
                this.setTarifas(tarifas);
                this.setMunicipio(municipio);
            }

            /**
             * Adds only into an empty list, so a second reply for the same zone is ignored unless
             * clear runs between them.
             */
            private void addAllLast(List<Tarifa> tarifas) {
                if (this.tarifas.isEmpty()) {
                    this.tarifas.addAll(tarifas);
                    this.notifyDataSetChanged();
                }
            }

            @Override
            public Context getContext() {
                return context;
            }

            public Municipio getMunicipio() {
                return municipio;
            }

            public List<Tarifa> getTarifas() {
                return tarifas;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call. It holds one line with the day name and
                // "(start - end)", then one line per step such as "30 Minutos. - $10".
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout line = (LinearLayout) inflater.inflate(R.layout.tarifa_row, null);

                Resources resources = this.context.getResources();
                line.addView(new DetalleView(this.getContext(), this.getTarifas().get(position).getNombreDia(), String.format("(%s - %s)", this.getTarifas().get(position).getInicioDia(), this.getTarifas().get(position).getFinDia())));

                for (Escalon e : this.getTarifas().get(position).getEscalones())
                    line.addView(new DetalleView(this.getContext(), resources.getString(R.string.tarifas_escalon), e.getMinutos() + " Minutos. - $" + e.getPrecio()));

                // Rows alternate colours: position 0 is white, 1 uses colorButtonOption, 2 is
                // white again.
                if (position % 2 == 1)
                    line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorButtonOption));
                else
                    line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

                return line;
            }

            public void setContext(Context context) {
                this.context = context;
            }

            public void setMunicipio(Municipio municipio) {
                this.municipio = municipio;
            }

            public void setTarifas(List<Tarifa> tarifas) {
                this.tarifas = tarifas;
            }
        }
    }
}
