package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Transaccion;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

/**
 * One movement of the account, received as JSON in the extra "transaccion": its fields and the
 * operations it went through.
 */
public class DetalleMovimientoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_movimiento);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Transaccion transaccion = JsonUtils.gson().fromJson(getIntent().getStringExtra("transaccion"), Transaccion.class);
        String simbolo = new SharedPreference(this).getMunicipio().getSimboloMoneda();

        ((TextView) findViewById(R.id.tv_nombre_operacion)).setText(transaccion.getDescripcion());
        if (transaccion.getMonto() != null) {
            ((TextView) findViewById(R.id.tv_monto)).setText(SEMUtil.doubleToString(transaccion.getMonto(), simbolo));
        }
        if (transaccion.getMontoCortesia() != null) {
            ((TextView) findViewById(R.id.tv_monto_cortesia)).setText(getString(R.string.monto_cortesia, SEMUtil.doubleToString(transaccion.getMontoCortesia(), simbolo)));
        }
        if (transaccion.getMovementType() != null) {
            ((TextView) findViewById(R.id.tv_tipo_operacion)).setText(getResources().getStringArray(R.array.tipos_movimiento)[transaccion.getMovementType().ordinal()]);
        }
        if (transaccion.getOperaciones() != null) {
            LinearLayout operaciones = findViewById(R.id.operaciones);
            for (Transaccion.Operacion operacion : transaccion.getOperaciones()) {
                TextView fila = new TextView(this);
                fila.setText(getString(R.string.operacion_movimiento, operacion.getFechaHora(), operacion.getDescripcion()));
                operaciones.addView(fila);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
