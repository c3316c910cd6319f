package ar.edu.ixterio.semmobile.model;

/**
 * One price step of a tariff: the price of so many minutes.
 */
public class Escalon {
	private Integer minutos;
	private String precio;

	public Integer getMinutos() {
		return minutos;
	}

	public String getPrecio() {
		return precio;
	}
}
