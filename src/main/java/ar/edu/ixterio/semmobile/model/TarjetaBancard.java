package ar.edu.ixterio.semmobile.model;

import v1.c_2;

/**
 * The strings in the c_2 annotations differ from the field names. Renaming a field must leave its
 * annotation string unchanged.
 */
public class TarjetaBancard {

	@c_2("alias_token")
	private String aliasToken;

	@c_2("card_brand")
	private String cardBrand;

	@c_2("card_masked_number")
	private String cardMaskedNumber;

	@c_2("expiration_date")
	private String expirationDate;

	public TarjetaBancard() {
	}

	/**
	 * The parameter order differs from the field order: cardBrand comes last. Positional callers
	 * must follow this order, since all four are strings and a swap will still compile.
	 */
	public TarjetaBancard(String aliasToken, String cardMaskedNumber, String expirationDate, String cardBrand) {
		super();
		this.aliasToken = aliasToken;
		this.cardMaskedNumber = cardMaskedNumber;
		this.expirationDate = expirationDate;
		this.cardBrand = cardBrand;
	}

	public String getAliasToken() {
		return this.aliasToken;
	}

	public String getCardBrand() {
		return this.cardBrand;
	}

	public String getCardMaskedNumber() {
		return this.cardMaskedNumber;
	}

	public String getExpirationDate() {
		return this.expirationDate;
	}

	public void setAliasToken(String aliasToken) {
		this.aliasToken = aliasToken;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	public void setCardMaskedNumber(String cardMaskedNumber) {
		this.cardMaskedNumber = cardMaskedNumber;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

}
