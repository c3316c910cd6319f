/*
 * Holds the parameters of an electronic payment request as plain mutable properties, with amounts,
 * ids, URLs and the version all kept as strings. The no-argument constructor creates an empty
 * ConvenioEPago and an empty, modifiable list of payment methods, so getConvenioActual and code
 * that adds methods can run right away. The three-argument constructor sets only operacion, token
 * and monto, and leaves convenio and metodosDePago null. getConvenioActual reports which single
 * agreement kind is filled in, using a fixed priority.
 */
package ar.edu.ixterio.semmobile.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParametroEPago {
	private String cantidad_item;
	private ConvenioEPago convenio;
	private String desc_item;
	private String detalle_operacion_visible;
	private String error_url;
	/**
	 * Neither constructor fills this map, so it stays null until setExclusiones is called.
	 */
	private Map<String, String> exclusiones;
	private String id_item;
	private String id_moneda_operacion;
	private Long id_organismo;
	/**
	 * Starts as an empty ArrayList only through the no-argument constructor; the setter stores
	 * whatever list reference it is given, null included.
	 */
	private List<MetodoPago> metodosDePago;
	private String nroConvenio;
	private String numeroOperacion;
	private String ok_url;
	private String operacion;
	private String postUrl;
	private String token;
	private String version;
	private String monto;

	public ParametroEPago() {
		setConvenio(new ConvenioEPago());
		setMetodosDePago(new ArrayList<MetodoPago>());
	}

	/**
	 * Leaves convenio null, so getConvenioActual throws NullPointerException until setConvenio has
	 * been called.
	 */
	public ParametroEPago(String operacion, String token, String monto) {
		this.operacion = operacion;
		this.token = token;
		this.monto = monto;
	}

	public String getCantidad_item() {
		return this.cantidad_item;
	}

	public ConvenioEPago getConvenio() {
		return this.convenio;
	}

	/**
	 * Returns the name of the first non-null kind, checked in the order BILL, DEBIT_CARD,
	 * CREDIT_CARD, GENERAL, WALLET. For example, if both DEBIT_CARD and WALLET are set, it returns
	 * "DEBIT_CARD". It returns "" when none is set.
	 */
	public String getConvenioActual() {
		return this.getConvenio().getBILL() != null ? "BILL" : this.getConvenio().getDEBIT_CARD() != null ? "DEBIT_CARD" : this.getConvenio().getCREDIT_CARD() != null ? "CREDIT_CARD" : this.getConvenio().getGENERAL() != null ? "GENERAL" : this.getConvenio().getWALLET() != null ? "WALLET" : "";
	}

	public String getDesc_item() {
		return this.desc_item;
	}

	public String getDetalle_operacion_visible() {
		return this.detalle_operacion_visible;
	}

	public String getError_url() {
		return this.error_url;
	}

	/**
	 * Returns the held map itself, so changes the caller makes to it show up in this object.
	 */
	public Map<String, String> getExclusiones() {
		return this.exclusiones;
	}

	public String getId_item() {
		return this.id_item;
	}

	public String getId_moneda_operacion() {
		return this.id_moneda_operacion;
	}

	public Long getId_organismo() {
		return this.id_organismo;
	}

	/**
	 * Returns the held list itself; adding to it changes the methods this object carries.
	 */
	public List<MetodoPago> getMetodosDePago() {
		return this.metodosDePago;
	}

	public String getMonto() {
		return this.monto;
	}

	public String getNroConvenio() {
		return this.nroConvenio;
	}

	public String getNumeroOperacion() {
		return this.numeroOperacion;
	}

	public String getOk_url() {
		return this.ok_url;
	}

	public String getOperacion() {
		return this.operacion;
	}

	public String getPostUrl() {
		return this.postUrl;
	}

	public String getToken() {
		return this.token;
	}

	public String getVersion() {
		return this.version;
	}

	public void setCantidad_item(String cantidad_item) {
		this.cantidad_item = cantidad_item;
	}

	public void setConvenio(ConvenioEPago convenio) {
		this.convenio = convenio;
	}

	public void setDesc_item(String desc_item) {
		this.desc_item = desc_item;
	}

	public void setDetalle_operacion_visible(String detalle_operacion_visible) {
		this.detalle_operacion_visible = detalle_operacion_visible;
	}

	public void setError_url(String error_url) {
		this.error_url = error_url;
	}

	public void setExclusiones(Map<String, String> exclusiones) {
		this.exclusiones = exclusiones;
	}

	public void setId_item(String id_item) {
		this.id_item = id_item;
	}

	public void setId_moneda_operacion(String id_moneda_operacion) {
		this.id_moneda_operacion = id_moneda_operacion;
	}

	public void setId_organismo(Long id_organismo) {
		this.id_organismo = id_organismo;
	}

	public void setMetodosDePago(List<MetodoPago> metodosDePago) {
		this.metodosDePago = metodosDePago;
	}

	public void setMonto(String monto) {
		this.monto = monto;
	}

	public void setNroConvenio(String nroConvenio) {
		this.nroConvenio = nroConvenio;
	}

	public void setNumeroOperacion(String numeroOperacion) {
		this.numeroOperacion = numeroOperacion;
	}

	public void setOk_url(String ok_url) {
		this.ok_url = ok_url;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
