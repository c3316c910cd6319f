/*
 * Shows the app's settings as a list of preference headers, each opening one of three fragments:
 * alarm, notifications or payment type. A single static listener keeps a preference's summary in
 * step with its value and is reused by the alarm and payment fragments. onBuildHeaders reads the
 * stored municipio and drops the second header when payment choices do not apply. The alarm
 * fragment reacts to its own preference writes by cancelling a scheduled broadcast or WorkManager
 * work. The payment fragment builds its list choices from the municipio's comma-separated method
 * codes before binding the summary.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.work.WorkManager;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.receiver.AlarmaReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SettingsActivity extends AppCompatPreferenceActivity {

    public static final String KEY_ALARMA_SWITCH = "alarma_switch",
    KEY_ALARMA_FREQUENCY = "alarma_frequency",
    KEY_ALARMA_TIME = "alarma_time",
    KEY_ALARMA_ACTIVADA = "alarma_activada",
    KEY_TIPO_DE_PAGO = "tipo_pago",
    KEY_NOTIFICATIONS_SEM = "notifications_sem";

    /**
     * Shared by every bound preference: a list shows the label of the matching entry, a ringtone
     * shows its title or the silent text, and anything else shows the raw string. Returning true
     * lets the new value be stored.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Expects a non-null value; bindPreferenceSummaryToValue passes "" when nothing is
            // stored.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if (preference instanceof RingtonePreference) {
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                    // A URI that no longer resolves to a ringtone leaves the summary empty instead
                    // of showing a stale title.
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * The listener is attached and then called once by hand with the stored string, so the summary
     * is right before any change. The stored value for this key must be a String, since getString
     * throws ClassCastException otherwise.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * True only when metodoPago is non-null, non-empty and splits on commas into more than one
     * piece. Example: "epagos,pim" gives 2 and true; "pim" gives 1 and false; "pim," also gives 1,
     * since split drops trailing empty pieces. The municipio itself must not be null.
     */
    private boolean hayVariosMetodos(Municipio municipio) {
        return Objects.nonNull(municipio.getMetodoPago()) && !municipio.getMetodoPago().isEmpty() && new ArrayList<>(Arrays.asList(municipio.getMetodoPago().split(","))).size() > 1;
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks the size bits of screenLayout; XLARGE is the largest size value, so this is true
        // only on extra-large screens, and that alone turns on the two-pane layout below.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Header fragments are checked against this list of class names; any other name is
        // rejected and that header cannot be opened.
        return PreferenceFragment.class.getName().equals(fragmentName) || AlarmaPreferenceFragment.class.getName().equals(fragmentName) || NotificationPreferenceFragment.class.getName().equals(fragmentName) || TiposPagoPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);

        Municipio municipio  = new SharedPreference(this).getMunicipio();

        // Index 1 is the second header in pref_headers, so that resource must define at least two
        // headers or get(1) throws. The header is removed when the municipio has at most one
        // method, or has neither voluntary payment nor credit loading enabled.
        if (!this.hayVariosMetodos(municipio) || (!municipio.getPagoVoluntarioHabilitado() && !municipio.getCargaCreditoHabilitada())) {
            target.get(1).summary = "Carga de crédito no habilitada";
            target.remove(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    /**
     * Kept alive from onCreate to onDestroy; it both shows the alarm preferences and reacts to
     * every change in the default shared preferences while it exists.
     */
    public static class AlarmaPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private Context mContext;

        public void onAttach(Context context) {
            super.onAttach(context);
            // Stored for WorkManager.getInstance in the change listener.
            mContext = context;
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_alarma);
            setHasOptionsMenu(true);

            // pref_alarma must contain a preference with this key, or findPreference returns null
            // and the binding fails.
            bindPreferenceSummaryToValue(findPreference(KEY_ALARMA_FREQUENCY));
            // Registered in onCreate rather than onResume, so changes are seen even while the
            // fragment is not visible, until onDestroy.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the switch key takes the first branch; any other key, and a null key, cancels
            // WorkManager work. The alarm is torn down only when the switch is now off and the
            // activated flag is still true.
            if ((key != null) && key.equals(SettingsActivity.KEY_ALARMA_SWITCH)) {
                if (!sharedPreferences.getBoolean(SettingsActivity.KEY_ALARMA_SWITCH, false) && sharedPreferences.getBoolean(SettingsActivity.KEY_ALARMA_ACTIVADA, false)) {
                    Intent intent = new Intent(this.getActivity(), AlarmaReceiver.class);
                    // AlarmManager.cancel removes only an alarm whose PendingIntent matches this
                    // one, meaning the same receiver class and request code 0.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);

                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }

                    // This write fires this listener again with KEY_ALARMA_ACTIVADA, which takes
                    // the else branch below.
                    sharedPreferences.edit().putBoolean(SettingsActivity.KEY_ALARMA_ACTIVADA, false).apply();
                }
            } else {
                // Cancels all of the app's WorkManager work, not just work tied to the changed
                // key.
                WorkManager.getInstance(mContext).cancelAllWork();
            }
        }
    }

    /**
     * Listens only between onResume and onPause, so changes made while it is off screen are not
     * seen.
     */
    public static class NotificationPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            addPreferencesFromResource(R.xml.pref_notification);
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            super.onPause();
        }

        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            SharedPreference preference = new SharedPreference(getActivity());
            Municipio municipio = preference.getMunicipio();

            // Any change to this key, whichever way it goes, sets the stored notificacionSem flag
            // to false.
            if (key.equals(SettingsActivity.KEY_NOTIFICATIONS_SEM)) {

                preference.setNotificacionSem(false);
            }
        }
    }

    public static class TiposPagoPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            SharedPreference preference = new SharedPreference(getActivity());
            Municipio municipio = preference.getMunicipio();
            // The preferences are loaded only when voluntary payment is enabled and
            // pagoVoluntarioConsulta is false, or when credit loading is enabled; otherwise the
            // screen stays empty.
            if ((municipio.getPagoVoluntarioHabilitado() && !municipio.getPagoVoluntarioConsulta()) || municipio.getCargaCreditoHabilitada()) {
                addPreferencesFromResource(R.xml.pref_tipopago);
                // The entries are replaced first, so the first summary is looked up in the
                // municipio's methods.
                setListPreferenceData((ListPreference) findPreference(KEY_TIPO_DE_PAGO), municipio);
                bindPreferenceSummaryToValue(findPreference(KEY_TIPO_DE_PAGO));
            }
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));

                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            super.onPause();
        }

        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }

        /**
         * Builds two arrays: values hold the raw codes and entries hold display labels. The two
         * grow in step only when every code is one of the ten recognised here, because an unknown
         * code adds a value with no label. Codes are matched exactly, with no trimming or case
         * folding, so "epagos, pim" leaves " pim" unmatched.
         */
        protected void setListPreferenceData(ListPreference lp, Municipio municipio) {
            ArrayList<String> list = new ArrayList<>(Arrays.asList(municipio.getMetodoPago().split(",")));
            ArrayList<String> lista_viejo = new ArrayList<>();

            Iterator<String> iterator = list.iterator();

            while (iterator.hasNext()) {
                String m = iterator.next();
                if ("decidir".equals(m)) {
                    lista_viejo.add("Decidir SPS");
                }

                if ("epagos".equals(m)) {
                    lista_viejo.add("EPagos");
                }

                if ("ecopago".equals(m)) {
                    lista_viejo.add("Eco Pago");
                }

                if ("ecash".equals(m)) {
                    lista_viejo.add("Ecash");
                }

                if ("linkpago".equals(m)) {
                    lista_viejo.add("Link Pago");
                }

                if ("mercadopago".equals(m)) {
                    lista_viejo.add("Mercado Pago");
                }

                if ("todopago".equals(m)) {
                    lista_viejo.add("Todo Pago");
                }

                if ("pim".equals(m)) {
                    lista_viejo.add("Pim");
                }

                if ("macroclick".equals(m)) {
                    lista_viejo.add("Macro Click");
                }

                if ("bancard".equals(m)) {
                    lista_viejo.add("Bancard");
                }
            }

            // TODO: strings hardcoded
            list.add(0, "todos");
            lista_viejo.add(0, "Todos");
            CharSequence[] entries = lista_viejo.toArray(new CharSequence[lista_viejo.size()]);
            CharSequence[] entryValues = list.toArray(new CharSequence[list.size()]);
            lp.setEntries(entries);
            lp.setEntryValues(entryValues);
            lp.setDefaultValue("todos");
        }
    }
}
