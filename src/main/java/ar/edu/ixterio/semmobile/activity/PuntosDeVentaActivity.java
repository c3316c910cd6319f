/*
 * Shows the sale points for the stored municipio and user as markers on a Google map, with
 * optional fused-location tracking that moves the camera. onCreate reads the municipio and user
 * from SharedPreference, attaches a retained SEMFragmentTask and a MapFragment, and builds the
 * location client and GoogleApiClient. onResume starts the GET_PUNTOS_DE_VENTA task when none is
 * held, and the task reports back through the TaskCallbacks methods into recibirRespuesta.
 * recibirRespuesta picks the progress, map or error view through the layout field and, on success,
 * turns each Comercio into a marker. The last response is kept, saved as JSON across recreation
 * and replayed from onResume and onMapReady, so markers come back after rotation or when the map
 * arrives late.
 */
package ar.edu.ixterio.semmobile.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.Comercio;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;
import ar.edu.ixterio.semmobile.utils.SEMConfig;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;

import com.google.android.gms.common.ConnectionResult;

/**
 * Acts as the task listener, the map-ready callback and the GoogleApiClient listener at once, so
 * every one of these callbacks runs on this instance and shares its fields.
 */
public class PuntosDeVentaActivity extends AppCompatActivity implements TaskCallbacks, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Tag used to find the task fragment again after recreation, so a running request is reused
     * instead of being started a second time.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Request code checked in onRequestPermissionsResult when the location permission dialog
     * returns.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101; // Fused Location
    /**
     * Request code checked in onActivityResult when the location-settings resolution dialog
     * returns.
     */
    private static final int PETICION_CONFIG_UBICACION = 201; // Fused Location


    /**
     * View selector read by showLayout: 0 shows the progress bar, 1 the map container and 3 the
     * connection error view. Any other value hides all three. It starts at 1, so the first
     * showLayout in onResume shows the map container before getComercios switches to 0.
     */
    private int layout = 1;
    private SharedPreference preference;
    // Views
    private View mProgressView;
    private View mErrorConexionView;
    private View mFormView;
    // Objetos varios
    private ResponseHttp response;
    private Municipio municipio;
    private Usuario usuario;
    // Fragments
    private SEMFragmentTask mTaskFragment;
    /**
     * Map fragment. mMap stays null until its onMapReady fires, and several methods below check
     * for that.
     */
    private MapFragment fragment;
    private GoogleMap mMap;
    // Fused Location
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Built in onCreate and shared by startLocationUpdates and disableLocationUpdates. The same
     * object must be used for both calls, or the updates are not removed.
     */
    private LocationCallback mLocationCallback;
    /**
     * Created only in enableLocationUpdates. startLocationUpdates, including the call from
     * onActivityResult, relies on it having been built there first.
     */
    private LocationRequest locRequest;
    /**
     * Auto-managed client: enableAutoManage ties its connect and disconnect to this activity's
     * lifecycle, and a successful connection calls onConnected.
     */
    private GoogleApiClient apiClient;
    /**
     * Set to true once the location settings are satisfied, and saved and restored with the
     * instance state. onResume re-runs the settings check when it is true. The shown code never
     * sets it back to false.
     */
    private Boolean mRequestingLocationUpdates = false;

    /**
     * Set in onCreate from SEMConfig.ID_MUNI and read by agregarPdvEstaticos. It must be set
     * before any response is handled, which the order onCreate, then onResume or onMapReady,
     * ensures.
     */
    private Boolean esParxin = false;

    /**
     * Appends a fixed set of sale points, each with a name, an address, a latitude, a longitude
     * and a logo name, to the list it is given. It does this only when esParxin is true and leaves
     * the list unchanged otherwise. It changes the caller's list in place and returns nothing.
     */
    private void agregarPdvEstaticos(List<Comercio> lst) {
        if (esParxin) {
            lst.add(new Comercio("COOPERATIVA MBURICAO LTDA.", "Sobre Av. Choferes del Chaco y Dr. Toribio Pacheco", -25.294131891778097, -57.59192071200483, "store.logo.png"));
            lst.add(new Comercio("BANCO PARA LA COMERCIALIZACION Y LA PRODUCCION (BANCOP)", "Sobre Guido Spano", -25.292624721942552, -57.57805223789948, "store.logo.png"));
            lst.add(new Comercio("PRONET SA", "S/ Mariscal Lopez y Charles de Gaulle ", -25.2943435856202, -57.580325682292624, "store.logo.png"));
            lst.add(new Comercio("NETEL SA", "Sobre Santa Teresa", -25.28300819153846, -57.56416782108036, "store.logo.png"));
            lst.add(new Comercio("MAXI CAMBIOS SA", "Charles De Gaulle 1892, Asunción 001412", -25.294478090423475, -57.58101538489831, "store.logo.png"));
            lst.add(new Comercio("INMOBILIARIA DEL ESTE SA", "Humaita 222, Asunción 1244", -25.285164134526607, -57.63682603962292, "store.logo.png"));
            lst.add(new Comercio("BANCO ATLAS SA", "Banco Atlas, Quesada, Asunción 1892", -25.295044384570655, -57.58113176152482, "store.logo.png"));
            lst.add(new Comercio("AYRES SOLUCIONES INMOBILIARIAS SA", "Ayres Inmobiliarias S.A, Virgilio Molas 865, Asunción 001535", -25.28197948675293, -57.594189203656995, "store.logo.png"));
            lst.add(new Comercio("VISION BANCO SAECA", "Shopping Villa Morra Avda. Mcal. López esq. Charles de Gaulle, Roque González", -25.292159487246728, -57.580314636859086, "store.logo.png"));
            lst.add(new Comercio("FARMACIA CATEDRAL.", "Farmacia Catedral Suc. Shopping Mariscal, e/ Tte., Rodolfo Zotti & Dr Juan Eulogio Estigarribia, Asunción", -25.294076683901135, -57.581064360161214, "store.logo.png"));
            lst.add(new Comercio("SOLAR BANCO SAE", "Solar Banco, Charles De Gaulle y, Asunción 001412", -25.29484184424325, -57.580214922232884, "store.logo.png"));
            lst.add(new Comercio("FINANCIERA INTERNACIONAL DE FINANZAS SAECA", "Interfisa Banco, Av. Mariscal López 3750, Asunción 001412", -25.29445196065044, -57.57944135391245, "store.logo.png"));
            lst.add(new Comercio("SUDAMERIS BANK - AGENCIA CENTRA", "Sudameris Bank, Av. Mariscal López y, Asunción 001412", -25.29451252665922, -57.58038327393134, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER MCAL.LÓPEZ", "Farmacenter Mcal. Lopez 1, PC4C+C2V, Av. Mariscal López 3683 casi, Asunción 1411", -25.293857881888524, -57.579971516035855, "store.logo.png"));
            lst.add(new Comercio("EMPEÑOS LA PLATA", "La Plata Empeños 17 - Local San Vicente, Juan Z De San Martin &, Tte. Juan Alcorta, Asunción 2200", -25.30647969630315, -57.619788439166314, "store.logo.png"));
            lst.add(new Comercio("ENVIOS PERSONALES SA", "Máximo Lira, 522, Asunción, Paraguay", -25.286834, -57.587628, "store.logo.png"));
            lst.add(new Comercio("AQUÍ PAGO", "Iturbe 299, entre 25 de mayo y Cerro Cora", -25.28446863923918, -57.632293377523126, "store.logo.png"));
            lst.add(new Comercio("RT cobranzas", "Tte Adolfo Rojas Silva casi Manuel Dominguez", -25.29352254438895, -57.62704538129293, "store.logo.png"));
            lst.add(new Comercio("AQUÍ PAGO", "Juan Andres Gelly esq Alberdi", -25.294120688012168, -57.64465386511154, "store.logo.png"));
            lst.add(new Comercio("CENTRO MEDICO UROLOGICO - CLINICA MEDS", "Felix de Azara casi Pa'i Perez", -25.29122922862127, -57.622259314207966, "store.logo.png"));
            lst.add(new Comercio("RETAIL S.A.", "Felix de Azara entre Peru y Cnel Irrazabal", -25.29227351730952, -57.62107901942721, "store.logo.png"));
            lst.add(new Comercio("BIGGIE EXPRESS S.A", "Mcal. López casi Perú", -25.289143815532807, -57.61911419057641, "store.logo.png"));
            lst.add(new Comercio("COOPERATIVA EX ALUMNOS SAN JOSE LTDA.", "San jose y Jose Berges", -25.286592940343045, -57.61994204069265, "store.logo.png"));
            lst.add(new Comercio("CD Fotocopias", "Mcal Estigarribia casi Paí Perez", -25.289841999440362, -57.621430942472806, "store.logo.png"));
            lst.add(new Comercio("DON DINERO SA", "Don Dinero S.A., Av. Mariscal López 3841 C, Asunción 001411", -25.293305090794483, -57.57842311287833, "store.logo.png"));
            lst.add(new Comercio("INMOBILIARIA DEL ESTE SA", "IDESA - Inmobiliaria del Este S.A., Humaita 222, Asunción 1244", -25.28474644171317, -57.63702600086918, "store.logo.png"));
            lst.add(new Comercio("COMUNICACIONES CELULARES SA", "ADL Comunicaciones SA, M9VV+X88, Asunción 001230", -25.304706414098558, -57.606694434348626, "store.logo.png"));
            lst.add(new Comercio("COOPERATIVA UNIVERSITARIA", "Av. Gral. José de San Martín 343, Asunción 001411", -25.293043564217324, -57.57633394567831, "store.logo.png"));
            lst.add(new Comercio("COOPERATIVA MBURICAO LTDA.", "Dr. Francisco Morra 573, Asunción 001411", -25.29062997980027, -57.576640582991665, "store.logo.png"));
            lst.add(new Comercio("RETAIL SA", "Av. Gral. José de San Martín, Asunción 001410", -25.287609311158487, -57.572216106642415, "store.logo.png"));
            lst.add(new Comercio("INVERSIONES DE PERSONA EJEMPLO", "Roque Centurión Miranda esquina, Asunción 001529", -25.284885183732385, -57.572183322952895, "store.logo.png"));
            lst.add(new Comercio("FINANCIERA FIC SAECA", "Matriz, Av. España 1450, Asunción 001411", -25.286197054943106, -57.574305486696105, "store.logo.png"));
            lst.add(new Comercio("BIGGIE EXPRESS SA", "España y Washington, España 1076 casi Washington Asunción", -25.286896939317316, -57.61401681312114, "store.logo.png"));
            lst.add(new Comercio("BIGGIE EXPRESS SA", "Biggie Express Lillo Villa Morra, Eusebio Lillo Robles", -25.28738513153437, -57.57947191533249, "store.logo.png"));
            lst.add(new Comercio("ITAU ESPAÑA", "ITAÚ España, P96X+M5W, Av. España &, Av. Brasilia, Asunción", -25.28825052242068, -57.60206383846945, "store.logo.png"));
            lst.add(new Comercio("COOPERATIVA COOMECIPAR LTDA. - SPS", "PC3C+HG7, Cruz del Defensor, Asunción 001412", -25.296068901892433, -57.57861310949756, "store.logo.png"));
            lst.add(new Comercio("FINANCIERA PYO. JAPONESA", "Av. Mariscal López esq, Asunción 001408", -25.29749707836428, -57.57176389475239, "store.logo.png"));
            lst.add(new Comercio("Netel S.A.", "Av. Sta. Teresa esquina, Asunción 001410", -25.284043025716144, -57.56397204837064, "store.logo.png"));
            lst.add(new Comercio("EL NEGRO", "Dr. Emilio Hassler e, San Roque Gonzalez de Santacruz, Asunción 1849", -25.296213180330234, -57.58219172229549, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER SENADOR LARGO", "España y, Senador Huey Pierce Long 1294, Asunción 1411", -25.285694406016525, -57.576711214596045, "store.logo.png"));
            lst.add(new Comercio("FARMACIA CATEDRAL SA", "Lillo casi 2349 e, Nicanor Torales y, Asunción", -25.291924531285755, -57.565399843589695, "store.logo.png"));
            lst.add(new Comercio("EMPENOS LA PLATA", "La Plata Empeños 09 - Local IPS Central, Dr. Andrés Gubetich, Asunción 001534", -25.271287510529195, -57.58429732709419, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER VILLA MORRA", "Farmacenter Villa Morra, Av. República Argentina 415 c, Asunción 1416", -25.298001212507344, -57.5784346268917, "store.logo.png"));
            lst.add(new Comercio("CAMBIOS ALBERDI", "Cambios Alberdi Villa Morra, PC3G+G59, Av. Mariscal López, Asunción 001408", -25.296165856055744, -57.57452262998128, "store.logo.png"));
            lst.add(new Comercio("LA RURAL SA DE SEGUROS", "La Rural S.A. de Seguros, Av. República Argentina 940, Asunción 001413", -25.301886809649876, -57.581349756310495, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER-RCA.ARGENTINA", "Avda. Rca. Argentina e, Alberto De Sousa y, Asunción 1415", -25.303038877967282, -57.581393225179795, "store.logo.png"));
            lst.add(new Comercio("THAIS FOTOCOPIAS", "Alfredo Seiferheld, Asunción 001421", -25.306130639009922, -57.587726299325766, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER CHOFERES", "Farmacenter Choferes 1, Av. Choferes Del Chaco 1908 esq, Asunción 1230", -25.306406656534627, -57.5958471904983, "store.logo.png"));
            lst.add(new Comercio("SOLI FARMA", "Solifarma, 35,001235, Asunción 1229", -25.305309617354233, -57.60972734810102, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER MORQUIO", "Eusebio Ayala, Av. Eusebio Ayala 1329 casi, Asunción 001228", -25.303935753049064, -57.61003992203542, "store.logo.png"));

            // Several entries repeat a name and address with slightly different coordinates.
            // Nothing removes duplicates, so each one becomes its own marker.
            lst.add(new Comercio("AQUÍ PAGO", "Iturbe 299, entre 25 de mayo y Cerro Cora", -25.28456768155293, -57.63262599566293, "store.logo.png"));
            lst.add(new Comercio("PIRA PIRE S.A", "Chile 645, Asunción 001101", -25.284177230038058, -57.63662329600465, "store.logo.png"));
            lst.add(new Comercio("CASA ASUNCION", "Chile, Asunción 001101", -25.28613050889376, -57.63804892546374, "store.logo.png"));
            lst.add(new Comercio("NEW PRINT", "PY01 760, Asunción 001101", -25.285686071090954, -57.63683462554389, "store.logo.png"));
            lst.add(new Comercio("FARMACIA SAN VALENTIN", "Mi xada, Humaita 886, Asunción 001012", -25.282792798103394, -57.642374264578145, "store.logo.png"));
            lst.add(new Comercio("COPY SOL", "P9C2+4V5, Guillermo Arias y, Asunción 001010", -25.279765610015033, -57.647828002859995, "store.logo.png"));
            lst.add(new Comercio("MINI MARKET LA PARADA", "Guillermo Arias, Asunción 001010", -25.280270855739847, -57.65065764917257, "store.logo.png"));
            lst.add(new Comercio("MONKEY CELL", "Emilano Paiva, Asunción 001004", -25.286540437244412, -57.65348589419318, "store.logo.png"));
            lst.add(new Comercio("EMYSER S.R.L.", "Estudio Jurídico SALCEDO y Asoc., P86W+FC2, Asunción 001008", -25.288844730465417, -57.65398099557552, "store.logo.png"));
            lst.add(new Comercio("FARMACIA GEMINIS", "Edificio Doris Mobsby, Av. Carlos Antonio López 920, Asunción 001004", -25.28842117695938, -57.65326194161227, "store.logo.png"));
            lst.add(new Comercio("COMERCIAL KAMAMBU", "Bodega Kamambu, P85W+FRC, Asunción 001007", -25.291317518420723, -57.65301182843002, "store.logo.png"));
            lst.add(new Comercio("COOPAGRAF LTDA", "Ayolas, Asunción 001015", -25.2918891703117, -57.64790169782669, "store.logo.png"));
            lst.add(new Comercio("BOUTIQUE KARIPER", "P86X+JG2, París, Asunción 001008", -25.28868625989182, -57.65140066797088, "store.logo.png"));
            lst.add(new Comercio("COPY SOL ALICIA", "Patricios, Asunción 001010", -25.279597631114182, -57.64789873858908, "store.logo.png"));
            lst.add(new Comercio("MAXIFARMA", "Tte. Victor Miranda, Asunción 001010", -25.278790713710283, -57.65210045635253, "store.logo.png"));
            lst.add(new Comercio("COOPERATIVA DEL PODER JUDICIAL", "Testanova, Asunción 001004", -25.287390353319303, -57.65500229161135, "store.logo.png"));
            lst.add(new Comercio("COOPERATIVA TTE FARIÑA", "P89W+H4F, Asunción 001010", -25.281258642870608, -57.65440425196424, "store.logo.png"));
            lst.add(new Comercio("MAXI CAMBIOS MULTIPLAZA", "Maxicambios S.A., Av. Eusebio Ayala 4501, Asunción 001419", -25.31669360874814, -57.5711124279939, "store.logo.png"));
            lst.add(new Comercio("MIAUU COQUETA", "Gobernador Domingo M.De Irala, Asunción 001002", -25.28553163286338, -57.662034168018174, "store.logo.png"));
            lst.add(new Comercio("EL BONSAI", "De La Conquista 1080-1124, Asunción 001004", -25.28619170688388, -57.655724978586655, "store.logo.png"));
            lst.add(new Comercio("SAJONIA STORE", "San Antonio, Asunción", -25.287631281678202, -57.65611963137442, "store.logo.png"));
            lst.add(new Comercio("OMIO", "Testanova 1548-1596, Asunción 001004", -25.28804089865127, -57.654161125561515, "store.logo.png"));
            lst.add(new Comercio("FARMACENTER SAJONIA", "Av. Carlos Antonio López, Asunción 001008", -25.28873826179221, -57.65344997858249, "store.logo.png"));
            lst.add(new Comercio("ENLACE SYSTEM S.R.L.", "Av. Carlos Antonio López 1258-1278, Asunción 001004", -25.28903268775557, -57.65655419030801, "store.logo.png"));
            lst.add(new Comercio("DESPENSA CAIVANO", "Lérida, Asunción 001007", -25.295825234272087, -57.658782343142185, "store.logo.png"));
        }

    }


    /**
     * The answer arrives asynchronously in onRequestPermissionsResult under
     * PETICION_PERMISO_LOCALIZACION. It is not handled here.
     */
    private void askPermission() {
        // Se pide el permiso para mostrar la ubicación
        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, PETICION_PERMISO_LOCALIZACION);
    }

    /*
     * Comprueba si se tiene el permiso de ubicación
     * */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /*
     * Detener la actualización de ubicación
     * */
    private void disableLocationUpdates() {
        // Uses the client and callback created in onCreate, so onPause can call this whether or
        // not updates were ever started.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Builds a high-accuracy request with a 2000 ms interval and a 1000 ms fastest interval, then
     * asks the settings client whether the device settings allow it. On success it sets the flag
     * and starts updates. On a resolvable failure it shows the system dialog, whose result comes
     * back in onActivityResult under PETICION_CONFIG_UBICACION.
     */
    private void enableLocationUpdates() {
        locRequest = new LocationRequest();
        locRequest.setInterval(2000);
        locRequest.setFastestInterval(1000);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest locSettingsRequest =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(locRequest)
                        .build();
        // Both listeners are registered with the activity as scope, so the Tasks API drops them
        // when the activity stops and they cannot fire on a stopped screen.
        LocationServices.getSettingsClient(this).checkLocationSettings(locSettingsRequest)
                .addOnSuccessListener(this, locationSettingsResponse -> {
                    mRequestingLocationUpdates = true;
                    startLocationUpdates();
                })
                .addOnFailureListener(this, e -> {
                    // A failure that cannot be resolved leaves updates off and the flag as it was.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(PuntosDeVentaActivity.this, PETICION_CONFIG_UBICACION);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error
                        }
                    }
                });
    }

    /**
     * Sets layout 0 without calling showLayout; the progress bar appears when the task calls
     * onPreExecute. The argument keys "usuario" and "urlSem" are what the started task receives.
     */
    private void getComercios() {
        setLayout(0);

        HashMap<String, Object> args = new HashMap<>();
        args.put("usuario", getUsuario());
        args.put("urlSem", getMunicipio().getUrlSem());
        mTaskFragment.start(Task.GET_PUNTOS_DE_VENTA, args);
        Log.d(PuntosDeVentaActivity.class.getCanonicalName(), "start -> " + Task.GET_PUNTOS_DE_VENTA);
    }


    /**
     * Stores the response before dispatching on its error code, so the same object can be replayed
     * later by onResume or onMapReady. Codes other than those listed leave the stored response and
     * the current view as they are.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        Log.d(PuntosDeVentaActivity.class.getCanonicalName(), "ERROR CODE -> " + response.getErrorCode());
        switch (response.getErrorCode()) {
            // These three codes clear the stored response and show the error view. From there,
            // reintentar can repeat the request.
            case -2:
            case -1:
            case 7:
                setResponse(null);
                setLayout(3);
                showLayout();
                break;
            // Success path: shows the map container, then builds one marker for each sale point
            // that has coordinates.
            case 22:
                setLayout(1);
                showLayout();

                // The cast assumes success responses are ResponseWS. A response restored in
                // onRestoreInstanceState is always deserialized as ResponseWS.
                ResponseWS res = (ResponseWS) response;
                List<Comercio> comercios = new ArrayList<>(res.getExtra().getComercios());

                // Appends to a copy, so a replayed response does not collect them again. The fixed
                // entries are added only when esParxin was set in onCreate.
                agregarPdvEstaticos(comercios);

                ArrayList<MarkerOptions> puntosDeVenta = new ArrayList<>();
                for (Comercio comercio : comercios) {
                    // Sale points with a null or empty latitude or longitude are skipped. For
                    // example, latitud "" with longitud "-57.6" produces no marker.
                    if (comercio.getLatitud() == null ||
                            comercio.getLongitud() == null ||
                            comercio.getLatitud().isEmpty() ||
                            comercio.getLongitud().isEmpty()) {
                        continue;
                    }
                    // getMobile true selects ic_pdv_ambulante. False or null selects ic_pdv_fijo,
                    // so null needs no special handling.
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(
                            comercio.getMobile() != null && comercio.getMobile() ?
                                    R.drawable.ic_pdv_ambulante :
                                    R.drawable.ic_pdv_fijo);
                    // The coordinate strings are parsed with Float.valueOf, so a non-numeric value
                    // throws NumberFormatException and the whole loop stops. The marker title
                    // comes from Comercio.toString.
                    MarkerOptions marcador = new MarkerOptions()
                            .position(new LatLng(Float.valueOf(comercio.getLatitud()), Float.valueOf(comercio.getLongitud())))
                            .icon(bitmapDescriptor)
                            .title(comercio.toString());
                    puntosDeVenta.add(marcador);
                }
                // When this runs from onResume before the map exists, mMap is still null.
                // onMapReady calls recibirRespuesta again with the kept response once the map is
                // available.
                fragment.setmMarkers(puntosDeVenta);
                fragment.armarMapa(mMap);

                break;
            // Ends the session through SEMUtil, passing the server message along.
            case 11:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
        }
    }


    /**
     * Hides all three views first, so at most one is visible afterwards. Layout values without a
     * case leave the screen blank.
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

    /*
     * Configuracion inicial para recibir actualizacion de ubicación
     * */
    private void startLocationUpdates() {
        // A null Looper makes the callback run on the calling thread's looper. Here that is the
        // main thread, because this is called from UI callbacks.
        mFusedLocationClient.requestLocationUpdates(locRequest, mLocationCallback, null);
    }

    /*
     * Actualizar UI con nueva localización
     * */
    private void updateUI(Location loc) {
        // Centres the camera on the fix at zoom 15 without animation, so each update jumps
        // straight to the new position.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(loc.getLatitude(), loc.getLongitude()))
                .zoom(15)
                .build();
        // A fix may come before the map is ready.
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * A cancelled dialog or any other request code leaves updates off and the flag unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the settings dialog is accepted, updates start with the locRequest built before the
        // dialog, and the flag is set so onResume restarts them.
        if (requestCode == PETICION_CONFIG_UBICACION) {
            if (resultCode == RESULT_OK) {
                mRequestingLocationUpdates = true;
                startLocationUpdates(); // Comenzamos con las actualizaciones de ubicación
            }
        }
    }

    /**
     * Redisplays whatever view the layout field currently selects.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    /**
     * With permission granted and the map ready, this turns on the my-location layer and hooks its
     * button. Without permission it asks for it, and onRequestPermissionsResult performs the same
     * setup once access is granted.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (checkPermission()) {
            // Without the map, onMapReady sets up the layer.
            if (mMap == null) return;
            mMap.setMyLocationEnabled(true);
            // Pressing the button triggers enableLocationUpdates and its settings check. Returning
            // false lets the map also run its default action of centring on the user.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (apiClient != null) {
                        //  activar las actualizaciones de ubicación
                        enableLocationUpdates();
                    }
                    return false;
                }
            });
        } else askPermission();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * The content view must be set before the findViewById calls. The task fragment is looked up
     * by tag before a new one is created, and both fragments are added in a single transaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos_de_venta);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);
        setMunicipio(preference.getMunicipio());
        setUsuario(preference.getUsuario());
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormView = findViewById(R.id.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation the retained task fragment is found here and reused, which keeps its
        // running task and lets onResume see it through getmTask.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }
        if (fragment == null) {
            // A new activity instance always starts with fragment null, so a fresh MapFragment is
            // made each time and replaces whatever the container held. getMapAsync is registered
            // before the commit, and onMapReady fires later.
            fragment = (MapFragment) Fragment.instantiate(getApplicationContext(), MapFragment.class.getName());
            fragment.getMapAsync(this);
        }
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();

        // --> Fused Location
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // A result may carry several batched locations. Each one moves the camera, so the last one
        // decides where the camera ends up.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    updateUI(location);
                }
            }
        };

        //inicializar objetos para la conexion
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        //<-- Fused Location

        Long idMunicipio = SEMConfig.ID_MUNI;
        // IDs 77 and 78 turn on the fixed sale points added in agregarPdvEstaticos. Any other ID
        // leaves esParxin false.
        if (idMunicipio.equals(77L) || idMunicipio.equals(78L))
            esParxin = true;

    }

    // Fused Location
    @Override
    public void onLocationChanged(Location location) {
        updateUI(location);
    }

    /**
     * Stores the map first, so the replay below and onConnected both see a non-null mMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Comprobar si hay una respuesta pendiente de mostrar
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        // A client that connected before the map could not set up the my-location layer.
        if (apiClient.isConnected() && checkPermission())
            onConnected(null);
    }

    /**
     * Removes the callback when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // onResume restarts the updates when mRequestingLocationUpdates is set.
        disableLocationUpdates();
    }

    /**
     * The task's result goes through the same dispatch used for replays.
     */
    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    /**
     * getComercios set layout 0 just before starting the task, so this shows the progress bar.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    /**
     * Repeats the map setup done in onConnected once the dialog grants access. A denial or an
     * empty result does nothing and the permission is not requested again. If the map is not ready
     * yet, onMapReady later calls onConnected to finish the setup.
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
                            //  activar las actualizaciones de ubicación
                            enableLocationUpdates();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Runs after onStart and before onResume. The response restored here is therefore already set
     * when onResume replays it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null) {
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            }
            mRequestingLocationUpdates = savedInstanceState.getBoolean("mRequestingLocationUpdates");
        }
    }

    /**
     * The steps run in order: show the current view, replay any kept response, start a request
     * when the task fragment holds none, and restart location updates if they were on. A restored
     * response is drawn at once, and a fresh request is still made when no task is held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Mostrar el layout de Progress o Datos
        showLayout();
        // Comprobar si hay una respuesta pendiente de mostrar
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }

        // Verificar si el fragmento de tarea no tiene otra operación ejecutándose
        if (mTaskFragment.getmTask() == null) {
            getComercios();
        }
        if (mRequestingLocationUpdates) {
            enableLocationUpdates();
        }
    }

    /**
     * The response is written as JSON with Gson because it is not stored in the Bundle as an
     * object. onRestoreInstanceState reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putBoolean("mRequestingLocationUpdates", mRequestingLocationUpdates);
    }

    /**
     * Ignores the task argument and always repeats the sale-point request.
     */
    @Override
    public void realizarOperacion(Task task) {
        getComercios();
    }

    /**
     * Click handler with a View parameter for the error view. It retries only when the task
     * fragment still holds a task and does nothing otherwise.
     */
    public void reintentar(View view) {
        // Si existe una última operación realiza la última operación
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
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
     * Wraps a MarkerOptions so it can receive a loaded bitmap. Equality and hash code delegate to
     * the wrapped options, so two wrappers around the same options are equal and collide in
     * hash-based sets.
     */
    public class PicassoMarker {
        MarkerOptions mMarker;

        PicassoMarker(MarkerOptions marker) {
            mMarker = marker;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PicassoMarker) {
                MarkerOptions marker = ((PicassoMarker) o).mMarker;
                return mMarker.equals(marker);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return mMarker.hashCode();
        }

        /**
         * Logs the failure with its stack trace and leaves the marker icon unchanged.
         */
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e("MapSensoresActivity", "Picasso onBitmapFailed");
            e.printStackTrace();
        }

        /**
         * Replaces the icon on the wrapped options. A marker already added to the map from these
         * options is not changed by this.
         */
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mMarker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

}
