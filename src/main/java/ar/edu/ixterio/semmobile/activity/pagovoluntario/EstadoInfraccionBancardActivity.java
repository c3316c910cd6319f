package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last Bancard fine payment, with cancelling a pending one: PagoInfraccionBancardActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionBancardActivity extends PagoInfraccionBancardActivity {
}
