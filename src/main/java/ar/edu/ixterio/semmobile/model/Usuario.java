/*
 * Holds a user's login and account data, which can be Java-serialized or turned into JSON.
 * idMunicipio defaults to 0 and recordar to false, so a fresh instance reads as no municipality
 * and do not remember. toJson passes the whole object, contrasenia and token fields included, to
 * the shared Gson instance. toString deliberately exposes only the usuario.
 */
package ar.edu.ixterio.semmobile.model;

import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.io.Serializable;

public class Usuario implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String contrasenia;
	private String email;
	/**
	 * Starts at 0 rather than null, although the setter still accepts null.
	 */
	private Long idMunicipio = 0L;
	private String muni360Hash;
	private String nroCuenta;
	/**
	 * Starts as false rather than null, although the setter still accepts null.
	 */
	private Boolean recordar = false;
	private String tipoCuenta;
	private String token;
	private String usuario;

	public String getContrasenia() {
		return this.contrasenia;
	}

	public String getEmail() {
		return this.email;
	}

	public Long getIdMunicipio() {
		return this.idMunicipio;
	}

	public String getMuni360Hash() {
		return this.muni360Hash;
	}

	public String getNroCuenta() {
		return this.nroCuenta;
	}

	public Boolean getRecordar() {
		return this.recordar;
	}

	public String getTipoCuenta() {
		return this.tipoCuenta;
	}

	public String getToken() {
		return this.token;
	}

	public String getUsuario() {
		return this.usuario;
	}

	public void setContrasenia(String contrasenia) {
		this.contrasenia = contrasenia;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdMunicipio(Long idMunicipio) {
		this.idMunicipio = idMunicipio;
	}

	public void setMuni360Hash(String muni360Hash) {
		this.muni360Hash = muni360Hash;
	}

	public void setNroCuenta(String nroCuenta) {
		this.nroCuenta = nroCuenta;
	}

	public void setRecordar(Boolean recordar) {
		this.recordar = recordar;
	}

	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String toJson() {
		return JsonUtils.gson().toJson(this);
	}

	/**
	 * The usuario alone, so the contrasenia never reaches a log or a message; a null value prints
	 * as "null".
	 */
	@Override
	public String toString() {
		return String.valueOf(this.getUsuario());
	}
}
