/*
 * Shows the user's mobile notifications as a list with alternating row colours. onCreate reads the
 * municipality and user from SharedPreference and attaches a SEMFragmentTask, found again by tag
 * after recreation, and a NotificacionFragment that owns the adapter. getNotificaciones starts the
 * NOTIFICACIONES_MOBILE task, and the TaskCallbacks methods route its result to recibirRespuesta.
 * recibirRespuesta picks the visible view through the layout code and fills the list once. The
 * response and layout code survive recreation through the Bundle and are replayed in onResume.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.NotificacionMobile;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificacionesActivity extends AppCompatActivity  implements TaskCallbacks {

    private final static String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * View selector read by showLayout: 0 progress, 1 list, 3 connection error, 4 empty. Other
     * values hide everything.
     */
    private int layout = 1;
    /**
     * Persisted as JSON in onSaveInstanceState and replayed in onResume. It is set to null on
     * connection errors so the failure is not replayed.
     */
    private ResponseHttp response;
    private Municipio municipio;
    private Usuario usuario;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private View mDatosVaciosView;

    private Fragment notificacionFragment;
    private SEMFragmentTask mTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        Toolbar myToolbar = findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mDatosVaciosView = findViewById(R.id.empty_layout);


        // getNotificaciones dereferences municipio for the server URL, so a municipality must be
        // stored before a fetch starts.
        SharedPreference sharedPreference=new SharedPreference(this);

        municipio = sharedPreference.getMunicipio();
        usuario = sharedPreference.getUsuario();


        // After recreation the FragmentManager returns the existing fragments, so the transaction
        // adds only what is missing.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Check to see if we have retained the worker fragment.
        this.mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If not retained (or first time running), we need to create it.
        if (mTaskFragment == null) {
            this.mTaskFragment = new SEMFragmentTask();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        this.notificacionFragment = fm.findFragmentById(R.id.content_frame);
        if (notificacionFragment == null) {
            notificacionFragment = new NotificacionFragment();
            ft.add(R.id.content_frame, notificacionFragment).commit();
        }

    }

    /**
     * Called only on recreation, before onResume. The JSON is parsed as ResponseWS because code
     * 197 casts to that type, and a missing "layout" key reads as 0, the progress view.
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
     * Order matters: the restored view is shown first, a saved response then refills the new
     * fragment, and a request starts only if no task exists yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();

        if (this.getResponse() != null)
            recibirRespuesta(this.getResponse());

        if (this.mTaskFragment.getmTask() == null) {
            getNotificaciones();
        }
    }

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
     * Records the progress state without showing it. The view changes when showLayout runs next,
     * for example in onPreExecute.
     */
    private void getNotificaciones() {
        setLayout(0);

        HashMap<String, Object> taskArgs = new HashMap<>();
        taskArgs.put("usuario", usuario);
        taskArgs.put("urlSem", municipio.getUrlSem());

        this.mTaskFragment.start(Task.NOTIFICACIONES_MOBILE, taskArgs);
        Log.d(NotificacionesActivity.class.getCanonicalName(), "start -> " + Task.NOTIFICACIONES_MOBILE);
    }

    /**
     * Receives the clicked View from the layout. It ignores clicks until a task has been created,
     * then repeats the request.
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
     * Ignores which task is passed and always requests notifications again.
     */
    @Override
    public void realizarOperacion(Task task) {
        getNotificaciones();
    }

    /**
     * Stores the response before branching, so the session-closing code 11 keeps it. Codes not
     * handled change neither the stored response nor the view.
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
            // notificaciones obtenidas
            case 197:
                // Requires a ResponseWS with a non-null notification list, since isEmpty is called
                // directly on it.
                List<NotificacionMobile> notificaciones = ((ResponseWS) response).getExtra().getNotificationList();
                if (!notificaciones.isEmpty()) {
                    // Because addAllLast ignores calls once the adapter holds items, replaying the
                    // saved response on a later onResume adds nothing twice.
                    setLayout(1);
                    showLayout();
                    ((NotificacionFragment) notificacionFragment).addAllLast(notificaciones);
                } else {
                    setLayout(4);
                    showLayout();
                }
                break;
        }
    }

    /**
     * All four views are hidden before one is shown, so at most one is visible at a time.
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


    public static class NotificacionFragment extends ListFragment {

        public void addAllLast(List<NotificacionMobile> list) {
            ((NotificacionAdapter) getListAdapter()).addAllLast(list);
        }

        /**
         * The adapter starts with an empty list that addAllLast fills exactly once.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            NotificacionAdapter notificacionAdapter = new NotificacionAdapter(
                    getActivity(), new ArrayList<>());
            this.setListAdapter(notificacionAdapter);
        }

        /**
         * The list passed to ArrayAdapter is also kept in notificaciones, so adding to it changes
         * what getItem and the row count see.
         */
        private class NotificacionAdapter extends ArrayAdapter<NotificacionMobile> {
            private List<NotificacionMobile> notificaciones;
            private Context context;

            private NotificacionAdapter(Context context, List<NotificacionMobile> notificaciones) {
                super(context, R.layout.msj_notificacion_row, notificaciones);
                this.setContext(context);
                this.setNotificaciones(notificaciones);
            }

            public List<NotificacionMobile> getNotificaciones() {
                return notificaciones;
            }

            public void setNotificaciones(List<NotificacionMobile> notificaciones) {
                this.notificaciones = notificaciones;
            }

            /**
             * Takes only the first batch: with 4 notifications already shown, a later batch of 6
             * is ignored.
             */
            private void addAllLast(List<NotificacionMobile> coll) {
                if (this.getNotificaciones().isEmpty()) {
                    this.getNotificaciones().addAll(coll);
                    this.notifyDataSetChanged();
                }
            }

            public Context getContext() {
                return context;
            }

            public void setContext(Context context) {
                this.context = context;
            }

            /**
             * Recycles rows: a new row is inflated only when buffer is null, and its ViewHolder is
             * stored as the row's tag so a reused row gets it back with getTag.
             */
            @Override
            public View getView(int position, View buffer, ViewGroup parent)
            {
                NotificacionMobile notificacion = getItem(position);
                final ViewHolder holder;
                View row;
                if(null == buffer)
                {
                    LayoutInflater vi = (LayoutInflater)getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = vi.inflate(R.layout.msj_notificacion_row, null);

                    holder = new ViewHolder(row);
                    row.setTag(holder);
                }
                else {
                    row = buffer;
                    holder = (ViewHolder) row.getTag();
                }

                holder.getDetail().setText(notificacion.getMessage());
                // The timestamp is formatted as day/month/year with a 24-hour time, for example
                // 05/03/2021 14:30.
                holder.getDate().setText(SEMUtil.dateToString(notificacion.getTimestamp(),"dd/MM/yyyy HH:mm"));
                // Both branches set a colour because rows are reused. Example: position 3 gets
                // colorButtonOption and position 4 white, even when position 4 reuses the row from
                // position 3.
                if (position % 2 == 1) {
                    holder.getLinearLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonOption));
                } else {
                    holder.getLinearLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }

                return row;
            }

            /**
             * Caches the two text fields of one row, looking each up the first time it is asked
             * for.
             */
            private class ViewHolder {
                private TextView detail = null;
                private TextView date = null;
                private View mRow;
                private ViewHolder(View row) {
                    this.mRow = row;
                }

                /**
                 * Not cached: the LinearLayout is looked up again on every call.
                 */
                private LinearLayout getLinearLayout() {
                    return mRow.findViewById(R.id.evento);
                }

                private TextView getDetail() {
                    if (detail == null) {
                        detail = mRow.findViewById(R.id.detalle_value);
                    }
                    return detail;
                }

                public TextView getDate() {
                    if (date == null) {
                        date = mRow.findViewById(R.id.fecha);
                    }
                    return date;
                }
            }
        }

    }
}
