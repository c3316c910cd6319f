/*
 * Shows on a map how full each parking block is and keeps that map refreshed. A SEMFragmentTask
 * runs two requests in a chain: the occupancy ranges (result code 133) are stored and then trigger
 * the blocks request (code 93), whose answer becomes one colored polyline per block on the
 * MapPolylineFragment. Each blocks request also arms a one-minute timer that requests them again.
 * The last response, the ranges and the tracking flag survive recreation as JSON in the saved
 * state and are replayed in onResume. Separately, a GoogleApiClient and a fused location client
 * enable the my-location layer and, once tracking is on, move the camera to each fix.
 */
package ar.edu.ixterio.semmobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapPolylineFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Balde;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.PorcentajeBalde;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResolvableApiException;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the callback target of the task fragment, the map fragment and both location APIs, so
 * all their results arrive on this one instance.
 */
public class OcupacionCuadrasActivity extends AppCompatActivity implements TaskCallbacks, LocationListener,
        ConnectionCallbacks, OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Request codes that route the permission result to onRequestPermissionsResult and the
     * settings-dialog result to onActivityResult.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    private static final int PETICION_CONFIG_UBICACION = 201;

    /**
     * Tag under which the task fragment is added and looked up, so a recreated activity reuses the
     * existing fragment instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "ocupacion_cuadras_fragment";

    private SharedPreference preference;
    private Usuario usuario;
    private Municipio municipio;

    /**
     * Only one of these ends up visible at a time, chosen by showLayout from layout.
     */
    private View mFormView, mProgressView, mErrorConexionView;


    private MapPolylineFragment fragment;
    private GoogleMap mMap;

    private GoogleApiClient apiClient;
    private LocationRequest locRequest;

    /**
     * Set to true once location settings pass; it is saved with the instance state so onResume
     * restarts tracking after recreation, and the shown code never sets it back to false.
     */
    private Boolean mRequestingLocationUpdates = false;

    private SEMFragmentTask mFormFragment;

    /**
     * Last response handled by recibirRespuesta, kept so onResume and onMapReady can replay it;
     * error codes clear it.
     */
    private ResponseHttp response;

    /**
     * Occupancy ranges from the code 133 response; getColorBalde reads them to color each block.
     */
    private List<PorcentajeBalde> porcentajes;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;


    /**
     * Created with the activity on the main thread, so it posts the periodic blocks refresh to the
     * main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * View selector read by showLayout: 0 shows the progress bar, 1 the map, 3 the
     * connection-error view; any other value leaves all three hidden.
     */
    private int layout = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_ocupacion_cuadras);

        // Keeps the screen from turning off while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /** Cargamos los datos desde las preferencias **/

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();


        /** Cargamos el fragmento de la tarea **/

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation the fragment manager restores the task fragment under its tag, so it is
        // reused along with the task it holds; only a first start adds a new one.
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            ft.add(mFormFragment, TAG_TASK_FRAGMENT);
        }


        // The field is null on every new instance, so a fresh map fragment is always created and
        // replaces whatever the container held; getMapAsync later calls onMapReady on this
        // activity.
        if (fragment == null) {
            fragment = (MapPolylineFragment) MapPolylineFragment.instantiate(getApplicationContext(), MapPolylineFragment.class.getName());
            fragment.getMapAsync(this);
        }

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();

        /** Cargamos las vistas**/

        mFormView = findViewById(R.id.fragment_container);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // A batch may hold several fixes; the camera moves for each, so the last one decides the
        // final position.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    updateUI(location);
                }
            }
        };

        // Creamos una instancia de GoogleApiClient.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if(getResponse() != null){
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }

        if(getPorcentajes() != null){
            savedInstanceState.putString("porcentajes", JsonUtils.gson().toJson(getPorcentajes()));
        }

        savedInstanceState.putBoolean("mRequestingLocationUpdates", mRequestingLocationUpdates);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Android runs this after onStart and before onResume, so the restored values are already
        // in place when onResume replays them.
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null){
            String jsonResponse = savedInstanceState.getString("response");
            if(jsonResponse != null){
                // Read back as ResponseWS, the concrete type that recibirRespuesta casts to for
                // codes 93 and 133.
                setResponse(JsonUtils.gson().fromJson(jsonResponse, ResponseWS.class) );
            }

            String jsonPorcentajes = savedInstanceState.getString("porcentajes");
            if(jsonPorcentajes != null){
                // The TypeToken carries the element type, so Gson builds PorcentajeBalde objects
                // instead of generic maps.
                Type ListType = new TypeToken<List<PorcentajeBalde>>() {}.getType();
                porcentajes = JsonUtils.gson().fromJson(jsonPorcentajes, ListType);
            }

            mRequestingLocationUpdates = savedInstanceState.getBoolean("mRequestingLocationUpdates");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replays the last response: 93 redraws the blocks, while 133 asks for the blocks again,
        // so a recreated activity rebuilds its map without refetching the ranges.
        if(getResponse() != null){
            recibirRespuesta(getResponse());
        }

        // The ranges request starts only when the task fragment holds no task, as on a first
        // start.
        if(mFormFragment.getmTask() == null)
            getPorcentajesBaldes();

        // Restarts tracking only if it was on before the pause or the recreation; this runs the
        // settings check again.
        if(mRequestingLocationUpdates){
            enableLocationUpdates();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending refresh and the location updates stop here; onResume restarts the updates.
        stopUpdateOcupacion();
        disableLocationUpdates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PETICION_CONFIG_UBICACION:
                // Reached after the settings dialog shown by enableLocationUpdates, which already
                // built locRequest for startLocationUpdates to use; a cancelled dialog leaves
                // tracking off.
                if (resultCode == RESULT_OK) {
                    mRequestingLocationUpdates = true;
                    startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;

        // A blocks response that arrived before the map was ready is drawn again now that mMap is
        // set. A ranges response (133) has already asked for the blocks.
        if(getResponse() != null && getResponse().getErrorCode() == 93){
            recibirRespuesta(getResponse());
        }

        // A client that connected before the map could not set up the my-location layer.
        if (apiClient.isConnected() && checkPermission())
            onConnected(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateUI(location);
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (checkPermission()){
            // Without the map, onMapReady sets up the layer.
            if (mMap == null) return;
            mMap.setMyLocationEnabled(true);
            // Returning false also lets the map run its default centering on the user; the tap
            // additionally starts continuous tracking.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (apiClient != null) {
                        enableLocationUpdates();
                    }
                    return false;
                }
            });
        }else {
            // The answer comes back through onRequestPermissionsResult with
            // PETICION_PERMISO_LOCALIZACION.
            askPermission();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Verificamos los permisos para acceder a la ubicación.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hacemos la petición para acceder a la ubicación.
     */
    private void askPermission(){
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                PETICION_PERMISO_LOCALIZACION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case PETICION_PERMISO_LOCALIZACION:
                // Sets up the same layer and listener as onConnected; if the map is not ready yet,
                // onMapReady does it once the client is connected. A denial leaves the map without
                // the layer.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                if (apiClient != null) {
                                    enableLocationUpdates();
                                }
                                return false;
                            }
                        });
                    }

                }
        }
    }


    /**
     * Habilitamos o iniciamos la actualización de la ubicación del usuario.
     */
    private void enableLocationUpdates() {

        // A new request is built on every call; startLocationUpdates reads this field, including
        // when onActivityResult calls it later.
        locRequest = new LocationRequest();
        // Asks for a fix about every 2 s but accepts fixes as often as every 1 s.
        locRequest.setInterval(2000);
        locRequest.setFastestInterval(1000);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locRequest).build();

        // Checks whether the device settings allow this request; the listeners are bound to this
        // activity, so they are dropped once it stops.
        com.google.android.gms.tasks.Task<LocationSettingsResponse> locationSettingsResponseTask = LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                mRequestingLocationUpdates = true;
                // Todas las condiciones para recibir localizaciones se cumplen.
                startLocationUpdates();
            }
        });
        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure shows a dialog; any other failure, or a dialog that
                // cannot be launched, leaves tracking off without any message.
                if (e instanceof ResolvableApiException) {
                    //  Las opciones de ubicación no están satisfechas, pero esto se puede
                    //  solucionar mostrando al usuario un cuadro de diálogo.
                    try {
                        // Muestra el diálogo llamando a startResolutionForResult(),
                        // y se comprueba el resultado en onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(
                                OcupacionCuadrasActivity.this,
                                PETICION_CONFIG_UBICACION);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Error ignorado
                    }
                }
            }
        });
    }


    /**
     * Iniciamos la actualización de la ubicación del usuario.
     */
    private void startLocationUpdates(){
        // A null Looper delivers results on the calling thread's looper, here the main thread, so
        // updateUI may touch the map.
        mFusedLocationClient.requestLocationUpdates(locRequest, mLocationCallback, null);
    }

    /**
     * Desabilitamos la actualización de la ubicación del usuario.
     */
    private void disableLocationUpdates() {
        // Removes whatever startLocationUpdates registered with this callback; onPause calls it
        // even when tracking was never started.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);

    }

     /**
     * Actualizamos la posición del usuario.
     */
    private void updateUI(Location location) {

        // Zoom 15 frames the fix at street level.
        CameraPosition cameraPosition =
                new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(15).build();

        // A fix may come before the map is ready.
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }




    /**
     * Handles every task result and every replayed response; the code picks both the view and the
     * next request, and any code not listed here only stores the response.
     */
    private void recibirRespuesta(ResponseHttp r) {

        setResponse(r);
        Log.d(OcupacionCuadrasActivity.class.getCanonicalName(), "ERROR CODE -> "  + r.getErrorCode());

        switch (r.getErrorCode()) {
            case 93:
                setLayout(1);
                showLayout();
                // Only a code 93 response carries block data in its extra, so this cast belongs to
                // this case alone.
                List<Balde> baldes = ((ResponseWS) r).getExtra().getBaldes();
                ArrayList<PolylineOptions> lineas = new ArrayList<>();

                for(Balde balde : baldes){
                    // A block missing any of the four coordinates gets no line; every other block
                    // becomes a two-point segment from its start to its end.
                    if(balde.getInitialStatus().getStartLatitude() != null &&
                            balde.getInitialStatus().getStartLongitude() != null &&
                            balde.getInitialStatus().getEndLatitude() != null &&
                            balde.getInitialStatus().getEndLongitude() != null) {

                        lineas.add(new PolylineOptions()
                                .add(new LatLng(balde.getInitialStatus().getStartLatitude(), balde.getInitialStatus().getStartLongitude()),
                                        new LatLng(balde.getInitialStatus().getEndLatitude(), balde.getInitialStatus().getEndLongitude()))
                                .width(5f)
                                .color( getColorBalde(balde.getInitialStatus().getPlaces(), balde.getCurrentStatus().getEmptyPlaces()) )
                        );

                    }
                }

                // The fragment receives a list built from scratch for this response and draws it
                // on mMap.
                fragment.setmLines(lineas);

                fragment.armarMapa(mMap);

                break;
            case 133:
                // The ranges are stored before the blocks request, so getColorBalde can use them
                // when code 93 arrives.
                setPorcentajes(((ResponseWS) r).getExtra().getPorcentajesBalde());
                getBaldes();
                break;
            case -2:
            case -1:
            case 7:
                // Clearing the response keeps onResume and onMapReady from replaying a failure.
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 11:
                SEMUtil.cerrarSesion(this, r.getMessageError());
                break;
        }

    }



    @Override
    public void onPreExecute() {
        // Shows whatever view layout selects; getBaldes and getPorcentajesBaldes set it to 0
        // before starting, so a starting request shows the progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp r) {
        recibirRespuesta(r);
    }

    @Override
    public void realizarOperacion(Task task) {
        // Maps a task back to the method that starts it; a null task or any other task does
        // nothing.
        if (task != null) {
            switch (task) {
                case GET_PORCENTAJES_BALDE:
                    getPorcentajesBaldes();
                    break;
                case GET_BALDES:
                    getBaldes();
                    break;
            }
        }
    }

    /**
     * Repeats the task the fragment holds and does nothing when it holds none; the View parameter
     * matches the signature of click handlers declared in layouts.
     */
    public void reintentar(View view) {
        if(mFormFragment.getmTask() != null){
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    private void getBaldes(){
        // Selects the progress view without showing it yet; it appears once the task reports
        // onPreExecute.
        setLayout(0);

        HashMap<String, Object> param = new HashMap<>();
        // Both requests send the same two parameters: the stored user and the server URL of the
        // stored municipality.
        param.put("usuario", usuario);
        param.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.GET_BALDES, param);

        Log.d(OcupacionCuadrasActivity.class.getCanonicalName(), "start -> " + Task.GET_BALDES);

        // Each blocks request arms the next one a minute later, so the map keeps polling while the
        // activity is resumed; onPause removes the pending refresh.
        startUpdateOcupacion();
    }

    private void getPorcentajesBaldes(){
        setLayout(0);

        HashMap<String, Object> param = new HashMap<>();
        param.put("usuario", usuario);
        param.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.GET_PORCENTAJES_BALDE, param);

        Log.d(OcupacionCuadrasActivity.class.getCanonicalName(), "start -> " + Task.GET_PORCENTAJES_BALDE);
    }

    /**
     * Muestra el layout correspondiente dependiendo del tipo de vista que se deba mostrar
     */
    private void showLayout(){

        // All three views are hidden first so that only the selected one ends visible.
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

    private void startUpdateOcupacion() {
        // Posts the same Runnable object each time, so removeCallbacks in stopUpdateOcupacion can
        // cancel it.
        mHandler.postDelayed(mUpdateTimeTask, DateUtils.MINUTE_IN_MILLIS);
    }

    private void stopUpdateOcupacion() {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // postAtTime takes an uptime, and 100 ms after boot has already passed, so getBaldes
            // runs on the next pass of the main looper.
            mHandler.postAtTime(new Runnable() {
                public void run() {
                    getBaldes();
                }
            }, 100);
        }
    };

    private int getColorBalde(Integer places, Integer emptyPlaces){

        Double porcentajeOcupacion;
        // Occupancy is the share of taken places in percent: with 10 places and 3 empty, (10 - 3)
        // / 10 * 100 = 70.0. A block with 0 places counts as 100 % full.
        if(places != 0)
            porcentajeOcupacion = ((Double.valueOf(places) - Double.valueOf(emptyPlaces)) / Double.valueOf(places) * 100);
         else
            porcentajeOcupacion = 100.0;


        if(getPorcentajes() != null){
            // The first range whose inclusive bounds contain the value wins, so with ranges 0–50
            // and 50–100 a value of exactly 50.0 takes the first; a value in a gap, such as 50.5
            // between 0–50 and 51–100, falls back to red.
            for(PorcentajeBalde item : getPorcentajes())
                if(porcentajeOcupacion >= item.getPorcentajeInicio() && porcentajeOcupacion <= item.getPorcentajeFin()){
                    // Color.parseColor reads forms such as #RRGGBB or a color name into an ARGB
                    // int.
                    return Color.parseColor(item.getColor());
                }

            // default red
            return Color.RED;
        }
        else{
            // red
            return Color.RED;
        }

    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public List<PorcentajeBalde> getPorcentajes() {
        return porcentajes;
    }

    public void setPorcentajes(List<PorcentajeBalde> porcentajes) {
        this.porcentajes = porcentajes;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * This overrides a TaskCallbacks method, so code that holds the callbacks can replace the
     * response that onResume replays.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

}
