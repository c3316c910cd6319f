/*
 * Holds parameters for an operation: an E_TipoOperacionBancard type, an email, a process id and
 * two boolean options.
 */
package ar.edu.ixterio.semmobile.model;

public class ParametroBancard {

    private E_TipoOperacionBancard tipoOperacion;
    private String email;
    private String processId;

    /**
     * Primitive flags default to false.
     */
    private boolean addCard;

    private boolean enableCookies;

    public ParametroBancard() {
    }

    /**
     * Copies only the process id from the given Extra. The other fields keep their defaults of
     * null and false, and a null argument throws NullPointerException.
     */
    public ParametroBancard(Extra extra) {

        processId = extra.getProcessId();
    }

    public String getEmail() {
        return email;
    }

    public String getProcessId() {
        return processId;
    }

    public E_TipoOperacionBancard getTipoOperacion() {
        return tipoOperacion;
    }

    public boolean isAddCard() {
        return addCard;
    }

    public boolean isEnableCookies() {
        return enableCookies;
    }

    public void setAddCard(boolean addCard) {
        this.addCard = addCard;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnableCookies(boolean enableCookies) {
        this.enableCookies = enableCookies;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setTipoOperacion(E_TipoOperacionBancard tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }
}
