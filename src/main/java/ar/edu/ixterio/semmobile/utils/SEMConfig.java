package ar.edu.ixterio.semmobile.utils;

/**
 * Build settings of this app.
 */
public final class SEMConfig {

    /**
     * The municipio this build serves; its "codigo" in the Firestore collection.
     */
    public static final Long ID_MUNI = 1L;

    private SEMConfig() {
    }
}
