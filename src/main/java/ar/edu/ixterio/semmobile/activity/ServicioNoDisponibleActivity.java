/*
 * Shows a fixed text screen: onCreate fills the shared text layout with the transactions title and
 * the message that the service is not available, and turns on the toolbar's up arrow, which closes
 * the screen.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;

/**
 * Tells that the option chosen is not offered by the municipio (TransaccionesActivity).
 */
public class ServicioNoDisponibleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.transacciones_title);
        ((TextView) findViewById(R.id.texto)).setText(R.string.pagos_servicio_no_disponible);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen, so the user lands back on the screen that opened it.
        finish();
        return false;
    }
}
