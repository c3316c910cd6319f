package ar.edu.ixterio.semmobile.model.firebase;

/**
 * The Firestore collections that hold each municipio's server addresses.
 */
public enum FirebaseCollection {
	MUNICIPIOS("municipios"), MUNICIPIOS_TEST("municipios_test");

	private final String name;

	FirebaseCollection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
