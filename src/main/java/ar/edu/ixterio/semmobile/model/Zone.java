package ar.edu.ixterio.semmobile.model;

import java.io.Serializable;

/**
 * The zone a sensor belongs to, as the sensor answers carry it.
 */
public class Zone implements Serializable {
	private Long idZona;

	public Long getIdZona() {
		return idZona;
	}
}
