/*
 * Shows a list of Abono items for a matricula and lets the user choose one to buy. Rows arrive
 * through addAllLast, which appends them to the adapter and stores the matricula they belong to.
 * Tapping a row's pay card opens a confirmation dialog, and its positive button passes the
 * matricula and Abono to BuscarAbonoActivity.comprarAbono. start and cancel run at most one
 * SEMAsyncTask at a time, guarded by mRunning, and the host activity must implement TaskCallbacks.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.comprarabono.BuscarAbonoActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.abono.Abono;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuscarAbonoFragment extends ListFragment implements FragmentTask {

  /**
   * Taken from the host on every attach and handed to each new SEMAsyncTask built in start.
   */
  private TaskCallbacks mCallbacks;
  /**
   * Set true by start and cleared by cancel or setRunning(false); while it is true, further start
   * calls are ignored.
   */
  private boolean mRunning;
  private SEMAsyncTask semAsyncTask;
  private Task mTask;
  /**
   * Stays null until addAllLast stores the matricula for the loaded rows; row clicks read it when
   * the click happens, not when the row is bound.
   */
  private String matricula = null;
  /**
   * Loaded from SharedPreference in onCreate and can be replaced later through setMunicipio.
   */
  private Municipio municipio;

  /**
   * The host must be a BuscarAbonoActivity, or the cast in buscarAbonoActivity throws
   * ClassCastException.
   */
  private void comprarAbono(String matricula, Abono abono) {
    buscarAbonoActivity().comprarAbono(matricula, abono);
    return;
  }


  private BuscarAbonoActivity buscarAbonoActivity() {
    return (BuscarAbonoActivity) getActivity();
  }

  private void mostrarDialogoConfirmarIniciarCompraAbono(String matricula, Abono abono) {

    Resources resources = this.getResources();
    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(
      this.getActivity());

    alertDialogBuilder.setTitle(resources.getString(R.string.confirmacion));
    alertDialogBuilder.setMessage(resources.getString(R.string.dialog_inicio_compra_abono, matricula));

    alertDialogBuilder.setPositiveButton(resources.getString(R.string.continuar),
      (dialog, id) -> comprarAbono(matricula, abono));

    alertDialogBuilder.setNegativeButton(resources.getString(R.string.cancelar), (dialog, id) -> dialog.cancel());

    alertDialogBuilder.setNegativeButton(resources.getString(R.string.cancelar),
      (dialog, id) -> dialog.cancel());

    Dialog infoDialog = alertDialogBuilder.create();

    // Without this, a back press or a tap outside would close the dialog; with it, only the two
    // buttons can.
    infoDialog.setCancelable(false);
    infoDialog.show();
  }

  /**
   * Appends and does not replace, so a new search must call clearList first or old rows stay. With
   * 3 rows shown, adding 2 more gives 5.
   */
  public void addAllLast(List<Abono> lstAbonos, String matricula) {
    ((AbonoAdapter) getListAdapter()).addAllLast(lstAbonos);
    this.setMatricula(matricula);
  }

  /**
   * Does nothing when no task is running; nulling the field makes the next start build a fresh
   * SEMAsyncTask.
   */
  public void cancel() {
    if (mRunning) {
      semAsyncTask.cancel(true);
      semAsyncTask = null;
      mRunning = false;
    }
  }

  public void clearList() {
    ((AbonoAdapter) getListAdapter()).clearList();
  }

  public String getMatricula() {
    return matricula;
  }

  public Municipio getMunicipio() {
    return municipio;
  }

  public Task getmTask() {
    return mTask;
  }

  public boolean isRunning() {
    return mRunning;
  }

  /**
   * Before API 23 the check runs here; from API 23 on, only onAttach(Context) sets mCallbacks.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      if (!(activity instanceof TaskCallbacks)) {
        throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
      }
      mCallbacks = (TaskCallbacks) activity;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails fast on attach, so start never hands SEMAsyncTask a null mCallbacks.
    if (!(context instanceof TaskCallbacks)) {
      throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
    }
    mCallbacks = (TaskCallbacks) context;
    // A new activity after rotation gets an adapter of its own over the same rows.
    if (getListAdapter() != null)
      setListAdapter(new AbonoAdapter(context, ((AbonoAdapter) getListAdapter()).getAbonos()));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes, so the running task, the loaded list and the plate
    // number survive rotation; mCallbacks and the adapter's activity are re-set on each attach.
    setRetainInstance(true);

    SharedPreference sharedPreference = new SharedPreference(getActivity());
    municipio = sharedPreference.getMunicipio();

    // Starts as an empty mutable list, because addAllLast and clearList change this same list in
    // place.
    setListAdapter(new AbonoAdapter(getActivity(), new ArrayList<Abono>()));
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  public void setMatricula(String matricula) {
    this.matricula = matricula;
  }

  public void setMunicipio(Municipio municipio) {
    this.municipio = municipio;
  }

  @Override
  public void setRunning(Boolean isRunning) {
    mRunning = isRunning;
  }

  public void setmTask(Task mTask) {
    this.mTask = mTask;
  }

  /**
   * A second call while a task runs is dropped without error, and its task and parameters are
   * lost.
   */
  public void start(Task task, HashMap<String, Object> parameters) {
    if (!mRunning) {
      mTask = task;
      semAsyncTask = new SEMAsyncTask(mCallbacks, this);
      semAsyncTask.executeTask(task, parameters);
      mRunning = true;
    }
  }

  /**
   * Keeps its own references to the context and the list passed in, and ArrayAdapter reads its
   * items from that same list, so changes through abonos show after notifyDataSetChanged.
   */
  private class AbonoAdapter extends ArrayAdapter<Abono> {

    private Context context;
    private List<Abono> abonos;

    /**
     * Looks up each child view the first time it is needed and caches it, so recycled rows skip
     * repeated findViewById calls.
     */
    private class ViewHolder {

      private View mRow;

      private TextView nombre = null;
      private TextView zona = null;
      private TextView tipo = null;
      private TextView monto = null;
      private TextView periodoAbono = null;
      private TextView tipoFrentista = null;
      private MaterialCardView pagar = null;

      private ViewHolder(View row) {
        super();
        this.mRow = row;
      }

      public CardView getCard() {
        if (pagar == null) {
          pagar = mRow.findViewById(R.id.card_pagar);
        }
        return pagar;
      }

      public TextView getMonto() {
        if (monto == null) {
          monto = mRow.findViewById(R.id.valueMonto);
        }
        return monto;
      }

      public TextView getNombre() {
        if (nombre == null) {
          nombre = mRow.findViewById(R.id.valueNombre);
        }
        return nombre;
      }

      public TextView getPeriodoAbono() {
        if (periodoAbono == null) {
          periodoAbono = mRow.findViewById(R.id.valuePeriodoAbonoView);
        }
        return periodoAbono;
      }

      public TextView getTipo() {
        if (tipo == null) {
          tipo = mRow.findViewById(R.id.valueTipo);
        }
        return tipo;
      }

      public TextView getTipoFrentista() {
        if (tipoFrentista == null) {
          tipoFrentista = mRow.findViewById(R.id.value_tipo_frentista);
        }
        return tipoFrentista;
      }

      public TextView getZona() {
        if (zona == null) {
          zona = mRow.findViewById(R.id.valueZona);
        }
        return zona;
      }

    }

    private AbonoAdapter(Context context, List<Abono> objects) {
      super(context, R.layout.fragment_buscar_abono, objects);

      this.setContext(context);
      this.setAbonos(objects);
    }

    private void addAllLast(List<Abono> lstAbonos) {
      abonos.addAll(lstAbonos);
      notifyDataSetChanged();
    }

    private void clearList() {
      abonos.clear();
      notifyDataSetChanged();
    }

    public List<Abono> getAbonos() {
      return abonos;
    }

    /**
     * Returns the stored context, which onAttach replaces by building a new adapter for the new
     * activity.
     */
    @Override
    public Context getContext() {
      return context;
    }

    /**
     * Reuses the holder stored in the view's tag when Android supplies a recycled row, and
     * inflates a new row only when view is null.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      final Abono abono = getItem(position);

      ViewHolder holder = null;

      if (view == null) {
        // Requires the adapter context to be an Activity; onCreate and onAttach both supply one.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        view = inflater.inflate(R.layout.fragment_buscar_abono, null);

        holder = new ViewHolder(view);
        view.setTag(holder);
      }
      else {
        holder = (ViewHolder) view.getTag();
      }

      holder.getNombre().setText(abono.getNombre());
      holder.getZona().setText(abono.getZona().getName());
      holder.getTipo().setText(abono.getTipoAbono());
      holder.getPeriodoAbono().setText(abono.formatPeriodo());

      // Joins the currency symbol string and the total with one space between them.
      holder.getMonto().setText(String.format("%s %s", getString(R.string.cash_symbol), abono
        .getMontoTotal()));

      // Set again on every bind, so a recycled row buys the Abono it now shows and not the one it
      // showed before.
      holder.getCard().setOnClickListener((v) -> {
        showPurchaseConfirmation(BuscarAbonoFragment.this, getMatricula(), abono);
      });

      TextView tipoFrentista = holder.getTipoFrentista();

      // Rows that are not frentista hide this field with GONE, so it takes no space, but its text
      // is still set.
      tipoFrentista.setVisibility(abono.esAbonoFrentista() ? View.VISIBLE : View.GONE);
      tipoFrentista.setText(abono.getTipoFrentista());

      return view;
    }

    public void setAbonos(List<Abono> objects) {
      this.abonos = objects;
    }

    public void setContext(Context context) {
      this.context = context;
    }

  }

  /**
   * Lets the adapter reach the fragment's private dialog method through an explicit fragment
   * reference.
   */
  static void showPurchaseConfirmation(BuscarAbonoFragment fragment, String matricula, Abono abono) {
    fragment.mostrarDialogoConfirmarIniciarCompraAbono(matricula, abono);
  }
}
