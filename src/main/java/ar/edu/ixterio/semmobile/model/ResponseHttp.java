/*
 * Carries a service answer's status code and message; the no-argument constructor leaves both null
 * until the setters fill them.
 */
package ar.edu.ixterio.semmobile.model;

/**
 * The code and message that every answer of the SEM service carries.
 */
public class ResponseHttp {
	private Integer errorCode;
	private String messageError;

	public ResponseHttp() {
	}

	/**
	 * The int code is boxed into the Integer field, so an answer built this way never has a null
	 * code.
	 */
	public ResponseHttp(int errorCode, String messageError) {
		this.errorCode = errorCode;
		this.messageError = messageError;
	}

	public Integer getErrorCode() {
		return this.errorCode;
	}

	public String getMessageError() {
		return this.messageError;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessageError(String messageError) {
		this.messageError = messageError;
	}
}
