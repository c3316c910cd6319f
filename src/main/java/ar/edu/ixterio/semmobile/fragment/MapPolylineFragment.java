package ar.edu.ixterio.semmobile.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que contiene una o mas capas en el mapa.
 */
public class MapPolylineFragment extends SupportMapFragment {

    private List<PolylineOptions> mLines;
    private Activity mActivity;


    /**
     * Arma el mapa agregando todas las lineas que tiene asignadas
     * y realizando una correcta posicion de las camaras y el nivel de zoom a considerar.
     */
    public void armarMapa(GoogleMap googleMap){
        // An empty list is skipped because LatLngBounds.Builder.build() throws when no point was
        // included.
        if(mLines != null && mLines.size() > 0 && googleMap != null){
            //Limpia el mapa antes de volver a armarlo
            googleMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //Comienzo a agregar las lineas al mapa
            for (PolylineOptions mLine : mLines) {
                googleMap.addPolyline(mLine);
                for (LatLng lat : mLine.getPoints()){
                    builder.include(lat);
                }
            }

            //Mueve la camara para abarcar todos los puntos.
            CameraUpdate cameraUpdate;
            int padding = 10;
            // With an activity, the camera fits every line point with 10 px padding. Without one,
            // it centers on the first point of the first line at zoom 15, so that line needs at
            // least one point.
            if(mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
            }else{
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mLines.get(0).getPoints().get(0))
                        .zoom(15)
                        .build();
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
        // Retaining the instance keeps the lines read from the arguments across activity
        // recreation.
        setRetainInstance(true);
        if(getArguments()!=null){
            // Every element under "lines" must be an PolylineOptions, or the cast throws
            // ClassCastException; a missing key leaves mLines unchanged.
            ArrayList<Parcelable> lineObjs = getArguments().getParcelableArrayList("lines");
            if (lineObjs != null) {
                mLines = new ArrayList<>(lineObjs.size());
                for (Parcelable object : lineObjs) {
                    mLines.add((PolylineOptions) object);
                }
            }
        }
    }

    public void setmLines(List<PolylineOptions> mLines) {
        this.mLines = mLines;
    }
}
