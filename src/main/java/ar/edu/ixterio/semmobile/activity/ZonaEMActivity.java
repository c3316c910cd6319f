/*
 * Shows a map of zones with a bottom sheet listing them. On resume, a GET_POLIGONOS task is
 * started through a retained task fragment, using the stored user and the municipio URL. The reply
 * comes back through onPostExecute to recibirRespuesta, which picks the progress, content or error
 * view by error code. On code 130 it draws each segment as closed polygons via MapPolygonFragment
 * and adds one clickable card per segment, which centres the camera on that zone. Separately, the
 * GoogleApiClient connection enables the my-location layer; its button runs a settings check and
 * then fused updates that recentre the camera. mMap stays null until onMapReady, which replays any
 * stored reply, and the reply survives recreation as JSON in the saved state.
 */
package ar.edu.ixterio.semmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapPolygonFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Linea;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Segmento;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.PolygonOptions;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZonaEMActivity extends AppCompatActivity implements TaskCallbacks, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Tag used to find the retained task fragment again after recreation, so a task in flight is
     * reused rather than duplicated.
     */
    private static final String TAG_TASK_FRAGMENT = "zona_em_fragment";
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult respectively.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    private static final int PETICION_CONFIG_UBICACION = 201;
    /**
     * Runs the network task; onResume starts a fetch only when getmTask() is null, and reintentar
     * reruns whatever task it reports.
     */
    private SEMFragmentTask mFormFragment;
    // logica progress
    private View mProgressView;
    /**
     * Content and error views; showLayout makes at most one of these and mProgressView visible at
     * a time.
     */
    private View mFormView;
    private View mErrorConexionView;
    private Usuario usuario;
    private Municipio municipio;
    /**
     * Last reply; kept so onMapReady can replay it and saved as JSON across recreation. It is set
     * to null on the connection error codes.
     */
    private ResponseHttp response;
    private SharedPreference preference;
    /**
     * Null until onMapReady, so every use outside the reply path checks it first.
     */
    private GoogleMap mMap;
    private MapPolygonFragment fragment;
    private GoogleApiClient apiClient;
    /**
     * Bottom-sheet container holding one card per segment of the last successful reply.
     */
    private LinearLayout zonasLayout;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locRequest;
    private LocationCallback mLocationCallback;
    /**
     * Set once location settings are satisfied; saved in the instance state so onResume can
     * restart updates after a pause or recreation.
     */
    private Boolean mRequestingLocationUpdates = false;
    /**
     * Selects the visible view in showLayout: 0 progress, 1 content, 3 error; any other value
     * hides all three.
     */
    private int layout = 1;

    /**
     * The answer arrives in onRequestPermissionsResult under PETICION_PERMISO_LOCALIZACION.
     */
    private void askPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PETICION_PERMISO_LOCALIZACION);
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from onPause; it unregisters the callback that startLocationUpdates registered.
     */
    private void disableLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Builds a high-accuracy request (every 2000 ms, no faster than 1000 ms), then checks the
     * device location settings against it. On success it starts updates directly. On a resolvable
     * failure the system dialog's answer lands in onActivityResult. That path also calls
     * startLocationUpdates and relies on locRequest built here.
     */
    private void enableLocationUpdates() {

        locRequest = new LocationRequest();
        locRequest.setInterval(2000);
        locRequest.setFastestInterval(1000);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest locSettingsRequest =
                new LocationSettingsRequest.Builder().addLocationRequest(locRequest).build();

        com.google.android.gms.tasks.Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(this).checkLocationSettings(locSettingsRequest);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                mRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only resolvable failures get a dialog; any other failure leaves updates off and
                // the flag unchanged.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(ZonaEMActivity.this,
                                PETICION_CONFIG_UBICACION);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * Only records layout 0; the progress view appears when showLayout runs, such as in
     * onPreExecute. municipio must be non-null here, since its URL is read unconditionally.
     */
    private void getPoligonos() {
        setLayout(0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.GET_POLIGONOS, params);
        Log.d(ZonaEMActivity.class.getCanonicalName(), "start -> " + Task.GET_POLIGONOS);
    }

    /**
     * Stores the reply first, so it is still available to onMapReady if the map isn't ready. Codes
     * -2, -1 and 7 drop it and show the error view, while 11 closes the session with the server's
     * message. Code 130 casts to ResponseWS and rebuilds polygons and cards. Any other code keeps
     * the reply but changes no view.
     */
    private void recibirRespuesta(final ResponseHttp output) {
        setResponse(output);
        Log.d(ZonaEMActivity.class.getCanonicalName(), "ERROR CODE -> " + output.getErrorCode());
        switch (output.getErrorCode()) {
            case -2:
            case -1:
            case 7:
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            case 11:
                SEMUtil.cerrarSesion(ZonaEMActivity.this, output.getMessageError());
                break;
            case 130:
                setLayout(1);
                showLayout();
                List<Segmento> segmentos = ((ResponseWS) output).getExtra().getSegmentos();

                // Seteo de poligonos en el mapa
                List<PolygonOptions> polygons = new ArrayList();
                // A replayed reply draws the cards again, so the old ones go first.
                zonasLayout.removeAllViews();
                // Each segment's lineas is one flat list of points, in which a posicion of 0 marks
                // the start of a new ring; this pass collects those start indices.
                for (Segmento segmento : segmentos) {
                    List<Integer> indexLinea = new ArrayList<>();
                    for (int i = 0; i < segmento.getLineas().size(); i++) {
                        if (segmento.getLineas().get(i).getPosicion().equals(0)) {
                            indexLinea.add(i);
                        }
                    }

                    // Second pass: a start index closes the previous ring by repeating its first
                    // point, then opens a new one. Other points extend the current ring, and
                    // points before the first start are dropped. Example: posiciones [0,1,2,0,1]
                    // give ring A = points 0,1,2 plus point 0 again (4 points) and ring B = points
                    // 3,4 plus point 3.
                    PolygonOptions polygon = null;
                    for (int i = 0; i < segmento.getLineas().size(); i++) {
                        if (indexLinea.contains(i)) {
                            if (polygon != null) {
                                polygon.add(polygon.getPoints().get(0));
                                polygon.strokeWidth(2.0f);
                                polygon.strokeColor(Color.parseColor(segmento.getColor()));
                                // Inserting "33" after '#' turns a six-digit #RRGGBB into
                                // #AARRGGBB with alpha 0x33 (51/255, about 20%), e.g. "#FF0000"
                                // becomes "#33FF0000".
                                polygon.fillColor(Color.parseColor(segmento.getColor().replace("#", "#33")));
                                polygons.add(polygon);
                            }
                            polygon = new PolygonOptions();
                            polygon.add(new LatLng(segmento.getLineas().get(i).getLat(), segmento.getLineas().get(i).getLng()));
                        } else {
                            if (polygon != null) {
                                polygon.add(new LatLng(segmento.getLineas().get(i).getLat(), segmento.getLineas().get(i).getLng()));
                            }
                        }
                    }
                    // The last ring has no following start index, so it is closed and styled here
                    // after the loop.
                    if (polygon != null) {
                        polygon.add(polygon.getPoints().get(0));
                        polygon.strokeWidth(2.0f);
                        polygon.strokeColor(Color.parseColor(segmento.getColor()));
                        polygon.fillColor(Color.parseColor(segmento.getColor().replace("#", "#33")));
                        polygons.add(polygon);
                    }

                    // A card is added for every segment, even one whose points produced no
                    // polygon.
                    zonasLayout.addView(zonaCardView(segmento.getNombre(), segmento.getHorarios(), segmento.getColor()));

                }
                fragment.setmPolygons(polygons);
                // If the map isn't ready yet, armarMapa receives null here; onMapReady later
                // replays the stored reply.
                fragment.armarMapa(mMap);
                break;
        }
    }

    /**
     * Centres at zoom 16 on the first point of each segment whose name matches, so with duplicate
     * names the camera ends on the last match. It assumes response is a ResponseWS, mMap is set
     * and the segment has at least one point.
     */
    private void seleccionarZona(String nombre) {
        for (Segmento segmento : ((ResponseWS) response).getExtra().getSegmentos()) {
            if (segmento.getNombre().equals(nombre)) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(segmento.getLineas().get(0).getLat(), segmento.getLineas().get(0).getLng()))
                        .zoom(16)
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Hides all three views, then shows the one chosen by layout, so a stale view never stays
     * visible alongside the new one.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (getLayout()) {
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

    /**
     * Uses locRequest from the most recent enableLocationUpdates call; each result goes to
     * mLocationCallback and then to updateUI.
     */
    private void startLocationUpdates() {
        mFusedLocationClient.requestLocationUpdates(locRequest, mLocationCallback, null /* Looper */);
    }

    /**
     * Each fix recentres the camera at zoom 15, slightly wider than the zoom 16 used when a zone
     * is selected.
     */
    private void updateUI(Location location) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(15)
                .build();
        // A fix may come before the map is ready.
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Builds one bottom-sheet card. It has a 100×100 circle in the zone colour, then the
     * desc_zona_em string formatted with name and schedule and rendered as HTML. Clicking the card
     * selects the zone by name.
     */
    private CardView zonaCardView(String nombre, String horario, String color) {
        CardView card = new CardView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        card.setLayoutParams(params);
        card.setRadius(5);
        card.setCardElevation(5);
        card.setUseCompatPadding(true);
        TextView textView = new TextView(this);
        textView.setLayoutParams(params);
        textView.setPadding(16, 16, 16, 16);
        // The setTextAppearance(int) overload exists only from API 23; older devices need the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.TextAppearance_AppCompat_Subhead);
        } else {
            textView.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead);
        }
        Drawable drawableLeft = SEMUtil.drawCircle(100, 100, Color.parseColor(color));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        textView.setCompoundDrawablePadding(16);
        textView.setText(SEMUtil.fromHtml(String.format(getString(R.string.desc_zona_em), nombre, horario)));
        card.setOnClickListener((view) -> seleccionarZona(nombre));
        card.addView(textView);
        return card;
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Only RESULT_OK from the location-settings dialog starts updates; a refusal leaves
     * mRequestingLocationUpdates unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PETICION_CONFIG_UBICACION) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mRequestingLocationUpdates = true;
                    startLocationUpdates(); //Se encendió la localización, iniciamos
                    break;
            }
        }
    }

    /**
     * Redisplays whatever layout was last recorded.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    /**
     * Needs both permission and a ready map. Returning false from the button listener keeps the
     * map's default my-location behaviour, while also triggering the settings check and updates.
     * Without permission it asks, and onRequestPermissionsResult repeats this setup.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (checkPermission()) {
            // If the map is not ready yet, onMapReady sets up the my-location layer.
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

    /**
     * Reads the user and municipio first, because getPoligonos needs them on the first onResume.
     * The task fragment is reused by tag when it survived recreation. A new map fragment is always
     * created, because the field starts null on each instance, and it replaces the container's
     * content. enableAutoManage ties the GoogleApiClient connection to this activity's lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zona_em);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // obtener usuario y municipio de shaedPreference
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            ft.add(mFormFragment, TAG_TASK_FRAGMENT);
        }
        if (fragment == null) {
            fragment = (MapPolygonFragment) Fragment.instantiate(getApplicationContext(), MapPolygonFragment.class.getName());
            fragment.getMapAsync(this);
        }
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormView = findViewById(R.id.contenido);
        zonasLayout = findViewById(R.id.zonas);
        NestedScrollView nestedScrollView = findViewById(R.id.bottomSheet);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);
        TextView tituloZonaEM = findViewById(R.id.tituloZonaEM);
        tituloZonaEM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than collapsed, including expanded or mid-drag, collapses the
                // sheet.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A batch can hold several fixes; each one moves the camera, so the last one wins.
                for (Location location : locationResult.getLocations()) {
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

    /**
     * Recentres the camera the same way as the fused-location callback.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateUI(location);
    }

    /**
     * Stores the map, then replays a reply that arrived or was restored before the map existed so
     * the polygons get drawn. It then repeats onConnected if the client connected too early to set
     * up the my-location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (getResponse() != null)
            recibirRespuesta(getResponse());
        // A client that connected before the map could not set up the my-location layer.
        if (apiClient.isConnected() && checkPermission())
            onConnected(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume restarts the updates when mRequestingLocationUpdates is set.
        disableLocationUpdates();
    }

    @Override
    public void onPostExecute(ResponseHttp responseHttp) {
        // Every finished task goes through recibirRespuesta, which picks the view by error code.
        recibirRespuesta(responseHttp);
    }

    @Override
    public void onPreExecute() {
        // Shows the layout getPoligonos recorded, normally the progress view.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    /**
     * Only the first result is checked, since askPermission requests a single permission; a denial
     * changes nothing. If the map isn't ready, the layer is set up later through onMapReady
     * calling onConnected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PETICION_PERMISO_LOCALIZACION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    /**
     * Runs after onCreate and before onResume. The reply is always rebuilt as ResponseWS, whatever
     * subclass was saved, and the keys must match onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("response");
            if (json != null)
                setResponse(JsonUtils.gson().fromJson(json, ResponseWS.class));
            mRequestingLocationUpdates = savedInstanceState.getBoolean("mRequestingLocationUpdates");
        }
    }

    /**
     * A fetch starts only when the task fragment holds no task. Updates restart only if settings
     * were satisfied earlier, and the settings check is run again first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        if (mFormFragment.getmTask() == null) {
            getPoligonos();
        }
        if (mRequestingLocationUpdates) {
            enableLocationUpdates();
        }
    }

    /**
     * The reply is stored as Gson JSON because the Bundle holds it as a string;
     * onRestoreInstanceState reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (getResponse() != null)
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        savedInstanceState.putBoolean("mRequestingLocationUpdates", mRequestingLocationUpdates);
    }

    /**
     * Only GET_POLIGONOS is handled; null or any other task does nothing.
     */
    @Override
    public void realizarOperacion(Task task) {
        if (task != null) {
            switch (task) {
                case GET_POLIGONOS:
                    getPoligonos();
                    break;
            }
        }
    }

    /**
     * Reruns the task last reported by the task fragment; with none, the tap does nothing.
     */
    public void reintentar(View v) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    /**
     * Also used by the task callbacks; recibirRespuesta relies on it to keep the reply for replay
     * and saving.
     */
    @Override
    public void setResponse(ResponseHttp responseHttp) {
        this.response = responseHttp;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }
}
