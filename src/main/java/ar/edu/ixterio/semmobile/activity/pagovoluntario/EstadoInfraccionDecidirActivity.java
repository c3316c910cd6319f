package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last Decidir fine payment, with cancelling a pending one: PagoInfraccionDecidirActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionDecidirActivity extends PagoInfraccionDecidirActivity {
}
