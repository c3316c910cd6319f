package ar.edu.ixterio.semmobile.model;

/**
 * How a Bancard credit charge is paid: a new card on the vPOS page or a stored card.
 */
public enum E_TipoCargaBancard {
	CREDITO, DEBITO
}
