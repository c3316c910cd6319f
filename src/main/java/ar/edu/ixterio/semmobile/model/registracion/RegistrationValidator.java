package ar.edu.ixterio.semmobile.model.registracion;

/**
 * Which contact data a new account has to validate.
 */
public class RegistrationValidator {
	private Boolean validateCellphone = false;
	private Boolean validateEmail = false;

	public Boolean getValidateCellphone() {
		return validateCellphone;
	}

	public Boolean getValidateEmail() {
		return validateEmail;
	}
}
