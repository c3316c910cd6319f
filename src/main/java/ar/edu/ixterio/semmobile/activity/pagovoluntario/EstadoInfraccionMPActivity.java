package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last MercadoPago fine payment, with cancelling a pending one: PagoInfraccionMercadoPagoActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionMPActivity extends PagoInfraccionMercadoPagoActivity {
}
