package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last Ecopago fine payment, with cancelling a pending one: PagoInfraccionEcopagoActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionEcopagoActivity extends PagoInfraccionEcopagoActivity {
}
