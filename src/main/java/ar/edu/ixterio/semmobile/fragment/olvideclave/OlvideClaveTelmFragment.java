/*
 * The forgotten-password form for a mobile line, hosted in OlvideClaveActivity. Both the
 * keyboard's done action and the button first ask the activity to verify reCAPTCHA.
 * attemptOlvideClave then reads the line, switches the activity to its progress layout and starts
 * OLVIDE_CLAVE_TELM on the activity's task fragment. The request carries the municipio's urlSem
 * and the activity's reCAPTCHA token.
 */
package ar.edu.ixterio.semmobile.fragment.olvideclave;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.OlvideClaveActivity;
import ar.edu.ixterio.semmobile.tasks.Task;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Forgotten-password form of the municipios whose users register a mobile line with an e-mail
 * (TELM): the line goes with the reCAPTCHA token, and the new password to the account's e-mail.
 */
public class OlvideClaveTelmFragment extends Fragment {

    private TextInputLayout mLayout;
    private TextInputEditText mEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form view is handed to the activity so it can control that view alongside its own
        // layouts.
        View rootView = inflater.inflate(R.layout.fragment_olvide_clave_telg, container, false);
        ((OlvideClaveActivity) getActivity()).setmFormView(rootView.findViewById(R.id.form));
        mLayout = rootView.findViewById(R.id.cel_input_layout);
        mEditText = rootView.findViewById(R.id.cel_edit_text);
        mEditText.setOnEditorActionListener((v, id, e) -> {
            // IME_NULL covers the Enter key of a hardware keyboard. Either action goes through the
            // reCAPTCHA check, not straight to the request.
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                ((OlvideClaveActivity) getActivity()).verificarRecaptcha();
                return true;
            }
            return false;
        });
        rootView.findViewById(R.id.olvide_clave_button).setOnClickListener(v -> ((OlvideClaveActivity) getActivity()).verificarRecaptcha());
        return rootView;
    }

    public void attemptOlvideClave() {
        OlvideClaveActivity activity = (OlvideClaveActivity) getActivity();
        // A running task makes this a no-op, so the request cannot be sent twice.
        if (activity.getmTaskFragment().isRunning())
            return;
        mLayout.setError(null);
        mLayout.setErrorEnabled(false);
        // The text is not trimmed, so a line of only spaces passes the empty check.
        String celular = mEditText.getText().toString();
        if (TextUtils.isEmpty(celular)) {
            mLayout.setError(getString(R.string.error_field_required));
            mEditText.requestFocus();
            return;
        }
        // Layout 0 is progress, set before the task starts.
        activity.setLayout(0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("urlSem", activity.getMunicipio().getUrlSem());
        params.put("celular", celular);
        params.put("tokenReCaptcha", activity.getTokenReCaptcha());
        activity.getmTaskFragment().start(Task.OLVIDE_CLAVE_TELM, params);
    }

    /**
     * Gives the activity the field's input layout.
     */
    public TextInputLayout getmLayout() {
        return mLayout;
    }
}
