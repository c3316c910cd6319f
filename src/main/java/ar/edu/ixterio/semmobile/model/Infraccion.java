/*
 * Holds one fine record with its identifiers, location, check date, plate, a list of
 * VencimientoInfraccion entries and a pay flag, and getActa builds a display identifier from the
 * acronym plus either the code or the numeric id.
 */
package ar.edu.ixterio.semmobile.model;

import java.util.List;

public class Infraccion {

    private String address;
    private Long fineId;
    private String fineTypeAcronym;
    private String fineCode;
    private String checkDate;
    private String licensePlateNumber;
    /**
     * The setter stores the given list reference and the getter returns that same reference, so
     * changes made on either side are shared.
     */
    private List<VencimientoInfraccion> expirations;
    private Boolean pagar = Boolean.TRUE; //Es para que se setee por defecto con true

    /**
     * Uses fineCode whenever it is non-null, even if it is empty. Acronym "A" with code "77" gives
     * "A-77", and with code null and id 12 it gives "A-12". A null acronym or a null id is
     * concatenated as the text "null".
     */
    public String getActa() {
        if(fineCode != null) {
            return fineTypeAcronym + "-" + fineCode;
        }
        return fineTypeAcronym + "-" + fineId;
    }

    public String getAddress() {
        return address;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public List<VencimientoInfraccion> getExpirations() {
        return expirations;
    }

    public String getFineCode() {
        return fineCode;
    }

    public Long getFineId() {
        return fineId;
    }

    public String getFineTypeAcronym() {
        return fineTypeAcronym;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public Boolean getPagar() {
        return pagar;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setExpirations(List<VencimientoInfraccion> expirations) {
        this.expirations = expirations;
    }

    public void setFineCode(String fineCode) {
        this.fineCode = fineCode;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public void setFineTypeAcronym(String fineTypeAcronym) {
        this.fineTypeAcronym = fineTypeAcronym;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public void setPagar(Boolean pagar) {
        this.pagar = pagar;
    }
}
