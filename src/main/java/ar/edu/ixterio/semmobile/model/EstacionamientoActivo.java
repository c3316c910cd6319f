/*
 * Holds one running parking as Extra lists it, read-only: plate, zone, start hour as text, a
 * control number, an infraction count, a new-start flag and a progress count.
 */
package ar.edu.ixterio.semmobile.model;

/**
 * A parking that is running.
 */
public class EstacionamientoActivo {
	private String matricula;
	private Zona zona;
	private String externalDeviceId;
	private String hora;
	private Long nroCtrl;
	private Integer cantidadInfracciones;
	/**
	 * This is a Boolean wrapper, so it stays null when the answer omits it. Unboxing it directly
	 * would then throw NullPointerException.
	 */
	private Boolean inicioNuevo;
	private Long progresoEnSegundos;

	public String getMatricula() {
		return matricula;
	}

	public Zona getZona() {
		return zona;
	}

	public String getExternalDeviceId() {
		return externalDeviceId;
	}

	public String getHora() {
		return hora;
	}

	public Long getNroCtrl() {
		return nroCtrl;
	}

	public Integer getCantidadInfracciones() {
		return cantidadInfracciones;
	}

	public Boolean getInicioNuevo() {
		return inicioNuevo;
	}

	public Long getProgresoEnSegundos() {
		return progresoEnSegundos;
	}
}
