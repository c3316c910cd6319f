package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.util.JsonUtils;

/**
 * One scheduled parking, received as JSON in the extra "alarma".
 */
public class AlarmaDetalleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarma_detalle);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Alarma alarma = JsonUtils.gson().fromJson(getIntent().getStringExtra("alarma"), Alarma.class);
        ((TextView) findViewById(R.id.matricula)).setText(alarma.getMatricula());
        ((TextView) findViewById(R.id.zona)).setText(alarma.getZona() != null ? alarma.getZona().getName() : "");
        ((TextView) findViewById(R.id.dias)).setText(alarma.dias());
        ((TextView) findViewById(R.id.horas)).setText(alarma.toString());
        ((TextView) findViewById(R.id.estado)).setText(alarma.getHabilitado() ? R.string.alarma_activada : R.string.alarma_desactivada);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
