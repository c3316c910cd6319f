package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.util.SEMUtil;

/**
 * What the app is, its version and the municipio it serves (help menu).
 */
public class AcercaDeSEMActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.acerca_de_titulo);
        ((TextView) findViewById(R.id.texto)).setText(getString(R.string.acerca_de_texto, SEMUtil.getVersionName(this), new SharedPreference(this).getMunicipio().getNombre()));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
