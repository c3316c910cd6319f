package ar.edu.ixterio.semmobile.model.abono;

import java.io.Serializable;

/**
 * A parking subscription that a plate can buy.
 */
public class Abono implements Serializable {
}
