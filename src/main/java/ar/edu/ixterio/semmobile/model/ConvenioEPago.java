package ar.edu.ixterio.semmobile.model;

/**
 * The ePago agreement of each payment channel; only the channel in use is set.
 */
public class ConvenioEPago {
	private String BILL;
	private String DEBIT_CARD;
	private String CREDIT_CARD;
	private String GENERAL;
	private String WALLET;

	public String getBILL() {
		return BILL;
	}

	public String getDEBIT_CARD() {
		return DEBIT_CARD;
	}

	public String getCREDIT_CARD() {
		return CREDIT_CARD;
	}

	public String getGENERAL() {
		return GENERAL;
	}

	public String getWALLET() {
		return WALLET;
	}
}
