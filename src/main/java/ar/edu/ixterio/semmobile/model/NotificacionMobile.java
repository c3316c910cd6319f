package ar.edu.ixterio.semmobile.model;

import java.util.Date;

/**
 * A message the SEM service sent to the user.
 */
public class NotificacionMobile {
	private String message;
	private Date timestamp;

	public String getMessage() {
		return message;
	}

	public Date getTimestamp() {
		return timestamp;
	}
}
