package ar.edu.ixterio.semmobile.model;

/**
 * What a Bancard payment is for.
 */
public enum E_TipoOperacionBancard {
	CREDITO, PAGO_VOLUNTARIO, ABONO
}
