/*
 * Holds payment-form values taken from a SEM answer: the address to post to, operation numbers,
 * method, amount, installments and a dynamic URL. It has getters only, all returning text.
 */
package ar.edu.ixterio.semmobile.model;

/**
 * The values of a Decidir payment form.
 */
public class Decidir {
	private String postUrl;
	private String nroComercio;
	private String nroOp;
	private String medioPago;
	/**
	 * The amount is text and is passed on as sent, without parsing.
	 */
	private String monto;
	private String cuota;
	private String urlDinamica;

	public String getPostUrl() {
		return postUrl;
	}

	public String getNroComercio() {
		return nroComercio;
	}

	public String getNroOp() {
		return nroOp;
	}

	public String getMedioPago() {
		return medioPago;
	}

	public String getMonto() {
		return monto;
	}

	public String getCuota() {
		return cuota;
	}

	public String getUrlDinamica() {
		return urlDinamica;
	}
}
