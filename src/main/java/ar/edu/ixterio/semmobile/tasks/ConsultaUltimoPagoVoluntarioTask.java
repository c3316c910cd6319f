/*
 * Checks whether the user's latest voluntary payment is still pending with one of the payment
 * providers the stored municipality offers. execute takes the user and service URL from params,
 * the comma-separated provider list from the saved municipality and a preferred provider from the
 * "tipo_pago" preference. It queries the preferred provider first, then each other listed provider
 * in order, and stops at the first pending match. consultarPago reports through the ok and
 * responseWS fields, so execute must reset both before its first call.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.EstadoDecidir;
import ar.edu.ixterio.semmobile.model.EstadoEcopago;
import ar.edu.ixterio.semmobile.model.EstadoMP;
import ar.edu.ixterio.semmobile.model.EstadoTodoPago;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

public class ConsultaUltimoPagoVoluntarioTask implements FunctionTask {

	/**
	 * Written by both methods: consultarPago only ever sets it to true, and execute sets it to
	 * false before any query.
	 */
	private Boolean ok;
	private ResponseWS responseWS;

	/**
	 * Asks one provider for its latest voluntary payment; on that provider's expected result code
	 * with a pending state, responseWS becomes 502 naming the provider. A name matching no case
	 * makes no request and leaves ok as it was.
	 */
	private Boolean consultarPago(Context context, Usuario usuario,
			String URLSem, String metodoPago) {
		switch (metodoPago) {
		case "ecopago":
		case "ecash":
			ResponseWS responseWSEcopago = new WebServiceClient(context)
					.consultarUltimoPagoVoluntarioEcopago(usuario, URLSem);
			if (responseWSEcopago.getErrorCode().equals(170)
					&& responseWSEcopago.getExtra().getEstado()
							.equals(EstadoEcopago.PENDIENTE.getNombre())) {
				responseWS.setErrorCode(502);
				responseWS.setExtra(new Extra());
				// The name is stored as passed, so "ecash" is reported as "ecash", not "ecopago".
				responseWS.getExtra().setMetodoPago(metodoPago);
				ok = true;
			}
			break;
		case "todopago":
			ResponseWS responseWSTodoPago = new WebServiceClient(context)
					.consultarEstadoTransaccionTodoPago(usuario, URLSem,
							"TODOPAGO_FINE_VOLUNTARY_PAYMENT", null);
			if (responseWSTodoPago.getErrorCode().equals(155)
					&& responseWSTodoPago.getExtra().getStatus()
							.equals(EstadoTodoPago.PENDING.getNombre())) {
				responseWS.setErrorCode(502);
				responseWS.setExtra(new Extra());
				responseWS.getExtra().setMetodoPago("todopago");
				ok = true;
			}
			break;
		case "mercadopago":
			ResponseWS responseWSMercadoPago = new WebServiceClient(context)
					.consultarUltimoPagoVoluntarioMercadoPago(usuario,
							URLSem);
			if (responseWSMercadoPago.getErrorCode().equals(129)
					&& responseWSMercadoPago.getExtra().getEstado()
							.equals(EstadoMP.PENDIENTE.getNombre())) {
				responseWS.setErrorCode(502);
				responseWS.setExtra(new Extra());
				responseWS.getExtra().setMetodoPago("mercadopago");
				ok = true;
			}
			break;
		case "decidir":
			ResponseWS responseWSDecidir = new WebServiceClient(context)
					.consultarUltimaTransaccionDecidir(usuario, URLSem,	"DECIDIR_FINE_VOLUNTARY_PAYMENT");
			if (responseWSDecidir.getErrorCode().equals(87)
					&& responseWSDecidir.getExtra().getEstado().equals(EstadoDecidir.PENDING.getNombre())) {
				responseWS.setErrorCode(502);
				responseWS.setExtra(new Extra());
				responseWS.getExtra().setMetodoPago("decidir");
				ok = true;
			}
			break;
		}
		// Returns the shared field rather than a per-call result, so a call made while ok is
		// already true reports true.
		return ok;
	}

	@Override
	public ResponseHttp execute(HashMap params, Context context) {
		Usuario usuario = (Usuario) params.get("usuario");
		String URLSem = (String) params.get("urlSem");
		String[] metodosPago = new SharedPreference(context).getMunicipio()
				.getMetodoPago().split(",");
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String tipoPago = sp.getString("tipo_pago", "todos");
		responseWS = new ResponseWS();
		// Stays 503 when no provider reports a pending payment.
		responseWS.setErrorCode(503);
		ok = false;
		if (!tipoPago.equals("todos")) {
			ok = consultarPago(context, usuario, URLSem, tipoPago);
		}
		if (!ok) {
			for (String metodoPago : metodosPago) {
				if (!metodoPago.equals(tipoPago)) {
					ok = consultarPago(context, usuario, URLSem, metodoPago);
					if (ok)
						break;
				}
			}
		}
		// Always this task's own ResponseWS; the provider responses are only read, never returned.
		return responseWS;
	}
}
