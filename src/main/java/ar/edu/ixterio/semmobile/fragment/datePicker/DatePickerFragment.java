/*
 * Shows a date picker that opens on today's date and delivers the chosen date to the host
 * activity. The host must implement DatePickerDialog.OnDateSetListener. The two constructor flags
 * live in the arguments so they survive recreation. They decide whether today bounds the range
 * from above, from below or both.
 */
package ar.edu.ixterio.semmobile.fragment.datePicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker opening on today, whose date goes to the host activity (a
 * DatePickerDialog.OnDateSetListener). The flags allow dates after and before today.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * The fragment manager uses this constructor on recreation, and the arguments set earlier are
     * restored with the fragment.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(boolean fechasFuturas, boolean fechasPasadas) {
        Bundle args = new Bundle();
        args.putBoolean("fechasFuturas", fechasFuturas);
        args.putBoolean("fechasPasadas", fechasPasadas);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar hoy = Calendar.getInstance();
        // The host activity is cast to the listener, so a host that doesn't implement it throws
        // ClassCastException here.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), (DatePickerDialog.OnDateSetListener) requireActivity(),
                hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        // Without future dates, today is the maximum; without past dates, it is the minimum. With
        // both flags false, only today can be chosen.
        if (!requireArguments().getBoolean("fechasFuturas"))
            dialog.getDatePicker().setMaxDate(hoy.getTimeInMillis());
        if (!requireArguments().getBoolean("fechasPasadas"))
            dialog.getDatePicker().setMinDate(hoy.getTimeInMillis());
        return dialog;
    }
}
