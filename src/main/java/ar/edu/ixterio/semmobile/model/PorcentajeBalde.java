package ar.edu.ixterio.semmobile.model;

/**
 * A range of block occupancy, in percent with both ends included, and the colour it is drawn in.
 */
public class PorcentajeBalde {
	private Double porcentajeInicio;
	private Double porcentajeFin;
	private String color;

	public Double getPorcentajeInicio() {
		return porcentajeInicio;
	}

	public Double getPorcentajeFin() {
		return porcentajeFin;
	}

	public String getColor() {
		return color;
	}
}
