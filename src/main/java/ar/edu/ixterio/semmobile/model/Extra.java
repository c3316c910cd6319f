/*
 * Gathers in one type every field any SEM operation may return, grouped by area. A field the
 * answer lacks stays null, and that includes the lists, which are not empty in that case. Numbers
 * and flags use wrapper types, so reading them as primitives needs a null check. Getters return
 * the stored object itself, so changing a returned list changes this Extra. setMetodoPago is the
 * only setter.
 */
package ar.edu.ixterio.semmobile.model;

import ar.edu.ixterio.semmobile.model.abono.Abono;

import java.util.List;

/**
 * The data part of an answer of the SEM service; each operation fills the fields it returns.
 */
public class Extra {

	// Start and login

	private Boolean hasToSetMail;
	/**
	 * With the field absent this is null, so if (getHasToValidateMail()) would throw
	 * NullPointerException when unboxing.
	 */
	private Boolean hasToValidateMail;
	/**
	 * The versions are doubles, so they compare as numbers: 1.10 is read as 1.1, which is lower
	 * than 1.9.
	 */
	private Double minVersion;
	private Double ultVersion;
	private String urlDescarga;
	/**
	 * This is kept as one raw String and nothing here splits or parses it.
	 */
	private String loginValidators;
	private Usuario usuario;
	private List<Carrier> carriers;
	private List<Zona> zones;
	private List<Tarifa> tarifas;

	public Boolean getHasToSetMail() {
		return hasToSetMail;
	}

	public Boolean getHasToValidateMail() {
		return hasToValidateMail;
	}

	public Double getMinVersion() {
		return minVersion;
	}

	public Double getUltVersion() {
		return ultVersion;
	}

	public String getUrlDescarga() {
		return urlDescarga;
	}

	public String getLoginValidators() {
		return loginValidators;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public List<Carrier> getCarriers() {
		return carriers;
	}

	public List<Zona> getZones() {
		return zones;
	}

	public List<Tarifa> getTarifas() {
		return tarifas;
	}

	// Parking and maps

	private Sensor informacionSensorParking;
	/**
	 * The answer can carry a sensor in three separate fields: informacionSensorParking, this one,
	 * and the sensors list. Each is read on its own.
	 */
	private Sensor sensor;
	private List<Sensor> sensors;
	private List<EstacionamientoActivo> estacionamientos;
	private List<Patente> patentes;
	private List<Segmento> segmentos;
	private List<Balde> baldes;
	private List<PorcentajeBalde> porcentajesBalde;
	private List<Comercio> comercios;

	public Sensor getInformacionSensorParking() {
		return informacionSensorParking;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public List<Sensor> getSensors() {
		return sensors;
	}

	public List<EstacionamientoActivo> getEstacionamientos() {
		return estacionamientos;
	}

	public List<Patente> getPatentes() {
		return patentes;
	}

	public List<Segmento> getSegmentos() {
		return segmentos;
	}

	public List<Balde> getBaldes() {
		return baldes;
	}

	public List<PorcentajeBalde> getPorcentajesBalde() {
		return porcentajesBalde;
	}

	public List<Comercio> getComercios() {
		return comercios;
	}

	// Account: movements, notifications, scheduled parking, transfers

	private Double minimum;
	/**
	 * These bounds are numeric, while start and end below are plain text with no date parsing
	 * here.
	 */
	private Double maximum;
	private String start;
	private String end;
	private Double balance;
	private Long code;
	private String userFrom;
	private String userTo;
	/**
	 * This amount is a Double, while monto in the payments group is text. The two are separate
	 * fields and neither is converted to the other.
	 */
	private Double amount;
	private String transferDate;
	private Long minNextTransfer;
	private List<Transaccion> transacciones;
	private List<NotificacionMobile> notificationList;
	private List<Alarma> estacionamientoProgramado;

	public Double getMinimum() {
		return minimum;
	}

	public Double getMaximum() {
		return maximum;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public Double getBalance() {
		return balance;
	}

	public Long getCode() {
		return code;
	}

	public String getUserFrom() {
		return userFrom;
	}

	public String getUserTo() {
		return userTo;
	}

	public Double getAmount() {
		return amount;
	}

	public String getTransferDate() {
		return transferDate;
	}

	public Long getMinNextTransfer() {
		return minNextTransfer;
	}

	public List<Transaccion> getTransacciones() {
		return transacciones;
	}

	public List<NotificacionMobile> getNotificationList() {
		return notificationList;
	}

	public List<Alarma> getEstacionamientoProgramado() {
		return estacionamientoProgramado;
	}

	// Payments

	private String metodoPago;
	/**
	 * estado and status are separate raw strings with no mapping to the state enums. Matching a
	 * state means comparing text, for example EstadoMP.PAGA.getNombre() gives "PAGA".
	 */
	private String estado;
	private String status;
	private String monto;
	private String fecha;
	private String transactionId;
	private String preferenceId;
	private String preferenceUrl;
	private String processId;
	/**
	 * This is null when the answer lacks the field, not an empty list, so check it before
	 * iterating.
	 */
	private List<TarjetaBancard> tarjetasBancard;
	private String url;
	private String callbackSuccess;
	private String callbackCancel;
	private String guidComercio;
	private String commerceSubsidiary;
	private String semTxId;
	private String totalPrice;
	private String productName;
	private String productPrice;
	private String hash;
	private String idUser;
	private String informacion;
	private Decidir decidir;
	private ParametroEPago parametroEPago;
	private List<Infraccion> infracciones;
	private List<Abono> abonos;

	public String getMetodoPago() {
		return metodoPago;
	}

	/**
	 * This changes only this object; nothing is sent back to the service from here.
	 */
	public void setMetodoPago(String metodoPago) {
		this.metodoPago = metodoPago;
	}

	public String getEstado() {
		return estado;
	}

	public String getStatus() {
		return status;
	}

	public String getMonto() {
		return monto;
	}

	public String getFecha() {
		return fecha;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getPreferenceId() {
		return preferenceId;
	}

	public String getPreferenceUrl() {
		return preferenceUrl;
	}

	public String getProcessId() {
		return processId;
	}

	public List<TarjetaBancard> getTarjetasBancard() {
		return tarjetasBancard;
	}

	public String getUrl() {
		return url;
	}

	public String getCallbackSuccess() {
		return callbackSuccess;
	}

	public String getCallbackCancel() {
		return callbackCancel;
	}

	public String getGuidComercio() {
		return guidComercio;
	}

	public String getCommerceSubsidiary() {
		return commerceSubsidiary;
	}

	public String getSemTxId() {
		return semTxId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getHash() {
		return hash;
	}

	public String getIdUser() {
		return idUser;
	}

	public String getInformacion() {
		return informacion;
	}

	public Decidir getDecidir() {
		return decidir;
	}

	public ParametroEPago getParametroEPago() {
		return parametroEPago;
	}

	public List<Infraccion> getInfracciones() {
		return infracciones;
	}

	/**
	 * The Abono type comes from the abono subpackage, imported above.
	 */
	public List<Abono> getAbonos() {
		return abonos;
	}
}
