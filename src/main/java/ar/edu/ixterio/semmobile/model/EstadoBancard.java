package ar.edu.ixterio.semmobile.model;

/**
 * States of an operation through Bancard, named as the SEM service writes them.
 */
public enum EstadoBancard {
	CANCELLED, PAID, DEVUELTA, PENDING, EXPIRED;

	public String getNombre() {
		return name();
	}
}
