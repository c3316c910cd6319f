package ar.edu.ixterio.semmobile.model;

/**
 * The taxpayer type a Bancard payment is invoiced to, in the order of the document spinner.
 */
public enum E_TipoContribuyente {
	SIN_DOCUMENTO, PERSONA_FISICA, PERSONA_JURIDICA, CEDULA;

	public String getNombre() {
		return name();
	}
}
