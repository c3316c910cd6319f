package ar.edu.ixterio.semmobile.model;

/**
 * A mobile phone company a user can register a line of.
 */
public class Carrier {
	private Long id;
	private String nombre;

	public Long getId() {
		return id;
	}

	@Override
	public String toString() {
		return nombre;
	}
}
