package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last Epago fine payment, with cancelling a pending one: PagoInfraccionEpagoActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionEpagoActivity extends PagoInfraccionEpagoActivity {
}
