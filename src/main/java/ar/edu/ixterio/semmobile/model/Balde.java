package ar.edu.ixterio.semmobile.model;

/**
 * A block of street parking: where it runs and how many places it has, and how many of them are
 * free now.
 */
public class Balde {
	private InitialStatus initialStatus;
	private CurrentStatus currentStatus;

	public InitialStatus getInitialStatus() {
		return initialStatus;
	}

	public CurrentStatus getCurrentStatus() {
		return currentStatus;
	}

	public static class InitialStatus {
		private Double startLatitude;
		private Double startLongitude;
		private Double endLatitude;
		private Double endLongitude;
		private Integer places;

		public Double getStartLatitude() {
			return startLatitude;
		}

		public Double getStartLongitude() {
			return startLongitude;
		}

		public Double getEndLatitude() {
			return endLatitude;
		}

		public Double getEndLongitude() {
			return endLongitude;
		}

		public Integer getPlaces() {
			return places;
		}
	}

	public static class CurrentStatus {
		private Integer emptyPlaces;

		public Integer getEmptyPlaces() {
			return emptyPlaces;
		}
	}
}
