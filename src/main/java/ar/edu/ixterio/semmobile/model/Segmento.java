package ar.edu.ixterio.semmobile.model;

import java.util.List;

/**
 * A parking zone as the zones map draws it: its name, hours, colour ("#RRGGBB") and the points of
 * its outline.
 */
public class Segmento {
	private String nombre;
	private String horarios;
	private String color;
	private List<Linea> lineas;

	public String getNombre() {
		return nombre;
	}

	public String getHorarios() {
		return horarios;
	}

	public String getColor() {
		return color;
	}

	public List<Linea> getLineas() {
		return lineas;
	}
}
