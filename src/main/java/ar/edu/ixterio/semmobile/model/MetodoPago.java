package ar.edu.ixterio.semmobile.model;

/**
 * A payment method that ePago offers.
 */
public class MetodoPago {
}
