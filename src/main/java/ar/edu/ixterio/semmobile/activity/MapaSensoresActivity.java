/*
 * Shows the sensors near the user on a map and in a bottom-sheet list, and lets the user pick one,
 * which is returned to the caller as JSON with result code 102. Searches go through a
 * SEMFragmentTask. A search uses the latest device fix, or the municipality's default coordinates
 * before any fix arrives. The answer comes back in onPostExecute and recibirRespuesta, which sets
 * the layout code, the markers, the list and the progress bar. The map and the location client can
 * become ready in either order. onMapReady and onConnected each check for the other before they
 * set up the my-location layer. Saved state keeps only the last response.
 */
package ar.edu.ixterio.semmobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.adapter.sensor.SensorAdapter;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.interfaces.OnSelect;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Sensor;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapaSensoresActivity extends AppCompatActivity
        implements TaskCallbacks, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener, SearchView.OnQueryTextListener, OnSelect {

    /**
     * Tag used to look up the task fragment, so a recreated activity reuses the one already in the
     * FragmentManager instead of adding a second.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Request code matched in onRequestPermissionsResult; only this value enables the my-location
     * layer there.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    /**
     * Request code for the system location-settings dialog, matched in onActivityResult.
     */
    private static final int PETICION_CONFIG_UBICACION = 201;
    private SensorAdapter mSensorAdapter;
    private RecyclerView mSensorRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private GoogleMap mMap;

    private MapFragment fragment;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    private Usuario usuario;
    private Municipio municipio;
    private SEMFragmentTask mTaskFragment;
    private ResponseHttp response;
    private SharedPreference preference;
    /**
     * View code read by showLayout. 1 shows the map container, 3 shows the connection-error view,
     * and any other value, such as the 0 set before a code search, hides both.
     */
    private int layout = 1;

    private View mProgressView;
    private View mErrorConexionView;
    private View mFormView;
    private GoogleApiClient apiClient;
    private LocationRequest locRequest;

    /**
     * Last fix from the fused-location callback. It stays null until the first update, and
     * obtenerSensoresPorCoordenadas then falls back to the municipality's default coordinates.
     */
    private Location lastLocation;

    /**
     * Its checked state is the onlyFree flag for every coordinate search, except the one started
     * from the my-location button.
     */
    private SwitchCompat switchSensoresLibres;

    /**
     * Single-sensor overload, used for a code search: it replaces all markers with just this one.
     * A sensor without coordinates leaves the map empty but still appears in the list.
     */
    private void addMarkers(Sensor sensor) {

        List<Sensor> sensores = new ArrayList<>();
        List<MarkerOptions> markers = new ArrayList<>();

        MarkerOptions marker = this.createMarker(sensor);

        if (marker != null){
            markers.add(marker);
        }

        this.fragment.setmMarkers(markers);
        this.fragment.armarMapa(mMap);

        sensores.add(sensor);

        this.updateSensorData(sensores);
    }

    /**
     * Sensors without both coordinates get no marker but are still counted and listed by
     * updateSensorData. The new marker list replaces the previous one before the map is rebuilt.
     */
    private void addMarkers(List<Sensor> sensores) {

        List<MarkerOptions> markers = new ArrayList<>();

        for (Sensor sensor : sensores) {
            MarkerOptions marker = this.createMarker(sensor);
            if (marker != null){
                markers.add(marker);
            }
        }

        this.fragment.setmMarkers(markers);
        this.fragment.armarMapa(mMap);

        this.updateSensorData(sensores);
    }

    /**
     * The answer arrives in onRequestPermissionsResult under PETICION_PERMISO_LOCALIZACION.
     */
    private void askPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PETICION_PERMISO_LOCALIZACION);
    }

    /**
     * Moves the camera to the municipality's default point at zoom 15. Any exception, such as a
     * missing municipality, is only printed, and the camera stays where it was.
     */
    private void centrarMapa(GoogleMap googleMap) {
        try {

            LatLng latlong = new LatLng(
                    this.municipio.getLatitudMapaPorDefecto(),
                    this.municipio.getLongitudMapaPorDefecto()
            );

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latlong).zoom(15).build()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The list lives inside a bottom sheet and stays hidden until updateSensorData first fills it.
     * Tapping the title toggles the sheet between collapsed and expanded.
     */
    private void configureNestedListView() {
        mSensorRecyclerView = findViewById(R.id.sensoresView);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSensorAdapter = new SensorAdapter(this, this);

        mSensorRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSensorRecyclerView.setAdapter(mSensorAdapter);
        mSensorRecyclerView.setVisibility(View.GONE);

        NestedScrollView bottomSheetLayout = findViewById(R.id.bottomSheet);
        final BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        TextView tituloSensoresEM = findViewById(R.id.tituloSensoresEM);
        tituloSensoresEM.setOnClickListener((v) -> {

                    if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
        );

        switchSensoresLibres = findViewById(R.id.switch_sensores_libres);
        // Checked before the listener is attached, so setting the default does not start a search.
        // Later toggles search again with the new value.
        switchSensoresLibres.setChecked(true);
        switchSensoresLibres.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.obtenerSensoresPorCoordenadas(isChecked);
        });
    }

    /**
     * The sensor is serialised with Gson under the extra "jsonSensor", and the activity closes
     * with result code 102.
     */
    private void confirmSelection(Sensor sensorSeleccionado) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("jsonSensor", JsonUtils.gson().toJson(sensorSeleccionado));
        setResult(102, returnIntent);
        finish();
    }

    /**
     * Returns null when either coordinate is null, and callers skip null markers. The icon is
     * green when isFree() is true and red otherwise, and the title is the full address.
     */
    private MarkerOptions createMarker(Sensor sensor) {

        MarkerOptions marker = null;

        if (sensor.getLatitud() != null && sensor.getLongitud() != null) {
            final BitmapDescriptor iconLibre = BitmapDescriptorFactory.fromResource(R.drawable.marker_map_green);
            final BitmapDescriptor iconSinSpot = BitmapDescriptorFactory.fromResource(R.drawable.marker_map_red);

            marker = new MarkerOptions()
                    .position(new LatLng(sensor.getLatitud(), sensor.getLongitud()))
                    .icon(sensor.isFree() ? iconLibre : iconSinSpot)
                    .title(sensor.getFullAddress());
        }

        return marker;
    }

    /**
     * Asks for high-accuracy fixes every 60 seconds and first checks the device's location
     * settings against that request. If the settings pass, updates start at once. If the failure
     * can be resolved, the system dialog opens and its answer returns through onActivityResult.
     * Other failures are dropped, and no updates start.
     */
    private void enableLocationUpdates() {
        locRequest = new LocationRequest();
        locRequest.setInterval(60 * 1000);
        locRequest.setFastestInterval(60 * 1000);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locRequest)
                .build();

        SettingsClient locationSettingsClient = LocationServices.getSettingsClient(this);

        com.google.android.gms.tasks.Task<LocationSettingsResponse> locationSettingsResponseTask = locationSettingsClient.checkLocationSettings(locationSettingsRequest);
        // startLocationUpdates reads locRequest, which is assigned above, so this listener always
        // sees a built request.
        locationSettingsResponseTask.addOnSuccessListener(this, locationSettingsResponse -> startLocationUpdates());
        locationSettingsResponseTask.addOnFailureListener(this, e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException apiException = (ResolvableApiException) e;
                    //iniciar Intent para que el usuario configure
                    apiException.startResolutionForResult(MapaSensoresActivity.this, PETICION_CONFIG_UBICACION);
                } catch (IntentSender.SendIntentException sendIntentException) {
                    //ignore
                }
            }
        });
    }

    /**
     * Layout 0 makes the next showLayout (from onPreExecute) hide both the map and the error view
     * during the search. The task reads the keys usuario, urlSem and externalSensorId. Any
     * exception, such as a missing municipality, shows a toast instead.
     */
    private void getSensorPorCodigo(String codigo) {
        try {
            this.setLayout(0);

            Map<String, Object> dataTask = new HashMap<>();
            dataTask.put("usuario", usuario);
            dataTask.put("urlSem", municipio.getUrlSem());
            dataTask.put("externalSensorId", codigo);

            this.mTaskFragment.start(Task.BUSCAR_SENSOR_POR_CODIGO, dataTask);
            Log.d(MapaSensoresActivity.class.getCanonicalName(), "start -> " + Task.BUSCAR_SENSOR_POR_CODIGO);

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, this.getString(R.string.error_inesperado), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same task data as the code search, plus latitud, longitud and onlyFree. The layout is not
     * changed, so the map stays visible while this search runs.
     */
    private void getSensoresPorCoordenadas(Double latitud, Double longitud, Boolean onlyFree) {
        try {

            Map<String, Object> dataTask = new HashMap<>();
            dataTask.put("usuario", usuario);
            dataTask.put("urlSem", municipio.getUrlSem());
            dataTask.put("latitud", latitud);
            dataTask.put("longitud", longitud);
            dataTask.put("onlyFree", onlyFree);

            this.mTaskFragment.start(Task.BUSCAR_SENSORES_POR_COORDENADAS, dataTask);
            Log.d(MapaSensoresActivity.class.getCanonicalName(), "start -> " + Task.BUSCAR_SENSORES_POR_COORDENADAS);

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, this.getString(R.string.error_inesperado), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: with no fix yet and the switch on, it searches at the municipality's default point
     * with onlyFree true. The progress bar shown here is hidden by recibirRespuesta, or here if
     * building the request throws.
     */
    private void obtenerSensoresPorCoordenadas(Boolean onlyFree) {
        try {

            mProgressView.setVisibility(View.VISIBLE);
            Double latitud = this.lastLocation != null ? this.lastLocation.getLatitude() : this.municipio.getLatitudMapaPorDefecto();
            Double longitud = this.lastLocation != null ? this.lastLocation.getLongitude() : this.municipio.getLongitudMapaPorDefecto();

            this.getSensoresPorCoordenadas(latitud, longitud, onlyFree);

        } catch (Exception ex) {
            ex.printStackTrace();
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * The response is stored first so that onSaveInstanceState can keep it, and some branches
     * later clear it. Code 11 ends the session and returns before the progress bar is hidden.
     * Codes 209 and 1013 carry a list, and 1017 carries one sensor. Code 1014 only shows a toast
     * and keeps the current layout. Any other code clears the response, shows the map and shows
     * the message.
     */
    private void recibirRespuesta(ResponseHttp response) {

        this.setResponse(response);
        Log.d(MapaSensoresActivity.class.getCanonicalName(), "ERROR CODE -> " + response.getErrorCode());

        switch (response.getErrorCode()) {

            // These codes drop the response and switch to the connection-error view.
            case -2:
            case -1:
            case 7:
                this.setResponse(null);
                this.setLayout(3);
                this.showLayout();
                mProgressView.setVisibility(View.GONE);
                return;

            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;

            case 209:
            case 1013:
                this.setLayout(1);
                this.showLayout();
                // These codes are handled as a ResponseWS whose extra holds the sensor list.
                List<Sensor> sensores = ((ResponseWS)response).getExtra().getSensors();
                this.addMarkers(sensores);
                break;
            case 1017:
                this.setLayout(1);
                this.showLayout();
                Sensor sensor = ((ResponseWS)response).getExtra().getSensor();

                if(sensor != null){
                    this.addMarkers(sensor);
                }else {
                    Toast toast = Toast.makeText(this, this.getString(R.string.sin_datos_busqueda), Toast.LENGTH_LONG);
                    toast.show();
                }

                break;

            case 1014:
                Log.d(MapaSensoresActivity.class.getCanonicalName(), response.getMessageError());
                Toast.makeText(this, response.getMessageError(), Toast.LENGTH_SHORT).show();
                break;


            default:
                this.setResponse(null);
                this.setLayout(1);
                this.showLayout();
                Toast.makeText(this, response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }

        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Reuses an existing task fragment or adds a new one. A fresh MapFragment always replaces the
     * container, and both changes go in a single commit. getMapAsync later calls onMapReady on
     * this activity.
     */
    private void setupMap() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        this.mTaskFragment = (SEMFragmentTask) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (this.mTaskFragment == null) {
            this.mTaskFragment = new SEMFragmentTask();
            transaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        this.fragment = (MapFragment) Fragment.instantiate(getApplicationContext(), MapFragment.class.getName());
        this.fragment.getMapAsync(this);
        transaction.replace(R.id.fragment_container, this.fragment);
        transaction.commit();
    }

    /**
     * The dialog can be closed only by its buttons. Accept calls confirmSelection, which finishes
     * the activity. Cancel only closes the dialog. The message is formatted with the sensor's
     * external device id.
     */
    private void showConfirmationDialog(Sensor sensorSeleccionado) {
        Resources res = getResources();
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(res.getString(R.string.confirmacion));
        builder.setMessage(String.format(res.getString(R.string.confirmacion_seleccion), sensorSeleccionado.getExternalDeviceId()));
        builder.setCancelable(false);
        builder.setPositiveButton(res.getString(R.string.aceptar), (dialogInterface, i) -> {
            dialogInterface.cancel();
            confirmSelection(sensorSeleccionado);
        });
        builder.setNegativeButton(res.getString(R.string.cancelar), (dialogInterface, i) -> dialogInterface.cancel());

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Both views are hidden first, so every layout code other than 1 and 3 leaves neither visible.
     */
    private void showLayout() {
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        switch (this.getLayout()) {
            case 1:
                mFormView.setVisibility(View.VISIBLE);
                break;

            case 3:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each fix moves the camera to zoom 15 and starts a new coordinate search, so with 60-second
     * updates a search runs about once a minute.
     */
    private void updateUI(Location location) {
        Log.d("update location", String.format("%s;%s", location.getLatitude(), location.getLongitude()));
        CameraPosition camPos = new CameraPosition.Builder().
                target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();
        // A fix may come before the map is ready.
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
        this.obtenerSensoresPorCoordenadas(switchSensoresLibres.isChecked());
    }

    /**
     * The title shows the free count from SEMUtil.cantFreeSensors. For example, three sensors with
     * two free give "Lugares (2 libres)". Then the adapter receives the sensors and the list is
     * revealed.
     */
    private void updateSensorData(List<Sensor> sensores) {
        //actualizar datos del layout inferior
        int libres = SEMUtil.cantFreeSensors(sensores);

        TextView tituloSensoresEM = findViewById(R.id.tituloSensoresEM);
        tituloSensoresEM.setText(String.format("Lugares (%d libres)", libres));
        mSensorAdapter.addAll(sensores);
        mSensorRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps a MarkerOptions. Equality and hash code delegate to it, so two wrappers of equal
     * options are equal. A loaded bitmap becomes the icon of the wrapped options.
     */
    public class PicassoMarker {
        MarkerOptions mMarker;

        PicassoMarker(MarkerOptions marker){
            mMarker = marker;
        }
        @Override
        public boolean equals(Object aObject) {
            if (aObject instanceof PicassoMarker) {
                MarkerOptions marker = ((PicassoMarker) aObject).mMarker;
                return mMarker.equals(marker);
            } else {
                return false;
            }
        }
        @Override
        public int hashCode() {
            return mMarker.hashCode();
        }

        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e("MapSensoresActivity", "Picasso onBitmapFailed");
            e.printStackTrace();
        }

        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mMarker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return this.municipio;
    }

    public ResponseHttp getResponse() {
        return this.response;
    }

    public Usuario getUsuario() {
        return this.usuario;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MapaSensoresActivity.PETICION_CONFIG_UBICACION) {
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Task Callbacks
     */

    @Override
    public void onCancelled() {
        // Reapplies the current layout code after a cancelled task.
        this.showLayout();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (checkPermission()) {
            // Without the map, onMapReady sets up the layer.
            if (mMap == null) return;
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(() -> {
                if (apiClient != null) {
                    enableLocationUpdates();
                    obtenerSensoresPorCoordenadas(true);
                }
                return false;
            });
        } else {
            askPermission();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapa_sensores);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        configureNestedListView();

        this.preference = new SharedPreference((this));
        this.municipio = this.preference.getMunicipio();
        this.usuario = this.preference.getUsuario();

        this.mProgressView = findViewById(R.id.map_progress_bar);
        this.mErrorConexionView = findViewById(R.id.error_conexion_layout);
        this.mFormView = findViewById(R.id.fragment_container);

        this.setupMap();

        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // A result can hold several locations. Each one updates lastLocation and calls updateUI,
        // so a batch starts one search per location.
        this.mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    lastLocation = location;
                    updateUI(location);
                }
            }
        };

        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_buscar_sensor, menu);

        MenuItem buscarItem = menu.findItem(R.id.search_menu_buscar_sensor);
        SearchView buscarView = (SearchView) buscarItem.getActionView();
        buscarView.setQueryHint(this.getString(R.string.buscar_numero_lugar));
        buscarView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        buscarView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lifecycle
     */

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the updates again.
        this.mFusedLocationClient.removeLocationUpdates(this.mLocationCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            apiClient.disconnect();
        } catch (Exception ex) {
            //ignore
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateUI(location);
    }

    /**
     * OnMapReadyCallBack
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Centers the camera on the municipality's default point before any device fix.
        this.mMap = googleMap;
        this.centrarMapa(googleMap);
        // A client that connected before the map could not set up the my-location layer.
        if (apiClient.isConnected() && checkPermission())
            onConnected(null);
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        this.recibirRespuesta(result);
    }

    @Override
    public void onPreExecute() {
        // Runs before a task starts, so a layout code of 0 set by the code search hides the map
        // during the request.
        this.showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.getSensorPorCodigo(query);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PETICION_PERMISO_LOCALIZACION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (this.mMap != null) {
                this.mMap.setMyLocationEnabled(true);
                this.mMap.setOnMyLocationButtonClickListener(() -> {
                    if (apiClient != null) {
                        enableLocationUpdates();
                    }
                    return false;
                });
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String jsonResponse = savedInstanceState.getString("response");
            if (jsonResponse != null) {
                ResponseHttp response = JsonUtils.gson().fromJson(jsonResponse, ResponseWS.class);
                this.setResponse(response);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored layout code, such as the error view after a failed search.
        this.showLayout();
        // Runs on every resume once the location is allowed, so the location settings are checked
        // again each time the screen returns.
        if (checkPermission())
            this.enableLocationUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.getResponse() != null) {
            String jsonResponse = JsonUtils.gson().toJson(this.getResponse());
            outState.putString("response", jsonResponse);
        }
    }

    @Override
    public void realizarOperacion(Task tarea) {
        this.obtenerSensoresPorCoordenadas(switchSensoresLibres.isChecked());
    }

    /**
     * Retries only when the task fragment holds a task. Even after a code search, the retry runs a
     * coordinate search.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null) {
            this.realizarOperacion(mTaskFragment.getmTask());
        }
    }

    @Override
    public void select(Serializable entity) {
        try {
            this.showConfirmationDialog((Sensor) entity);
        } catch (Exception ex) {
            Toast.makeText(this, this.getString(R.string.error_inesperado), Toast.LENGTH_LONG).show();
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Uses the request built in enableLocationUpdates, so it must not run before that method. A
     * null Looper delivers callbacks on the calling thread's looper. onPause removes the same
     * callback.
     */
    private void startLocationUpdates() {
        this.mFusedLocationClient.requestLocationUpdates(locRequest, this.mLocationCallback, null /* Looper */);
    }
}
