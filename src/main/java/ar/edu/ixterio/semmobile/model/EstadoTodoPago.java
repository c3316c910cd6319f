package ar.edu.ixterio.semmobile.model;

/**
 * States of an operation through TodoPago, named as the SEM service writes them.
 */
public enum EstadoTodoPago {
	PENDING;

	public String getNombre() {
		return name();
	}
}
