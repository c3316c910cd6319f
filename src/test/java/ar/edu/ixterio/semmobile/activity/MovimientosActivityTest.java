/*
 * One Robolectric test of the movements list and its detail screen. It first sees the empty state,
 * then creates two movements on the server: a transfer of 50 to a second user added to the
 * server's user list, and a 200 charge marked as paid. The screen is then reopened to check row
 * order, amounts, icons and the detail a row opens.
 */
package ar.edu.ixterio.semmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MovimientosActivityTest extends ServidorSem {

    /**
     * Reads the text of the view with that id inside any view. It is used for both list rows and
     * the detail window.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theMovementsAreListedWithTheirIconAndARowOpensItsDetail() {
        ingresar();
        MovimientosActivity vacia = Robolectric.buildActivity(MovimientosActivity.class).setup().get();
        // With no movements yet, the screen shows its empty layout.
        esperar(() -> vacia.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        // Adds a recipient with zero balance so the transfer has an existing account to go to.
        JsonObject otro = new JsonObject();
        otro.addProperty("usuario", "2215550002");
        otro.addProperty("saldo", 0.0);
        server.estado().lista("usuarios").add(otro);
        Map<String, Object> params = new HashMap<>();
        params.put("usuario", new SharedPreference(RuntimeEnvironment.getApplication()).getUsuario());
        params.put("urlSem", urlSem());
        params.put("monto", "50");
        params.put("userTo", "2215550002");
        // The transfer runs straight through TareaHost, and the test requires error code 61.
        assertEquals(61, (int) TareaHost.correr(Task.PASAME_SALDO, params).getErrorCode());
        // Opens a mercadopago CARGA payment of 200 and marks it paid, so it appears as a settled
        // charge.
        server.estado().marcarPago(server.estado().abrirPago(USUARIO, "mercadopago", "CARGA", 200), true);

        MovimientosActivity activity = Robolectric.buildActivity(MovimientosActivity.class).setup().get();
        esperar(() -> activity.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        ListView lista = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // The charge, created after the transfer, is row 0. Amounts show two decimals with a
        // comma, and a negative sign for money sent: "$ 200,00" and "$ -50,00".
        assertEquals(2, lista.getAdapter().getCount());
        View carga = lista.getAdapter().getView(0, null, lista);
        assertEquals("$ 200,00", texto(carga, R.id.tv_monto));
        assertEquals(R.drawable.ic_movimientos_compra, shadowOf(((ImageView) carga.findViewById(R.id.iv_tipo_operacion)).getDrawable()).getCreatedFromResId());
        View transferencia = lista.getAdapter().getView(1, null, lista);
        assertEquals("$ -50,00", texto(transferencia, R.id.tv_monto));
        assertEquals("Transferencia a 2215550002", texto(transferencia, R.id.tv_nombre_operacion));
        assertEquals(R.drawable.ic_movimientos_transferencia, shadowOf(((ImageView) transferencia.findViewById(R.id.iv_tipo_operacion)).getDrawable()).getCreatedFromResId());

        // Clicking the row starts DetalleMovimientoActivity, and the detail is built from that
        // intent.
        transferencia.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalleMovimientoActivity.class.getName(), intent.getComponent().getClassName());
        DetalleMovimientoActivity detalle = Robolectric.buildActivity(DetalleMovimientoActivity.class, intent).setup().get();
        assertEquals("Transferencia a 2215550002", texto(detalle.getWindow().getDecorView(), R.id.tv_nombre_operacion));
        assertEquals("Transferencia de crédito", texto(detalle.getWindow().getDecorView(), R.id.tv_tipo_operacion));
        assertEquals("$ -50,00", texto(detalle.getWindow().getDecorView(), R.id.tv_monto));
        TextView operacion = (TextView) ((android.view.ViewGroup) detalle.findViewById(R.id.operaciones)).getChildAt(0);
        // Only the prefix is compared, because the transfer number comes from the server.
        assertTrue(operacion.getText().toString().contains("Transferencia Nº "));
    }
}
