package ar.edu.ixterio.semmobile.model;

/**
 * States of an operation through Decidir, named as the SEM service writes them.
 */
public enum EstadoDecidir {
	PENDING;

	public String getNombre() {
		return name();
	}
}
