package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last PIM fine payment, with cancelling a pending one: PagoInfraccionPIMActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionPIMActivity extends PagoInfraccionPIMActivity {
}
