package ar.edu.ixterio.semmobile.model;

import java.util.List;

/**
 * A movement of the account (a parking, a credit charge, a transfer, ...) with the operations it
 * went through.
 */
public class Transaccion {

	/**
	 * The kinds of movement, each shown with its own icon.
	 */
	public enum TipoMovimiento {
		PARKING, CREDIT_TRANSFER, CREDIT_CHARGE, COMPENSATION, VOLUNTARY_PAYMENT, REGISTRATION_BONUS, CANCELLATION
	}

	/**
	 * One step of a movement and when it happened.
	 */
	public static class Operacion {
		private String descripcion;
		private String fechaHora;

		public String getDescripcion() {
			return descripcion;
		}

		public String getFechaHora() {
			return fechaHora;
		}
	}

	private Long id;
	private String descripcion;
	private Double monto;
	private Double montoCortesia;
	private TipoMovimiento movementType;
	private List<Operacion> operaciones;

	public Long getId() {
		return id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public Double getMonto() {
		return monto;
	}

	public Double getMontoCortesia() {
		return montoCortesia;
	}

	public TipoMovimiento getMovementType() {
		return movementType;
	}

	public List<Operacion> getOperaciones() {
		return operaciones;
	}
}
