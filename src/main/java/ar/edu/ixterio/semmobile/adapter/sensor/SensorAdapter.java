/*
 * Lists parking sensors in a RecyclerView, one row per sensor. Each row shows the sensor's
 * external code, full address and a translated, colored status. addAll swaps the whole list and
 * redraws. onBindViewHolder fills a row and wires its tap to OnSelect.select with that row's
 * sensor.
 */
package ar.edu.ixterio.semmobile.adapter.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.interfaces.OnSelect;
import ar.edu.ixterio.semmobile.model.Sensor;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The parking places of a search, one row each (code, address and state); tapping a row hands its
 * sensor to the OnSelect.
 */
public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.ViewHolder> {

    private final Context context;
    private final OnSelect onSelect;
    /**
     * Owned by the adapter and changed only through addAll. The caller's list is copied in, not
     * kept.
     */
    private final List<Sensor> sensores = new ArrayList<>();

    public SensorAdapter(Context context, OnSelect onSelect) {
        this.context = context;
        this.onSelect = onSelect;
    }

    /**
     * Shows these sensors in place of the previous ones.
     */
    public void addAll(List<Sensor> lista) {
        // Clearing first makes addAll a replacement, not an append. An empty list leaves no rows.
        sensores.clear();
        sensores.addAll(lista);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but false keeps the row detached, because
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.sensor_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Sensor sensor = sensores.get(position);
        holder.codigo.setText(sensor.getExternalDeviceId());
        holder.direccion.setText(sensor.getFullAddress());
        // Text and color both derive from the same status through SEMUtil, so they stay consistent
        // for every row.
        holder.estado.setText(SEMUtil.translateStatus(sensor.getStatus()));
        holder.estado.setTextColor(SEMUtil.statusColor(context, sensor.getStatus()));
        // The listener is set on every bind because holders are reused for other positions. The
        // lambda captures this position's sensor, not the holder's first one.
        holder.itemView.setOnClickListener(v -> onSelect.select(sensor));
    }

    @Override
    public int getItemCount() {
        return sensores.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView codigo;
        final TextView direccion;
        final TextView estado;

        ViewHolder(View view) {
            super(view);
            codigo = view.findViewById(R.id.sensor_code);
            direccion = view.findViewById(R.id.sensor_address);
            estado = view.findViewById(R.id.sensor_status);
        }
    }
}
