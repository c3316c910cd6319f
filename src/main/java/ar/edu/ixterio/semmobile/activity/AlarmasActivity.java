/*
 * Lists the user's scheduled parking entries for the municipality stored in preferences, and lets
 * the user open, add or delete them, switching between a progress view, the list and a
 * connection-error view. Network work runs through a retained SEMFragmentTask:
 * getEstacionamientosProgramados and confirmDeleteAlarma set layout 0 and start a task, and
 * results come back through the TaskCallbacks methods into recibirRespuesta, which picks the view
 * and fills AlarmaAdapter. The last response and the layout code live in fields and are saved in
 * the Bundle across recreation. onResume replays any stored response and then always starts a
 * fresh load.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmasActivity extends AppCompatActivity implements TaskCallbacks {


    private Usuario usuario;

    private Municipio municipio;

    private AlarmaAdapter adaptador;

    /**
     * Code of the view that showLayout makes visible: 0 is the progress bar, 1 the list content
     * and 3 the connection-error view; any other value leaves all three hidden. The constructor
     * starts it at 1.
     */
    private int layout;

    /**
     * Last response passed to recibirRespuesta; it is kept so it can be saved as JSON and replayed
     * in onResume, and set to null in the branches that must not be replayed.
     */
    private ResponseHttp response;

    private FloatingActionButton agregarAlarmaButton;

    private ListView list;

    private SharedPreference preference;

    private View mFormView;

    private View mProgressView;

    private View mErrorConexionView;

    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    /**
     * Headless fragment stored under TAG_TASK_FRAGMENT that runs the GET and DELETE tasks and
     * exposes the last one through getmTask for reintentar.
     */
    private SEMFragmentTask mTaskFragment;

    public AlarmasActivity() {
        this.layout = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmas);

        Toolbar toolbar = findViewById(R.id.appbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is being retained
        // over a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        //Obtiene el usuario de la sesion
        preference = new SharedPreference(this);
        // The user and municipality read here go into every request's params; municipio must be
        // non-null, or the getUrlSem calls throw a NullPointerException.
        Usuario usuario = preference.getUsuario();
        setUsuario(usuario);

        //Obtiene el municipio de la preferencia que contiene los datos del municipio elegido
        setMunicipio(preference.getMunicipio());

        list = findViewById(R.id.alarmas_list);
        list.setEmptyView(this.findViewById(R.id.empty_alarma_layout));

        // The adapter starts empty and gets rows only when a 310 response reaches
        // recibirRespuesta; the empty view set above is shown while it has no items.
        adaptador = new AlarmaAdapter(this, new ArrayList<>());
        list.setAdapter(adaptador);

        agregarAlarmaButton = findViewById(R.id.agregarAlarmaButton);
        agregarAlarmaButton.setScaleType(ImageView.ScaleType.CENTER);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String textResponse = savedInstanceState.getString("response");
            if(textResponse != null){
                // Responses are always restored as ResponseWS, which is the type the 310 branch of
                // recibirRespuesta casts to.
                setResponse(JsonUtils.gson().fromJson(textResponse, ResponseWS.class));
            }
            // getInt returns 0, the progress code, when the key is absent.
            setLayout(savedInstanceState.getInt("layout"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current response and layout
        if (getResponse() != null) {
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putInt("layout", layout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(getResponse() != null) {
            // A stored response is handled again before reloading, so after rotation a saved 310
            // response refills the list at once; the load started next then sets layout 0 again.
            recibirRespuesta(getResponse());
        }
        // Runs on every resume, so the list is requested again after returning from
        // AlarmaConfigActivity or AlarmaDetalleActivity.
        getEstacionamientosProgramados();
    }

    /**
     * Opens the configuration screen with a fade; a new entry shows up through the reload in
     * onResume.
     */
    public void addAlarma(View v){
        Intent intent = new Intent(this, AlarmaConfigActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Repeats whatever task the fragment holds, and does nothing if it holds none.
     */
    public void reintentar(View view){
        if(mTaskFragment.getmTask() != null){
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    @Override
    public void realizarOperacion(Task task) {
        // Only the two parking tasks are handled, and neither resends a delete; any other Task
        // value is ignored.
        switch (task){
            // After a failed delete the list is reloaded, so the row can be deleted again.
            case GET_PROGRAMMING_PARKING:
            case DELETE_PROGRAMMING_PARKING:
                getEstacionamientosProgramados();
                break;
        }
    }

    public void getEstacionamientosProgramados(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", getUsuario());
        params.put("urlSem", municipio.getUrlSem());
        // Only records the progress code; the progress view appears when showLayout runs, as it
        // does in onPreExecute.
        setLayout(0);
        mTaskFragment.start(Task.GET_PROGRAMMING_PARKING, params);
    }

    /**
     * Array adapter whose alarmas field is the same list object handed to super, so addInit and
     * addAllLast change what the ArrayAdapter shows before notifyDataSetChanged redraws; replacing
     * the list through setAlarmas after construction would leave the ArrayAdapter reading the old
     * one.
     */
    private class AlarmaAdapter extends ArrayAdapter<Alarma>{

        private Context context;



        private List<Alarma> alarmas;

        private AlarmaAdapter(Context context, List<Alarma> alarmas) {
            super(context, R.layout.alarma_row, alarmas);
            this.setContext(context);
            this.setAlarmas(alarmas);
        }

        /**
         * Returns the context stored by setContext rather than the one ArrayAdapter keeps; getView
         * uses it for the inflater and the row colours.
         */
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // El view que vamos a devolver
            View fila = convertView;
            // Esto nos sirve para recordar varios datos de cada fila, y ahorrarnos llamadas cada vez que tenemos que renderizar cada View
            ViewHolder holder;
            // Informacion a mostrar en este view
            final Alarma data = getItem(position);

            // si la fila no existe aun, se crea y se llena con los datos correctos.
            if (fila == null) {
                // Aqui cargamos el layout de nuestro xml segun la referencia que definimos
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Aun no existe la celda (fila) por eso la creamos a partir del layout
                fila = inflater.inflate(R.layout.alarma_row, null);

                // al crearla, tambien creamos la instancia que recuerda los views que la componen
                holder = new ViewHolder(fila);

                // y almacenamos esto para no volverlo a hacer mas tarde
                fila.setTag(holder);

            } else {
                // en cambio, si la fila ya existia, recuperamos los datos sobre sus views internos, evitandonos la necesidad de volver a encontrarlos
                holder = (ViewHolder) fila.getTag();
            }

            // actualizamos los textos y el color de fondo de la fila
            TextView horas = holder.getHoras();
            TextView estado = holder.getEstado();
            TextView dias = holder.getDias();
            TextView matricula = holder.getMatricula();

            horas.setText(data.toString());
            estado.setText((data.getHabilitado()) ? "Activada" : "Desactivada");
            dias.setText(data.dias());
            matricula.setText(data.getMatricula());

            // Unlike the other holder getters, this one looks the view up on every call.
            LinearLayout alarma = holder.getLinearLayout();

            // Backgrounds alternate by position: odd rows get colorButtonOption and even rows
            // white, so positions 0, 1 and 2 give white, coloured, white.
            int color = (position % 2 == 1) ? ContextCompat.getColor(this.context, R.color.colorButtonOption) : ContextCompat.getColor(this.context, R.color.white);
            alarma.setBackgroundColor(color);

            // Listeners are set on every bind because a recycled row may now show a different
            // Alarma; the captured data is the item at this position, sent to the detail screen as
            // JSON under "alarma".
            fila.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { //Se muestra la pantalla de detalle
                    Intent intent = new Intent(AlarmasActivity.this, AlarmaDetalleActivity.class);
                    intent.putExtra("alarma", JsonUtils.gson().toJson(data));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // The delete button only opens the confirmation dialog; the request itself is sent
            // from confirmDeleteAlarma.
            holder.getButtonDeleteAlarma().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAlarma(data);
                }
            });

            return fila;
        }

        /**
         * Fills the list only while it is empty; if it already holds items, the call adds nothing.
         */
        private void addAllLast(List<Alarma> to){
            if(this.alarmas.isEmpty()){
                this.alarmas.addAll(to);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Clears and refills the rows, so repeated loads replace the entries instead of
         * duplicating them.
         */
        private void addInit(List<Alarma> to){
            this.alarmas.clear();
            this.alarmas.addAll(to);
            this.notifyDataSetChanged();
        }

        public List<Alarma> getAlarmas() {
            return alarmas;
        }

        public void setAlarmas(List<Alarma> alarmas) {
            this.alarmas = alarmas;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * Caches the row's sub-views so each findViewById runs once per row; every getter except
         * getLinearLayout looks its view up on first use and then returns the stored one.
         */
        private class ViewHolder {
            private View mRow;
            private TextView horas = null;
            private TextView estado = null;
            private TextView dias = null;
            private TextView matricula = null;
            private AppCompatImageButton buttonDeleteAlarma = null;

            private ViewHolder(View row){
                this.mRow = row;
            }

            private TextView getHoras(){
                if(this.horas == null){
                    this.horas = this.mRow.findViewById(R.id.horas);
                }
                return this.horas;
            }

            public TextView getEstado(){
                if(this.estado == null){
                    this.estado = this.mRow.findViewById(R.id.estado);
                }
                return this.estado;
            }

            public TextView getDias(){
                if(this.dias == null){
                    this.dias = this.mRow.findViewById(R.id.dias);
                }
                return this.dias;
            }

            public TextView getMatricula(){
                if(this.matricula == null){
                    this.matricula = this.mRow.findViewById(R.id.matricula);
                }
                return this.matricula;
            }

            private LinearLayout getLinearLayout(){
                return this.mRow.findViewById(R.id.alarma);
            }

            public AppCompatImageButton getButtonDeleteAlarma(){
                if(this.buttonDeleteAlarma == null){
                    this.buttonDeleteAlarma = this.mRow.findViewById(R.id.button_delete_alarma);
                }
                return this.buttonDeleteAlarma;
            }
        }
    }

    /**
     * Asks for confirmation, showing the entry's matricula and text; setCancelable(false) stops
     * back presses and outside touches from closing it, so one of the two buttons must be pressed.
     */
    private void deleteAlarma(final Alarma alarma) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder
                .setTitle(getString(R.string.action_delete_estacionamiento_programado))
                .setMessage(getString(R.string.dialog_delete_estacionamiento_programado, alarma.getMatricula(), alarma.toString()));

        // Add the buttons
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The dialog is closed first, then the delete request starts and switches the
                // layout code to progress.
                confirmDeleteAlarma(alarma);
            }
        });

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends getGrupoId under "id"; the result arrives in recibirRespuesta like a load result.
     */
    private void confirmDeleteAlarma(final Alarma alarma) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", getUsuario());
        params.put("urlSem", municipio.getUrlSem());
        params.put("id", alarma.getGrupoId());
        setLayout(0);
        mTaskFragment.start(Task.DELETE_PROGRAMMING_PARKING, params);
    }

    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        // Each error code chooses both the view and whether the response stays stored for replay
        // in onResume.
        switch(response.getErrorCode()){
            case 310:
                setLayout(1);
                showLayout();

                // The cast requires a ResponseWS carrying an extra payload; addInit replaces the
                // current rows with the returned entries.
                adaptador.addInit(((ResponseWS)response).getExtra().getEstacionamientoProgramado());

            break;
            case 308:
                setLayout(1);
                showLayout();
                // Code 308 shows the server message and then starts a new load.
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                // Cleared so that onResume does not show the message and reload again.
                setResponse(null);
                getEstacionamientosProgramados();
            break;
            // Codes -2, -1 and 7 show the connection-error view, from which reintentar repeats the
            // task; the response is cleared so onResume does not replay it.
            case -2:
            case -1:
            case 7:
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 11:
                // Code 11 passes the message to SEMUtil.cerrarSesion and leaves the layout as it
                // is.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            default:
                // Other codes leave the response stored, so the next onResume shows its toast
                // again before reloading.
                setLayout(1);
                showLayout();
                Toast.makeText(this, response.getMessageError(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPreExecute() {
        // Shows the code set before the task started, normally 0 from the load or delete request.
        showLayout();
    }

    @Override
    public void onCancelled() {
        // The layout code is not changed here, so if it is still 0 the progress view stays
        // visible.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    private void showLayout(){
        // All three views are hidden first, so at most one is visible afterwards, and none for an
        // unknown code.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (getLayout()){
            case 0:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public Usuario getUsuario(){
        return usuario;
    }

    public void setUsuario(Usuario usuario){
        this.usuario = usuario;
    }

    public Municipio getMunicipio(){
        return this.municipio;
    }

    public void setMunicipio(Municipio municipio){
        this.municipio = municipio;
    }

    public ResponseHttp getResponse(){
        return this.response;
    }

    @Override
    public void setResponse(ResponseHttp response){
        this.response = response;
    }

    public int getLayout(){
        return this.layout;
    }

    public void setLayout(int layout){
        this.layout = layout;
    }
}
