package ar.edu.ixterio.semmobile.model;

/**
 * States of an operation through Mercado Pago, named as the SEM service writes them.
 */
public enum EstadoMP {
	CANCELADA, DEVUELTA, PAGA, PENDIENTE;

	public String getNombre() {
		return name();
	}
}
