package ar.edu.ixterio.semmobile.model.abono;

import ar.edu.ixterio.semmobile.model.Zona;

import java.io.Serializable;

/**
 * A parking subscription that a plate can buy: its zone, type, period (in days) and price; a
 * frontager's subscription (tipoFrentista) is sold only to the plates of its block.
 */
public class Abono implements Serializable {

    private Long id;
    private String nombre;
    private Zona zona;
    private String tipoAbono;
    private Integer periodo;
    private String montoTotal;
    private String tipoFrentista;

    public String getNombre() {
        return nombre;
    }

    public Zona getZona() {
        return zona;
    }

    public String getTipoAbono() {
        return tipoAbono;
    }

    public String formatPeriodo() {
        return periodo + (periodo == 1 ? " día" : " días");
    }

    public String getMontoTotal() {
        return montoTotal;
    }

    public boolean esAbonoFrentista() {
        return tipoFrentista != null && !tipoFrentista.isEmpty();
    }

    public String getTipoFrentista() {
        return tipoFrentista;
    }
}
