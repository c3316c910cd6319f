package ar.edu.ixterio.semmobile.model;

/**
 * A point of sale of parking credit: fixed, or mobile (a street seller). Its coordinates come as
 * text and may be empty.
 */
public class Comercio {
	private String nombre;
	private String direccion;
	private String latitud;
	private String longitud;
	private Boolean mobile;
	private String logo;

	public Comercio(String nombre, String direccion, double latitud, double longitud, String logo) {
		this.nombre = nombre;
		this.direccion = direccion;
		this.latitud = String.valueOf(latitud);
		this.longitud = String.valueOf(longitud);
		this.logo = logo;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public Boolean getMobile() {
		return mobile;
	}

	@Override
	public String toString() {
		return nombre + " - " + direccion;
	}
}
