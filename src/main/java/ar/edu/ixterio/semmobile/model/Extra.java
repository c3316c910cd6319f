package ar.edu.ixterio.semmobile.model;

import java.util.List;

/**
 * The data part of an answer of the SEM service; each operation fills the fields it returns.
 */
public class Extra {
	private Boolean hasToSetMail;
	private Boolean hasToValidateMail;
	private Sensor informacionSensorParking;
	private String metodoPago;
	private String estado;
	private String status;
	private List<TarjetaBancard> tarjetasBancard;
	private String processId;
	private Double minVersion;
	private Double ultVersion;
	private String urlDescarga;
	private String loginValidators;
	private Usuario usuario;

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

	public Boolean getHasToSetMail() {
		return hasToSetMail;
	}

	public Boolean getHasToValidateMail() {
		return hasToValidateMail;
	}

	public Sensor getInformacionSensorParking() {
		return informacionSensorParking;
	}

	public String getMetodoPago() {
		return metodoPago;
	}

	public void setMetodoPago(String metodoPago) {
		this.metodoPago = metodoPago;
	}

	public String getEstado() {
		return estado;
	}

	public String getStatus() {
		return status;
	}

	public List<TarjetaBancard> getTarjetasBancard() {
		return tarjetasBancard;
	}

	public String getProcessId() {
		return processId;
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
}
