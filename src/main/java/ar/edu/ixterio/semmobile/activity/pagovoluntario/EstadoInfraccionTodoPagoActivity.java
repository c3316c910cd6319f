package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last TodoPago fine payment, with cancelling a pending one: PagoInfraccionTodoPagoActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionTodoPagoActivity extends PagoInfraccionTodoPagoActivity {
}
