package ar.edu.ixterio.semmobile.model;

/**
 * One due date of a fine with the amount owed until then.
 */
public class VencimientoInfraccion {
	private String expirationDate;
	private String computedValue;
	private Long computedValueToCharge;

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getComputedValue() {
		return computedValue;
	}

	public Long getComputedValueToCharge() {
		return computedValueToCharge;
	}
}
