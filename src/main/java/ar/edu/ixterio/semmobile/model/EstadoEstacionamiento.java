package ar.edu.ixterio.semmobile.model;

/**
 * The account's state: its balance and the plate and zone of its last parking.
 */
public class EstadoEstacionamiento {
	private String saldo;
	private String patente;
	private Zona zona;

	public EstadoEstacionamiento() {
	}

	public EstadoEstacionamiento(String saldo, String patente, Zona zona) {
		this.saldo = saldo;
		this.patente = patente;
		this.zona = zona;
	}

	public String getSaldo() {
		return saldo;
	}

	public String getPatente() {
		return patente;
	}

	public Zona getZona() {
		return zona;
	}
}
