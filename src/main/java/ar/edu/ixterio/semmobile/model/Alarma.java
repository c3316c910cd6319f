package ar.edu.ixterio.semmobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled parking: a plate parked in a zone on some days of the week, between two hours.
 */
public class Alarma {

	private static final String[] DIAS = {"Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom"};

	private Long grupoId;
	private String matricula;
	private Zona zona;
	// 1 = lunes ... 7 = domingo
	private List<Integer> dias;
	private String horaInicio;
	private String horaFin;
	private Boolean habilitado;

	public Alarma(String matricula, Zona zona, List<Integer> dias, String horaInicio, String horaFin) {
		this.matricula = matricula;
		this.zona = zona;
		this.dias = dias;
		this.horaInicio = horaInicio;
		this.horaFin = horaFin;
	}

	public Long getGrupoId() {
		return grupoId;
	}

	public String getMatricula() {
		return matricula;
	}

	public Zona getZona() {
		return zona;
	}

	public Boolean getHabilitado() {
		return habilitado;
	}

	/**
	 * The days, e.g. "Lun, Mié, Vie".
	 */
	public String dias() {
		List<String> nombres = new ArrayList<>();
		for (Integer dia : dias)
			nombres.add(DIAS[dia - 1]);
		return String.join(", ", nombres);
	}

	/**
	 * The hours, e.g. "08:00 - 12:00".
	 */
	@Override
	public String toString() {
		return horaInicio + " - " + horaFin;
	}
}
