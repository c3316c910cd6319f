package ar.edu.ixterio.semmobile.model;

import java.io.Serializable;

/**
 * A parking zone. Two zones are equal when their ids are.
 */
public class Zona implements Serializable {
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Zona && id != null && id.equals(((Zona) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
