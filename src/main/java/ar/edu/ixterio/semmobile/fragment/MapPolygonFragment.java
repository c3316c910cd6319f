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

import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que contiene una o mas capas en el mapa.
 */
public class MapPolygonFragment extends SupportMapFragment {

    private List<PolygonOptions> mPolygons;
    private Activity mActivity;



    /**
     * Arma el mapa agregando todos los poligonos que tiene asignados
     * y realizando una correcta posicion de las camaras y el nivel de zoom a considerar.
     */
    public void armarMapa(GoogleMap googleMap){
        // An empty list is skipped because LatLngBounds.Builder.build() throws when no point was
        // included.
        if(mPolygons != null && mPolygons.size() > 0 && googleMap != null){
            //Limpia el mapa antes de volver a armarlo
            googleMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //Comienzo a agregar los poligonos al mapa
            for (PolygonOptions mPolygon : mPolygons) {
                googleMap.addPolygon(mPolygon);
                for (LatLng lat : mPolygon.getPoints()){
                    builder.include(lat);
                }
            }

            //Mueve la camara para abarcar todos los puntos.
            CameraUpdate cameraUpdate;
            int padding = 10;
            // With an activity, the camera fits every polygon point with 10 px padding. Without
            // one, it centers on the first point of the first polygon at zoom 15, so that polygon
            // needs at least one point.
            if(mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
            }else{
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mPolygons.get(0).getPoints().get(0))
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
        // Retaining the instance keeps the polygons read from the arguments across activity
        // recreation.
        setRetainInstance(true);
        if(getArguments()!=null){
            // Every element under "lines" must be an PolygonOptions, or the cast throws
            // ClassCastException; a missing key leaves mPolygons unchanged.
            ArrayList<Parcelable> polygonObjs = getArguments().getParcelableArrayList("lines");
            if (polygonObjs != null) {
                mPolygons = new ArrayList<>(polygonObjs.size());
                for (Parcelable object : polygonObjs) {
                    mPolygons.add((PolygonOptions) object);
                }
            }
        }
    }

    public void setmPolygons(List<PolygonOptions> mPolygons) {
        this.mPolygons = mPolygons;
    }
}
