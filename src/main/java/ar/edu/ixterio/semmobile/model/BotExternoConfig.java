package ar.edu.ixterio.semmobile.model;

import java.io.Serializable;

/**
 * The municipio's outside assistance bot (WhatsApp) that replaces the forgotten-password form.
 */
public class BotExternoConfig implements Serializable {
	private boolean enabled;
	private String primaryUrl;
	private String secondaryURL;

	public boolean isEnabled() {
		return enabled;
	}

	public String getPrimaryUrl() {
		return primaryUrl;
	}

	public String getSecondaryURL() {
		return secondaryURL;
	}
}
