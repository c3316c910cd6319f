package ar.edu.ixterio.semmobile.activity.pagovoluntario;

/**
 * The state of the last MacroClick fine payment, with cancelling a pending one: PagoInfraccionMacroClickActivity
 * opened with no fine, which leads to the fines search when nothing is pending.
 */
public class EstadoInfraccionMacroClickActivity extends PagoInfraccionMacroClickActivity {
}
