/*
 * Holds a stored card's alias token, masked number, expiry date and brand, all as strings. The
 * SerializedName annotations map each field to a snake_case JSON key for Gson.
 */
package ar.edu.ixterio.semmobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * The strings in the SerializedName annotations differ from the field names. Renaming a field must leave its
 * annotation string unchanged.
 */
public class TarjetaBancard {

	@SerializedName("alias_token")
	private String aliasToken;

	@SerializedName("card_brand")
	private String cardBrand;

	@SerializedName("card_masked_number")
	private String cardMaskedNumber;

	@SerializedName("expiration_date")
	private String expirationDate;

	/**
	 * Gives Gson a no-argument constructor to build instances during deserialization.
	 */
	public TarjetaBancard() {
	}

	/**
	 * The parameter order (alias, masked number, expiry, brand) differs from the field order.
	 * Because all four are strings, a call with the arguments swapped still compiles and stores
	 * wrong values.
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
