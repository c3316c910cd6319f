/*
 * Lists the active parkings stored in SharedPreference and reports a tapped one to the host
 * activity through OnEstacionamientoSelectedListener, which the host must implement. onCreate
 * builds the preference helper and the adapter before onCreateView calls updateUI. updateUI
 * reloads the stored parkings into the adapter each time the view is created.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.List;

public class EstacionamientoMultipleFragment extends ListFragment {

    /**
     * Set in onAttach and used by onListItemClick to report the tapped parking.
     */
    OnEstacionamientoSelectedListener mEstacionamientoListener;
    private SharedPreference preference;

    public void addAllLast(List<EstacionamientoActivo> estacionamientos) {
        ((EstacionamientoAdapter) getListAdapter()).addAllLast(estacionamientos);
    }

    /**
     * Fails at attach time with ClassCastException when the host does not implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(context instanceof OnEstacionamientoSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement OnEstacionamientoSelectedListener");
        }
        mEstacionamientoListener = (OnEstacionamientoSelectedListener) context;
    }

    /**
     * Assigns the listener only below Android M; newer levels rely on the Context overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            if (!(activity instanceof OnEstacionamientoSelectedListener)) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnEstacionamientoSelectedListener");
            }
            mEstacionamientoListener = (OnEstacionamientoSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so preference and the adapter survive configuration changes
        // while the view is recreated.
        setRetainInstance(true);
        preference = new SharedPreference(getActivity());
        EstacionamientoAdapter adapter = new EstacionamientoAdapter(getActivity(), new ArrayList<EstacionamientoActivo>());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estacionamiento_multiple,
                container, false);
        // Reloads the rows each time the view is created; it depends on onCreate, which runs
        // first, having set preference.
        updateUI();
        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position,
                                long id) {
        // Passes the adapter item at the tapped position, which is the same object shown in that
        // row.
        mEstacionamientoListener
                .onEstacionamientoSelected(((EstacionamientoAdapter) getListAdapter())
                        .getItem(position));
    }

    public void updateUI() {
        addAllLast(preference.getEstacionamientos());
    }

    /**
     * Interface del fragmento para certificar que el activity realice la implementacion del metodo para cuando
     * se selecciono un estacionamiento en la lista.
     */
    public interface OnEstacionamientoSelectedListener {
        void onEstacionamientoSelected(EstacionamientoActivo estacionamiento);
    }

    /**
     * Clase privada utilizada para crear la lista de estacionamientos activos.
     */
    private class EstacionamientoAdapter extends ArrayAdapter<EstacionamientoActivo> {

        private List<EstacionamientoActivo> estacionamientoActivos;

        EstacionamientoAdapter(Context context, List<EstacionamientoActivo> from) {
            super(context, R.layout.estacionamiento_row, from);
            this.estacionamientoActivos = from;
        }

        /**
         * Despite its name, this clears the list before adding, so repeated updateUI calls replace
         * the rows and add no duplicates.
         */
        private void addAllLast(List<EstacionamientoActivo> list) {
            this.estacionamientoActivos.clear();
            this.estacionamientoActivos.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder;

            // A new row looks up its three text views once and keeps them in its tag; a recycled
            // row reads them back from the tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.estacionamiento_row, null);

                holder = new ViewHolder();

                holder.patente = convertView.findViewById(R.id.patente_text);
                holder.zona = convertView.findViewById(R.id.zona_text);
                holder.inicio = convertView.findViewById(R.id.inicio_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Zona zona = estacionamientoActivos.get(position).getZona();

            // Each field is a formatted string resource, rendered as HTML through
            // SEMUtil.fromHtml.
            holder.patente.setText(
                    SEMUtil.fromHtml(getString(R.string.em_patente_inicio, estacionamientoActivos.get(position).getMatricula()))
            );

            // A parking with no zona still shows the zone label, filled with an empty name.
            if (zona != null) {
                holder.zona.setText(
                        SEMUtil.fromHtml(getString(R.string.em_zona_inicio, zona.getName()))
                );
            } else {
                holder.zona.setText(
                        SEMUtil.fromHtml(getString(R.string.em_zona_inicio, ""))
                );
            }

            holder.inicio.setText(
                    SEMUtil.fromHtml(getString(R.string.em_hora_inicio, estacionamientoActivos.get(position).getHora()))
            );
            return convertView;
        }
    }
/** Fin clase auxiliar **/

    private static class ViewHolder {
        /**
         * Row text views cached by getView and filled once when the row is inflated.
         */
        TextView patente;
        TextView zona;
        TextView inicio;
    }
}
