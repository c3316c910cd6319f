package ar.edu.ixterio.semmobile.model;

import java.util.List;

/**
 * The tariff of a zone for some days: the hours it applies and its price steps.
 */
public class Tarifa {
	private String nombreDia;
	private String inicioDia;
	private String finDia;
	private List<Escalon> escalones;

	public String getNombreDia() {
		return nombreDia;
	}

	public String getInicioDia() {
		return inicioDia;
	}

	public String getFinDia() {
		return finDia;
	}

	public List<Escalon> getEscalones() {
		return escalones;
	}
}
