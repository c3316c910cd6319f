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

import g0.a_2;
import g0.b_2;
import g0.c_2;

import i0.k_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que contiene una o mas capas en el mapa.
 */
public class MapPolygonFragment extends g0.h_2 {

    private List<k_2> mLines;
    private Activity mActivity;



    /**
     * Arma el mapa agregando todos los poligonos que tiene asignados
     * y realizando una correcta posicion de las camaras y el nivel de zoom a considerar.
     */
    public void armarMapa(c_2 mapHandler){
        // An empty list is skipped because LatLngBounds.Builder.build() throws when no point was
        // included.
        if(mLines != null && mLines.size() > 0 && mapHandler != null){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //Comienzo a agregar los poligonos al mapa
            for (k_2 mLine : mLines) {
                mapHandler.b(mLine);
                for (LatLng lat : mLine.L()){
                    builder.include(lat);
                }
            }

            //Mueve la camara para abarcar todos los puntos.
            a_2 cameraUpdate;
            int padding = 10;
            // With an activity, the camera fits every polygon point with 10 px padding. Without
            // one, it centers on the first point of the first polygon at zoom 15, so that polygon
            // needs at least one point.
            if(mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cameraUpdate = b_2.b(builder.build(), width, height, padding);
            }else{
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mLines.get(0).L().get(0))
                        .zoom(15)
                        .build();
                cameraUpdate = b_2.a(cameraPosition);
            }
            mapHandler.d(cameraUpdate);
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

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the polygons read from the arguments across activity
        // recreation.
        setRetainInstance(true);
        if(getArguments()!=null){
            // Every element under "lines" must be an i0.k_2, or the cast throws
            // ClassCastException; a missing key leaves mLines unchanged.
            ArrayList<Parcelable> markerObjs = getArguments().getParcelableArrayList("lines");
            if (markerObjs != null) {
                mLines = new ArrayList<>(markerObjs.size());
                for (Parcelable object : markerObjs) {
                    mLines.add((k_2) object);
                }
            }
        }
    }

    public void setmLines(List<k_2> mLines) {
        this.mLines = mLines;
    }
}
