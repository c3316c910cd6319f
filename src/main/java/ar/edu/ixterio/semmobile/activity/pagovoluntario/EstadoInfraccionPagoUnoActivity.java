package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last PagoUno fine payment, with cancelling a pending one: PagoInfraccionPagoUnoActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionPagoUnoActivity extends PagoInfraccionPagoUnoActivity {
}
