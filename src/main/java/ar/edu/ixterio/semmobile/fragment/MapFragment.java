package ar.edu.ixterio.semmobile.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que contiene una o mas capas en el mapa.
 */
public class MapFragment extends SupportMapFragment {

    private List<MarkerOptions> mMarkers;
    private Activity mActivity;

    /**
     * Arma el mapa con considerando todos los moarcadores con un nivel de zoom de 15.
     */
    public void armarMapa(GoogleMap googleMap){
        // Uses zoom 15, which only applies when no activity is attached.
        armarMapa(googleMap, 15);
    }

    /**
     * Arma el mapa agregando todos los marcadores que tiene asignados
     * y realizando una correcta posicion de las camaras y el nivel de zoom a considerar.
     */
    public void armarMapa(GoogleMap googleMap, float zoomNivel){
        // An empty list is skipped because LatLngBounds.Builder.build() throws when no point was
        // included.
        if(mMarkers != null && mMarkers.size() > 0 && googleMap != null){
            //Limpia el mapa antes de volver a armarlo
            googleMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            //Comienzo a agregar los marcadores al mapa
            for (MarkerOptions mMarker : mMarkers) {
                googleMap.addMarker(mMarker);
                builder.include(mMarker.getPosition());
            }

            //Mueve la camara para abarcar todos los marcadores.
            CameraUpdate cameraUpdate;
            int padding = 10;
            // With an activity, the camera fits the bounds of all markers on a full-screen size
            // with 10 px padding; without one, it centers on the first marker at zoomNivel.
            if(mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
            }else{
                CameraPosition cameraPosition = new CameraPosition.Builder().target(mMarkers.get(0).getPosition()).zoom(zoomNivel).build();
                cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            }
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, onAttach(Context) sets the field, so this overload only stores it on
        // older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = activity;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the markers read from the arguments across activity
        // recreation, so they are not parsed again.
        setRetainInstance(true);
        if(getArguments()!=null){
            // Every element under "markers" must be an MarkerOptions, or the cast below throws
            // ClassCastException; a missing key leaves mMarkers unchanged.
            ArrayList<Parcelable> markerObjs = getArguments().getParcelableArrayList("markers");
            if (markerObjs != null) {
                mMarkers = new ArrayList<>(markerObjs.size());
                for (Parcelable object : markerObjs) {
                    mMarkers.add((MarkerOptions) object);
                }
            }
        }
    }

    /**
     * Stores the given list itself; it takes effect on the next armarMapa call.
     */
    public void setmMarkers(List<MarkerOptions> mMarkers) {
        this.mMarkers = mMarkers;
    }
}
