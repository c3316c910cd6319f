// Stand-in for the Google Maps SDK (a renderer): a plain fragment whose view is an empty frame;
// getMapAsync hands its GoogleMap to the callback, on the main looper, once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback callback : new ArrayList<>(pending))
                callback.onMapReady(map);
            pending.clear();
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null)
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        else
            pending.add(callback);
    }
}
