/*
 * Carries the string fields of a payment request: the target url, the success and cancel
 * callbacks, the merchant identifiers, the transaction id, the prices, the product name, a hash,
 * the user and extra information. The values are either copied in one step from an Extra or set
 * one at a time through the setters. Nothing is checked, computed or converted here, so every
 * value keeps exactly the form in which Extra or the caller supplied it.
 */
package ar.edu.ixterio.semmobile.model;

public class ParametroMacroClick {
	private String callbackCancel;

	private String callbackSuccess;

	private String commerceSubsidiary;

	private String guidComercio;

	/**
	 * Stored as received; this class neither computes nor checks the hash.
	 */
	private String hash;

	private String informacion;
	private String productName;

	private String productPrice;

	private String semTxId;

	private String totalPrice;

	private String url;
	private String userId;

	/**
	 * Leaves every field null.
	 */
	public ParametroMacroClick() {
	}

	/**
	 * Copies the same-named value from extra into each of the twelve fields. extra must not be
	 * null, because its first getter call would throw NullPointerException.
	 */
	public ParametroMacroClick(Extra extra) {
		this.url = extra.getUrl();
		this.callbackSuccess = extra.getCallbackSuccess();
		this.callbackCancel = extra.getCallbackCancel();

		this.guidComercio = extra.getGuidComercio();
		this.commerceSubsidiary = extra.getCommerceSubsidiary();
		this.semTxId = extra.getSemTxId();
		this.totalPrice = extra.getTotalPrice();
		this.productName = extra.getProductName();
		this.productPrice = extra.getProductPrice();
		this.hash = extra.getHash();
		// The source getter is getIdUser, not getUserId; a rename on either side must keep this
		// pairing.
		this.userId = extra.getIdUser();
		this.informacion = extra.getInformacion();
	}

	public String getCallbackCancel() {
		return this.callbackCancel;
	}

	public String getCallbackSuccess() {
		return this.callbackSuccess;
	}

	public String getCommerceSubsidiary() {
		return this.commerceSubsidiary;
	}

	public String getGuidComercio() {
		return this.guidComercio;
	}

	public String getHash() {
		return this.hash;
	}

	public String getInformacion() {
		return this.informacion;
	}

	public String getProductName() {
		return this.productName;
	}

	public String getProductPrice() {
		return this.productPrice;
	}

	public String getSemTxId() {
		return this.semTxId;
	}

	public String getTotalPrice() {
		return this.totalPrice;
	}

	public String getUrl() {
		return this.url;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setCallbackCancel(String callbackCancel) {
		this.callbackCancel = callbackCancel;
	}

	public void setCallbackSuccess(String callbackSuccess) {
		this.callbackSuccess = callbackSuccess;
	}

	public void setCommerceSubsidiary(String commerceSubsidiary) {
		this.commerceSubsidiary = commerceSubsidiary;
	}

	public void setGuidComercio(String guidComercio) {
		this.guidComercio = guidComercio;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setInformacion(String informacion) {
		this.informacion = informacion;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setSemTxId(String semTxId) {
		this.semTxId = semTxId;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
