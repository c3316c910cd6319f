/*
 * A latitude and longitude pair, read-only; either may be null.
 */
package ar.edu.ixterio.semmobile.model.ubicacion;

public class UbicacionCoordenadas {
	private Double latitude;
	private Double longitude;

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
