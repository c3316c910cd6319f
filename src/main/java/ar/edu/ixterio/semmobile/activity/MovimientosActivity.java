/*
 * Shows the signed-in user's account movements as a list. onCreate reads the municipality and user
 * from SharedPreference and attaches two fragments: a SEMFragmentTask, found again by its tag
 * after recreation, that runs the GET_TRANSACCIONES task, and a TransaccionFragment that owns the
 * list adapter. The task reports back through the TaskCallbacks methods, and onPostExecute passes
 * the result to recibirRespuesta. recibirRespuesta picks one of four views through the layout code
 * and fills the list. The last response and the layout code are saved to the Bundle as JSON and an
 * int, and onResume replays them after recreation.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Transaccion;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovimientosActivity extends AppCompatActivity implements TaskCallbacks{

    private final static String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Selects which view showLayout makes visible: 0 progress, 1 list (content_frame), 3
     * connection error, 4 empty. Any other value hides all four. It starts at 1 and
     * onRestoreInstanceState overwrites it when there is saved state.
     */
    private int layout = 1;
    /**
     * Last response received, kept so onSaveInstanceState can persist it and onResume can replay
     * it into the list. It is cleared on connection errors, so a failure is never replayed.
     */
    private ResponseHttp response;
    private Municipio municipio;
    private Usuario usuario;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private View mDatosVaciosView;

    /**
     * Held as a plain Fragment and cast to TransaccionFragment only when rows are added.
     */
    private Fragment transaccionFragment;
    private SEMFragmentTask mTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos);
        Toolbar myToolbar = findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mDatosVaciosView = findViewById(R.id.empty_layout);


        // usuario and municipio.getUrlSem() become task arguments in getTransacciones, which
        // dereferences municipio, so the preference must hold a municipality by then.
        SharedPreference sharedPreference=new SharedPreference(this);

        municipio = sharedPreference.getMunicipio();
        usuario = sharedPreference.getUsuario();


        // Both fragments are added in one transaction. After recreation the FragmentManager
        // returns the existing ones by tag and by container id, so none are added twice.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Check to see if we have retained the worker fragment.
        this.mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If not retained (or first time running), we need to create it.
        if (mTaskFragment == null) {
            this.mTaskFragment = new SEMFragmentTask();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        this.transaccionFragment = fm.findFragmentById(R.id.content_frame);
        if (transaccionFragment == null) {
            transaccionFragment = new TransaccionFragment();
            ft.add(R.id.content_frame, transaccionFragment).commit();
        }
    }

    /**
     * Runs between onStart and onResume, only when the activity is recreated. The response is
     * rebuilt as ResponseWS because recibirRespuesta casts it to that type for code 14. If the
     * Bundle has no "layout" key, getInt returns 0, which is the progress view.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState != null) {
            String json = savedState.getString("response");
            if (json != null) {
                response = JsonUtils.gson().fromJson(json, ResponseWS.class);
            }
            layout = savedState.getInt("layout");
        }
    }

    /**
     * Shows the restored layout, then replays a saved response so the new list fragment is
     * refilled. A fetch starts only when the task fragment holds no task; an existing task is left
     * to report back through the callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();

        if (this.getResponse() != null)
            recibirRespuesta(this.getResponse());

        if (this.mTaskFragment.getmTask() == null) {
            getTransacciones();
        }
    }

    /**
     * Only a non-null response is written, so after a connection error (response cleared) nothing
     * is replayed, but layout 3 is still restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (response != null) {
            String json = JsonUtils.gson().toJson(response);
            outState.putString("response", json);
        }
        outState.putInt("layout", layout);
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * setLayout(0) only records the state. The progress view appears at the next showLayout call,
     * for example from onPreExecute.
     */
    private void getTransacciones() {
        setLayout(0);

        HashMap<String, Object> taskArgs = new HashMap<>();
        taskArgs.put("usuario", usuario);
        taskArgs.put("urlSem", municipio.getUrlSem());

        this.mTaskFragment.start(Task.GET_TRANSACCIONES, taskArgs);
        Log.d("TRANSACCIONES", "start -> " + Task.GET_TRANSACCIONES);
    }


    /**
     * Bound to a View from the layout, for example the retry button in the error view. It does
     * nothing until a task exists; otherwise it re-runs the fetch.
     */
    public void reintentar(View view) {
        if (this.mTaskFragment.getmTask() != null) {
            realizarOperacion(this.mTaskFragment.getmTask());
        }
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
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    /**
     * The task argument is ignored, so every retry sends a fresh GET_TRANSACCIONES request.
     */
    @Override
    public void realizarOperacion(Task task) {
        getTransacciones();
    }

    /**
     * The response is stored before the switch, so it is kept even for the session-closing code.
     * Any code not listed leaves the stored response and the current layout as they were.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            // errores de conexion
            case -2:
            case -1:
            case 7:
                this.setResponse(null);
                setLayout(3);
                showLayout();
                break;
            // se cierra la sesion
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            // transacciones obtenidas
            case 14:
                // The cast holds only because responses handled here are ResponseWS. The list must
                // be non-null, since isEmpty is called on it.
                List<Transaccion> transacciones = ((ResponseWS) response).getExtra().getTransacciones();
                if (!transacciones.isEmpty()) {
                    // addAllLast fills only an empty adapter, so replaying the same saved response
                    // on a later onResume does not duplicate rows.
                    setLayout(1);
                    showLayout();
                    ((TransaccionFragment) this.transaccionFragment).addAllLast(transacciones);
                } else {
                    setLayout(4);
                    showLayout();
                }
                break;
        }
    }

    /**
     * Hides every view first, so afterwards at most one is visible. An unknown code such as 2
     * leaves all four hidden.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        mDatosVaciosView.setVisibility(View.GONE);

        View v;
        switch (getLayout()) {
            case 0:
                v = mProgressView;
                break;
            case 1:
                v = mFormView;
                break;
            case 3:
                v = mErrorConexionView;
                break;
            case 4:
                v = mDatosVaciosView;
                break;
            default:
                return;
        }

        v.setVisibility(View.VISIBLE);
    }

    public static class TransaccionFragment extends ListFragment {

        /**
         * Needs the adapter that onCreate sets, so it can only be called once the fragment has
         * been created.
         */
        public void addAllLast(List<Transaccion> list) {
            ((TransaccionAdapter) getListAdapter()).addAllLast(list);
        }

        /**
         * Reads the municipality from SharedPreference itself rather than from the activity; each
         * row uses it for the currency symbol. The adapter starts empty, and addAllLast fills it
         * once.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            SharedPreference sharedPreference=new SharedPreference(getActivity());
            Municipio municipio = sharedPreference.getMunicipio();

            TransaccionFragment.TransaccionAdapter transaccionAdapter = new TransaccionFragment.TransaccionAdapter(
                    getActivity(), new ArrayList<Transaccion>(), municipio);
            this.setListAdapter(transaccionAdapter);
        }




        /**
         * The same list object is handed to ArrayAdapter and kept in transacciones, so getView
         * reading it by position matches the count ArrayAdapter reports.
         */
        private class TransaccionAdapter extends ArrayAdapter<Transaccion> {
            private List<Transaccion> transacciones;
            private Context context;
            private Municipio municipio;

            private TransaccionAdapter(Context context, List<Transaccion> transacciones, Municipio municipio) {
                super(context, R.layout.transaccion_row, transacciones);
                this.setContext(context);
                this.setTransacciones(transacciones);
                this.setMunicipio(municipio);
            }

            private List<Transaccion> getTransacciones() {
                return transacciones;
            }

            private void setTransacciones(List<Transaccion> transacciones) {
                this.transacciones = transacciones;
            }

            /**
             * Only the first batch is taken: once the list holds items, later calls are ignored.
             * For example, a batch of 3 followed by a batch of 5 still shows 3 rows.
             */
            private void addAllLast(List<Transaccion> coll) {
                if (this.getTransacciones().isEmpty()) {
                    this.getTransacciones().addAll(coll);
                    this.notifyDataSetChanged();
                }
            }

            /**
             * Overrides ArrayAdapter.getContext to return the stored context, the activity passed
             * in onCreate. getView uses it for the inflater.
             */
            public Context getContext() {
                return context;
            }

            public void setContext(Context context) {
                this.context = context;
            }

            public Municipio getMunicipio() {
                return municipio;
            }

            public void setMunicipio(Municipio municipio) {
                this.municipio = municipio;
            }

            @Override
            public View getView(int position, View buffer, ViewGroup parent)
            {
                LayoutInflater vi = (LayoutInflater)getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call and buffer is ignored, so the red color set
                // below never carries over to another item.
                View row = vi.inflate(R.layout.transaccion_row, null);

                Resources res = context.getResources();

                final Transaccion transaccion = getTransacciones().get(position);

                // Pongo el monto de la operacion
                if(transaccion.getMonto() != null){
                    ((TextView)row.findViewById(R.id.tv_monto)).setText(SEMUtil.doubleToString(transaccion.getMonto(), getMunicipio().getSimboloMoneda()));
                    // Example: monto -20 with no courtesy amount shows -20 in red. monto -20 with
                    // montoCortesia 5 skips the red here, and the next block then shows 5.
                    if(transaccion.getMonto() < 0 && transaccion.getMontoCortesia() == null){
                        ((TextView)row.findViewById(R.id.tv_monto)).setTextColor(res.getColor(R.color.colorButtonRed));
                    }
                }
                // When both amounts are present, the courtesy amount overwrites the text set from
                // monto, and only its own sign makes it red.
                if(transaccion.getMontoCortesia() != null){
                    ((TextView)row.findViewById(R.id.tv_monto)).setText(SEMUtil.doubleToString(transaccion.getMontoCortesia(), getMunicipio().getSimboloMoneda()));
                    if(transaccion.getMontoCortesia() < 0){
                        ((TextView)row.findViewById(R.id.tv_monto)).setTextColor(res.getColor(R.color.colorButtonRed));
                    }
                }
                // Calls equals on the description, so it must be non-null. An empty one leaves the
                // layout's default text in place.
                if(!transaccion.getDescripcion().equals("")){
                    ((TextView) row.findViewById(R.id.tv_nombre_operacion)).setText(transaccion.getDescripcion());
                }
                // The time shown comes from the last operation in the list. With no operations,
                // the field keeps the layout's default.
                if(transaccion.getOperaciones() != null && !transaccion.getOperaciones().isEmpty()) {
                    ((TextView)row.findViewById(R.id.tv_fecha_hora)).setText(transaccion.getOperaciones().get(transaccion.getOperaciones().size() - 1).getFechaHora());
                }

                // Starting from the default icon means unlisted movement types keep it through the
                // empty default branch.
                Drawable drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_default, null);
                // agarro el tipo de transaccion para ponerle el icono correspondiente
                try{
                    switch (transaccion.getMovementType()) {
                        case PARKING:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_estacionamiento, null);
                            break;
                        case CREDIT_TRANSFER:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_transferencia, null);
                            break;
                        case CREDIT_CHARGE:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_compra, null);
                            break;
                        case COMPENSATION:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_compensacion, null);
                            break;
                        case VOLUNTARY_PAYMENT:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_pago_voluntario, null);
                            break;
                        case REGISTRATION_BONUS:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_bonus, null);
                            break;
                        case CANCELLATION:
                            drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_cancelacion, null);
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    // A null movement type makes the enum switch throw NullPointerException, which
                    // lands here and keeps the default icon.
                    drawableCompat = ResourcesCompat.getDrawable(res, R.drawable.ic_movimientos_default, null);
                }
                ((ImageView)row.findViewById(R.id.iv_tipo_operacion)).setImageDrawable(drawableCompat);


                // The tapped transaction is serialized with the shared Gson instance and passed as
                // a string extra under "transaccion" to DetalleMovimientoActivity.
                row.setOnClickListener(v -> {
                    Intent intentActivity = new Intent(getActivity(), DetalleMovimientoActivity.class);
                    intentActivity.putExtra("transaccion", JsonUtils.gson().toJson(transaccion));
                    startActivity(intentActivity);
                });

                return row;
            }
        }
    }
}
