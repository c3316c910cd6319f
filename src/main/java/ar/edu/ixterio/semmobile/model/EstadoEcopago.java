package ar.edu.ixterio.semmobile.model;

/**
 * States of an operation through Ecopago, named as the SEM service writes them.
 */
public enum EstadoEcopago {
	PENDIENTE;

	public String getNombre() {
		return name();
	}
}
