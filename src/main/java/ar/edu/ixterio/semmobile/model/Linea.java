package ar.edu.ixterio.semmobile.model;

/**
 * One point of a zone's outline; posicion 0 starts a new polygon.
 */
public class Linea {
	private Integer posicion;
	private Double lat;
	private Double lng;

	public Integer getPosicion() {
		return posicion;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}
}
