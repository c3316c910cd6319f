/*
 * Models a web-service reply, adding optional payload fields to those inherited from ResponseHttp.
 * The helper methods walk into extra with null checks at each step, so a reply without those parts
 * gives false or null instead of throwing. toJson serializes the whole object through the shared
 * Gson instance.
 */
package ar.edu.ixterio.semmobile.model;

import ar.edu.ixterio.semmobile.util.JsonUtils;

public class ResponseWS extends ResponseHttp {
	private Extra extra;
	private String matricula;
	private Municipio municipio;
	private Double saldo;
	private Sensor sensor;

	private String token;

	private Zona zona;

	public Extra getExtra() {
		return this.extra;
	}

	public String getMatricula() {
		return this.matricula;
	}

	public Municipio getMunicipio() {
		return this.municipio;
	}

	public Double getSaldo() {
		return this.saldo;
	}

	public Sensor getSensor() {
		return this.sensor;
	}

	public String getToken() {
		return this.token;
	}

	public Zona getZona() {
		return this.zona;
	}

	/**
	 * Returns false when extra or its flag is null, and true only when the flag is Boolean.TRUE.
	 * hasToValidateMail follows the same rule for its own flag.
	 */
	public Boolean hasToSetMail() {
		return (this.getExtra() != null && this.getExtra().getHasToSetMail() != null && this.getExtra().getHasToSetMail());
	}

	public Boolean hasToValidateMail() {
		return (this.getExtra() != null && this.getExtra().getHasToValidateMail() != null && this.getExtra().getHasToValidateMail());
	}

	/**
	 * Returns null as soon as extra, its sensor-parking information or that information's external
	 * device id is missing; otherwise it returns that id.
	 */
	public String resolverExternalDeviceIdParking() {
		return (this.getExtra() == null || this.getExtra().getInformacionSensorParking() == null || this.getExtra().getInformacionSensorParking().getExternalDeviceId() == null) ? null : this.getExtra().getInformacionSensorParking().getExternalDeviceId();
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setZona(Zona zona) {
		this.zona = zona;
	}

	public String toJson() {
		// Gson also includes the fields declared in ResponseHttp, because it serializes superclass
		// fields.
		return JsonUtils.gson().toJson(this);
	}

}
