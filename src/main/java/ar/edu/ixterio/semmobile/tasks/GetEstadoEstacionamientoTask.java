package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.EstadoEstacionamiento;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The account's balance and parkings: 2 with none running, 8 with one, 13 with several. These
 * answers are stored (the balance with the currency symbol, the last plate and zone, the running
 * parkings and the first of them as the one shown) for the parking screens.
 */
public class GetEstadoEstacionamientoTask implements FunctionTask {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        ResponseWS response = new WebServiceClient(context).getEstadoEstacionamiento((Usuario) params.get("usuario"), (String) params.get("urlSem"));
        int codigo = response.getErrorCode();
        if (codigo == 2 || codigo == 8 || codigo == 13) {
            SharedPreference preference = new SharedPreference(context);
            String saldo = SEMUtil.doubleToString(response.getSaldo(), preference.getMunicipio().getSimboloMoneda());
            preference.setEstadoEstacionamiento(new EstadoEstacionamiento(saldo, response.getMatricula(), response.getZona()));
            List<EstacionamientoActivo> estacionamientos = response.getExtra().getEstacionamientos();
            preference.setEstacionamientos(estacionamientos);
            preference.setEstacionamientoActivo(estacionamientos.isEmpty() ? new EstacionamientoActivo() : estacionamientos.get(0));
        }
        return response;
    }
}
