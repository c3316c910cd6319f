/*
 * Describes a parking sensor: its identifiers, address, map position, marker color, status, type
 * and the zone it belongs to. aplicaFiltroPorZona decides whether the sensor passes a zone filter,
 * and isFree reads the status. The zona field is of type Zone, while the filter receives a Zona;
 * the two are matched only by comparing idZona with the Zona's id.
 */
package ar.edu.ixterio.semmobile.model;

import java.io.Serializable;

public class Sensor implements Serializable {

	/**
	 * A sensor with no zone always passes. A sensor whose zone has a null idZona never passes.
	 * Otherwise it passes when the ids are equal by equals: idZona 7 against a Zona with id 7
	 * gives true, against id 8 gives false. The argument is dereferenced only in that last case,
	 * so a null argument throws only there.
	 */
	public Boolean aplicaFiltroPorZona(Zona zonaALaQuePertenece) {
		return (this.getZona() == null || (this.getZona() != null && this.getZona().getIdZona() != null && this.getZona().getIdZona().equals(zonaALaQuePertenece.getId())));
	}

	private String deviceCode;
	private Long deviceCodeOnlyNumber;

	private Boolean enabled;
	private String externalDeviceId;

	private String fullAddress;

	private Long id;

	private String internalDeviceId;

	/**
	 * Read and written through getPhysicalSensor and setPhysicalSensor rather than an is-prefixed
	 * accessor.
	 */
	private Boolean isPhysicalSensor;

	private Double latitud;
	private Double longitud;

	private String markerColor;

	private String status;
	private String type;

	private Zone zona;

	public String getDeviceCode() {
		return this.deviceCode;
	}

	public Long getDeviceCodeOnlyNumber() {
		return this.deviceCodeOnlyNumber;
	}

	public Boolean getEnabled() {
		return this.enabled;
	}

	public String getExternalDeviceId() {
		return this.externalDeviceId;
	}

	public String getFullAddress() {
		return this.fullAddress;
	}

	public Long getId() {
		return this.id;
	}

	public String getInternalDeviceId() {
		return this.internalDeviceId;
	}

	public Double getLatitud() {
		return this.latitud;
	}

	public Double getLongitud() {
		return this.longitud;
	}

	public String getMarkerColor() {
		return this.markerColor;
	}

	public Boolean getPhysicalSensor() {
		return this.isPhysicalSensor;
	}

	public String getStatus() {
		return this.status;
	}

	public String getType() {
		return this.type;
	}

	public Zone getZona() {
		return this.zona;
	}

	/**
	 * Uses a case-sensitive match on "FREE", so "free" gives false. A null status throws
	 * NullPointerException.
	 */
	public Boolean isFree() {
		return this.status.equals("FREE");
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setDeviceCodeOnlyNumber(Long deviceCodeOnlyNumber) {
		this.deviceCodeOnlyNumber = deviceCodeOnlyNumber;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setExternalDeviceId(String externalDeviceId) {
		this.externalDeviceId = externalDeviceId;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInternalDeviceId(String internalDeviceId) {
		this.internalDeviceId = internalDeviceId;
	}

	public void setLatitud(Double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(Double longitud) {
		this.longitud = longitud;
	}

	public void setMarkerColor(String markerColor) {
		this.markerColor = markerColor;
	}

	public void setPhysicalSensor(Boolean isPhysicalSensor) {
		this.isPhysicalSensor = isPhysicalSensor;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setZona(Zone zona) {
		this.zona = zona;
	}

	@Override
	public String toString() {
		// Returns null when externalDeviceId is unset.
		return this.getExternalDeviceId();
	}

}
