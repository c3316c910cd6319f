package ar.edu.ixterio.semmobile.activity.pagovoluntario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.comprarcredito.ComprarCreditoActivity;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

/**
 * The flow the fine payment screens share, after the credit screens (ComprarCreditoActivity): on
 * each return the method's last fine payment is shown and a pending one can be cancelled; with none
 * pending, the fine of the extras acta, monto, montoPagar and fineId is paid for its amount. Opened
 * with no fine, as the EstadoInfraccion screens are, it shows the last fine payment and leads to the
 * fines search instead. Each subclass gives its method's tasks and answer codes.
 */
public abstract class PagoInfraccionActivity extends ComprarCreditoActivity {

    private String acta;
    private Long fineId;
    private String montoPagar;

    protected PagoInfraccionActivity(Task consultar, Task iniciar, Task cancelar, Task pagar, String pendiente) {
        super(consultar, iniciar, cancelar, pagar, pendiente);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acta = getIntent().getStringExtra("acta");
        TextView aviso = findViewById(R.id.text_aviso_carga);
        Button iniciar = findViewById(R.id.iniciar_button);
        if (!conInfraccion()) {
            setTitle(R.string.pagos_estado_infraccion);
            aviso.setVisibility(View.GONE);
            findViewById(R.id.monto_input_layout).setVisibility(View.GONE);
            iniciar.setText(R.string.pagos_buscar_infracciones);
            iniciar.setOnClickListener(v -> {
                startActivity(new Intent(this, BuscarInfraccionesActivity.class));
                finish();
            });
            return;
        }
        fineId = getIntent().getLongExtra("fineId", 0);
        // The fines list sends the amount to charge apart (montoPagar); the method chooser only the fine's amount.
        montoPagar = String.valueOf(getIntent().hasExtra("montoPagar") ? getIntent().getLongExtra("montoPagar", 0)
                : SEMUtil.montoSinDecimales(SEMUtil.stringToDouble(getIntent().getStringExtra("monto"))));
        setTitle(R.string.pagos_pago_infraccion);
        aviso.setVisibility(View.VISIBLE);
        aviso.setText(getString(R.string.pagos_acta, acta));
        TextView monto = findViewById(R.id.monto_edit_text);
        monto.setText(montoPagar);
        monto.setEnabled(false);
        iniciar.setText(R.string.pagos_pagar);
    }

    /**
     * Whether a fine to pay was given (otherwise the screen only shows the last payment).
     */
    protected boolean conInfraccion() {
        return acta != null;
    }

    @Override
    protected void agregarParametros(HashMap<String, Object> params) {
        params.put("monto", montoPagar);
        params.put("acta", acta);
        params.put("fineId", fineId);
    }
}
