/*
 * Represents a vehicle plate whose identity is the patente string alone: equals, hashCode and
 * toString all read only that field, so id and marcaYModelo never affect matching in sets or maps.
 */
package ar.edu.ixterio.semmobile.model;

public class Patente {
	
	private Long id;

	private String marcaYModelo;
	private String patente;

	public Patente(String patente) {
		super();
		setPatente(patente);
	}

	@Override
	public boolean equals(Object o) {
		// Two plates with the same patente are equal even when their ids differ. A null patente on
		// this side throws NullPointerException.
		return (o instanceof Patente && this.getPatente().equals(((Patente) o).getPatente()));
	}

	/**
	 * Follows equals: the hash of patente alone.
	 */
	@Override
	public int hashCode() {
		return this.getPatente().hashCode();
	}

	public Long getId() {
		return this.id;
	}

	public String getMarcaYModelo() {
		return this.marcaYModelo;
	}
	public String getPatente() {
		return this.patente;
	}

	/**
	 * Builds a display label. For example, patente "ABC123", marcaYModelo "Ford Ka" and sufijo "
	 * (x)" give "ABC123 - Ford Ka (x)". A blank or null marcaYModelo leaves just "ABC123", and a
	 * null or empty sufijo adds nothing.
	 */
	public String info(String sufijo) {
		return  new StringBuilder().append((this.getMarcaYModelo() == null || this.getMarcaYModelo().trim().isEmpty()) ? this.getPatente() : this.getPatente() + " - " + this.getMarcaYModelo()).append((sufijo == null || sufijo.isEmpty()) ? "" : sufijo).toString() ;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public void setMarcaYModelo(String marcaYModelo) {
		this.marcaYModelo = marcaYModelo;
	}

	public void setPatente(String patente) {
		this.patente = patente;
	}

	@Override
	public String toString() {
		// Returns null when patente is null.
		return this.getPatente();
	}
}
