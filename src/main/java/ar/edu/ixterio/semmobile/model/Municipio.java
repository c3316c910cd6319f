/*
 * Holds one municipality's configuration as flat fields: feature flags, contact data, URLs,
 * message texts, validation regexes and JSON kept inside strings. Getters and setters expose these
 * fields. A few methods derive values instead of returning a field. Two getters parse the default
 * map coordinate text, one parses the registration validator text, one turns the operable hours
 * text into a bulleted list, and the tiene methods turn optional texts and the bot config into
 * yes/no answers. Fields with an initializer start with that value, and the others start null, so
 * several Boolean getters can return null.
 */
package ar.edu.ixterio.semmobile.model;

import ar.edu.ixterio.semmobile.model.registracion.RegistrationValidator;
import ar.edu.ixterio.semmobile.model.ubicacion.UbicacionCoordenadas;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Because the class is Serializable, Java serialization writes every non-transient field, so a
 * non-null BotExternoConfig must itself be serializable for that to succeed.
 */
public class Municipio implements Serializable {

    /**
     * id starts at 0 rather than null. Likewise nombre, recargaMinima, numeroCorto, keyword and
     * diasHorariosOperables start as empty strings, so reading them before any setter runs yields
     * "" instead of null.
     */
    private Long id = 0L;
    private String nombre = "";
    private String recargaMinima = "";
    private String numeroCorto = "";
    private String keyword = "";
    private String diasHorariosOperables = "";
    private String keywordUsuario;
    /**
     * Starts as "TEL" until setTipoNombreUsuario replaces it.
     */
    private String tipoNombreUsuario = "TEL";
    private String diasHorariosAtencion = "";
    private String simboloMoneda;
    /**
     * These flags start false, while abonoGeneral below has no initializer and starts null, so
     * getAbonoGeneral can return null.
     */
    private Boolean cenit = false;
    private Boolean pasameSaldo = false;
    private Boolean mostrarUltimasTransacciones = false;
    private Boolean mostrarPuntosVenta = false;
    private Boolean cargaCreditoHabilitada = false;
    private Boolean pagoVoluntarioHabilitado = false;
    private Boolean mostrarOcupacionCuadras = false;
    private Boolean abonoGeneral;
    /**
     * Starts at 0 until a value is set.
     */
    private Integer estacionamientoMax = 0;
    private String urlCenit;
    private String urlSem;
    private String urlMunicipio;
    private String clavePublica;
    private String metodoPago;
    private String codigoServicio;
    /**
     * Kept as raw JSON text. Nothing in this class parses it, and getJsonSocialNetworks returns
     * the string unchanged.
     */
    private String jsonSocialNetworks;
    private String pusherCode;
    private String whatsappNumeroContacto;

    /**
     * These three flags start false.
     */
    private Boolean warningDrivingWhileParkingOn = false;
    private Boolean sendLocationWhenStartParking = false;
    private Boolean estacionamientoPuntualHabilitado = false;


    private String semCode;

    private Boolean mostrarZonaEM = false;

    private Boolean requiereCodigoPorCuadra = false;

    /**
     * Registration validator settings kept as a JSON string. getRegistrationValidatorAsObject
     * parses it on demand, and requirePasswordOnRegistration reads the parsed result.
     */
    private String registrationValidators;

    private Boolean requiereDocumento = false;
    private Boolean pagoVoluntarioConsulta = false;

    /**
     * Texts without an initializer start null.
     */
    private String ayudaUsuario;
    private String mailConsulta;
    private String telefonoConsulta;
    /**
     * These Boolean settings have no initializer and stay null until set, so unboxing their getter
     * results needs a null check.
     */
    private Boolean requerirEmailEnOperaciones;
    private Boolean requerirRucEnOperaciones;
    private Boolean enableProgrammingParking;
    private String mensajePagoVoluntarioMultas;
    private String mensajeAvisoPagoVoluntario;
    private String informacionInicial;
    private String textoBuscarInfracciones;
    /**
     * When this is null, tieneBotExternoConfig reports false without calling isEnabled.
     */
    private BotExternoConfig botExternoConfig;

    /**
     * Left null when unset, and getCiudadanos360Enabled maps that null to false.
     */
    private Boolean ciudadanos360Enabled;

    /**
     * Starts empty, so tieneAvisoCarga is false until a non-empty message is set.
     */
    private String mensajeAvisoCargaCredito = "";

    /**
     * Gson reads and writes this field under the JSON key given in the annotation. The value is
     * itself JSON text, which the map coordinate getters parse into UbicacionCoordenadas.
     */
    @SerializedName("appMobileTrackingMapInitialCoordinate")
    private String mapCoordenadasPorDefecto;

    /**
     * Regex patterns and their error texts are stored as plain strings. Nothing in this class
     * compiles or applies them.
     */
    private String regexUsuario;
    private String regexUsuarioMensajeError;
    private String regexDni;
    private String regexDniMensajeError;

    private String ejemploUsuario;
    private String ejemploPatente;

	/**
	 * tieneWhatsappAsistencia counts this value as present only when it is at least 10 characters
	 * long.
	 */
	private String whatsappAsistencia;

    /**
     * Serialized under the key showHourPrices and defaults to false.
     */
    @SerializedName("showHourPrices")
    private Boolean mostrarTarifas = false;

    public Boolean getMostrarTarifas() {
        return mostrarTarifas;
    }

    public void setMostrarTarifas(Boolean mostrarTarifas) {
        this.mostrarTarifas = mostrarTarifas;
    }

    /**
     * Parses the coordinate text again on every call. Any exception, whether from parsing a
     * malformed text or from calling getLongitude on an absent result, is caught and turned into
     * 0, so a stored 0 and a missing setting look the same to callers.
     */
    public Double getLongitudMapaPorDefecto() {
        try {
            return JsonUtils.gson().fromJson(getMapCoordenadasPorDefecto(), UbicacionCoordenadas.class).getLongitude();
        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Same parsing and 0 fallback as the longitude getter, but it reads getLatitude. The two
     * getters each parse the text separately.
     */
    public Double getLatitudMapaPorDefecto() {
        try {
            return JsonUtils.gson().fromJson(getMapCoordenadasPorDefecto(), UbicacionCoordenadas.class).getLatitude();
        } catch (Exception e) {
            return 0D;
        }
    }


    /**
     * Returns null when never set, since the field has no initializer.
     */
    public Boolean getAbonoGeneral() {
        return abonoGeneral;
    }

    public String getAyudaUsuario() {
        return ayudaUsuario;
    }

    public BotExternoConfig getBotExternoConfig() {
        return botExternoConfig;
    }

    public Boolean getCargaCreditoHabilitada() {
        return cargaCreditoHabilitada;
    }

    public Boolean getCenit() {
        return cenit;
    }

    public Boolean getCiudadanos360Enabled() {
        // Maps a null field to false, so this getter never returns null.
        return ciudadanos360Enabled != null && ciudadanos360Enabled;
    }

    public String getClavePublica() {
        return clavePublica;
    }

    public String getCodigoServicio() {
        return codigoServicio;
    }

    public String getDiasHorariosAtencion() {
        return diasHorariosAtencion;
    }

    public String getDiasHorariosOperables() {
        return diasHorariosOperables;
    }

    public String getEjemploPatente() {
        return ejemploPatente;
    }

    public String getEjemploUsuario() {
        return ejemploUsuario;
    }

    public Boolean getEnableProgrammingParking() {
        return enableProgrammingParking;
    }

    public Integer getEstacionamientoMax() {
        return estacionamientoMax;
    }

    public Boolean getEstacionamientoPuntualHabilitado() {
        return estacionamientoPuntualHabilitado;
    }

    /**
     * Splits the operable hours text on every "-", trims each piece, prefixes it with "- " and
     * joins the pieces with line breaks. For example, "Lun 8-Mar 9" gives "- Lun 8\n- Mar 9". A
     * dash inside an entry, such as a time range, also splits it. An empty text gives "- ".
     * Trailing dashes add no items because split drops trailing empty pieces. A null value set
     * through the setter makes split throw NullPointerException.
     */
    public String getHorariosOperablesFormat(){

        String[] horarios = this.getDiasHorariosOperables().split("-");
        String horariosFormateados = "";
        for (int i = 0; i < horarios.length; i++) {
            horariosFormateados = horariosFormateados + "- " + horarios[i].trim();
            // Adds a newline after every item except the last, so the result has no trailing line
            // break.
            if(i != (horarios.length - 1)){
                horariosFormateados = horariosFormateados + "\n";
            }
        }
        return horariosFormateados;
    }

    public Long getId() {
        return id;
    }

    public String getInformacionInicial() {
        return informacionInicial;
    }

    public String getJsonSocialNetworks() {
        return jsonSocialNetworks;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getKeywordUsuario() {
        return keywordUsuario;
    }

    public String getMailConsulta() {
        return mailConsulta;
    }

    /**
     * Returns the raw JSON text. The two map getters parse it themselves.
     */
    public String getMapCoordenadasPorDefecto() {
        return mapCoordenadasPorDefecto;
    }

    public String getMensajeAvisoCargaCredito() {
        return mensajeAvisoCargaCredito;
    }

    public String getMensajeAvisoPagoVoluntario() {
        return mensajeAvisoPagoVoluntario;
    }

    public String getMensajePagoVoluntarioMultas() {
        return mensajePagoVoluntarioMultas;
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public Boolean getMostrarOcupacionCuadras() {
        return mostrarOcupacionCuadras;
    }

    public Boolean getMostrarPuntosVenta() {
        return mostrarPuntosVenta;
    }

    public Boolean getMostrarUltimasTransacciones() {
        return mostrarUltimasTransacciones;
    }

    public Boolean getMostrarZonaEM() {
        return mostrarZonaEM;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNumeroCorto() {
        return numeroCorto;
    }

    public Boolean getPagoVoluntarioConsulta() {
        return pagoVoluntarioConsulta;
    }

    public Boolean getPagoVoluntarioHabilitado() {
        return pagoVoluntarioHabilitado;
    }

    public Boolean getPasameSaldo() {
        return pasameSaldo;
    }

    public String getPusherCode() {
        return pusherCode;
    }

    public String getRecargaMinima() {
        return recargaMinima;
    }

    public String getRegexDni() {
        return regexDni;
    }

    public String getRegexDniMensajeError() {
        return regexDniMensajeError;
    }

    public String getRegexUsuario() {
        return regexUsuario;
    }

    public String getRegexUsuarioMensajeError() {
        return regexUsuarioMensajeError;
    }

    public RegistrationValidator getRegistrationValidatorAsObject() {
        // Returns null for a null or empty string, so callers must check the result before use.
        // Otherwise it parses a new RegistrationValidator on each call, and any parse exception
        // propagates because nothing here catches it.
        if (getRegistrationValidators() != null && !getRegistrationValidators().isEmpty()) {
            return JsonUtils.gson().fromJson(getRegistrationValidators(), RegistrationValidator.class);
        }
        return null;
    }

    public String getRegistrationValidators() {
        return registrationValidators;
    }

    public Boolean getRegistroUsuarioHabilitado() {
        return registroUsuarioHabilitado;
    }

    public Boolean getRequerirEmailEnOperaciones() {
        return requerirEmailEnOperaciones;
    }

    public Boolean getRequerirRucEnOperaciones() {
        return requerirRucEnOperaciones;
    }

    public Boolean getRequiereCodigoPorCuadra() {
        return requiereCodigoPorCuadra;
    }

    public Boolean getRequiereDocumento() {
        return requiereDocumento;
    }

    public String getSemCode() {
        return semCode;
    }

    public Boolean getSendLocationWhenStartParking() {
        return sendLocationWhenStartParking;
    }


    public String getSensorDisclaimerSelect() {
        return sensorDisclaimerSelect;
    }

    public Boolean getSensorEnabled() {
        return sensorEnabled;
    }

    public String getSimboloMoneda() {
        return simboloMoneda;
    }

    public String getTelefonoConsulta() {
        return telefonoConsulta;
    }

    public String getTextoBuscarInfracciones() {
        return textoBuscarInfracciones;
    }

    public String getTipoNombreUsuario() {
        return tipoNombreUsuario;
    }

    public String getUrlCenit() {
        return urlCenit;
    }

    public String getUrlMunicipio() {
        return urlMunicipio;
    }

    public String getUrlSem() {
        return urlSem;
    }

    public Boolean getWarningDrivingWhileParkingOn() {
        return warningDrivingWhileParkingOn;
    }

    public String getWhatsappAsistencia() {
        return whatsappAsistencia;
    }

    public String getWhatsappNumeroContacto() {
        return whatsappNumeroContacto;
    }

    /**
     * With no validator config this returns true. Otherwise it returns the negation of
     * getValidateCellphone, so a config with cellphone validation on yields false and one with it
     * off yields true. The config string is parsed again on each call through
     * getRegistrationValidatorAsObject.
     */
    public Boolean requirePasswordOnRegistration() {
        RegistrationValidator registrationValidator = getRegistrationValidatorAsObject();
        if (registrationValidator != null) {
            return !registrationValidator.getValidateCellphone();
        }
        return true;
    }

    /**
     * Primitive variant of getSensorEnabled that maps null to false, so callers can use it
     * directly in a condition.
     */
    public boolean sensorEnabled() {
        return getSensorEnabled() != null && getSensorEnabled();
    }


    public void setAbonoGeneral(Boolean abonoGeneral) {
        this.abonoGeneral = abonoGeneral;
    }

    public void setAyudaUsuario(String ayudaUsuario) {
        this.ayudaUsuario = ayudaUsuario;
    }

    public void setBotExternoConfig(BotExternoConfig botExternoConfig) {
        this.botExternoConfig = botExternoConfig;
    }

    public void setCargaCreditoHabilitada(Boolean cargaCreditoHabilitada) {
        this.cargaCreditoHabilitada = cargaCreditoHabilitada;
    }

    public void setCenit(Boolean cenit) {
        this.cenit = cenit;
    }

    public void setCiudadanos360Enabled(Boolean ciudadanos360Enabled) {
        this.ciudadanos360Enabled = ciudadanos360Enabled;
    }

    public void setClavePublica(String clavePublica) {
        this.clavePublica = clavePublica;
    }

    public void setCodigoServicio(String codigoServicio) {
        this.codigoServicio = codigoServicio;
    }

    public void setDiasHorariosAtencion(String diasHorariosAtencion) {
        this.diasHorariosAtencion = diasHorariosAtencion;
    }

    public void setDiasHorariosOperables(String diasHorariosOperables) {
        this.diasHorariosOperables = diasHorariosOperables;
    }

    public void setEjemploPatente(String ejemploPatente) {
        this.ejemploPatente = ejemploPatente;
    }

    public void setEjemploUsuario(String ejemploUsuario) {
        this.ejemploUsuario = ejemploUsuario;
    }

    public void setEnableProgrammingParking(Boolean enableProgrammingParking) {
        this.enableProgrammingParking = enableProgrammingParking;
    }

    public void setEstacionamientoMax(Integer estacionamientoMax) {
        this.estacionamientoMax = estacionamientoMax;
    }

    public void setEstacionamientoPuntualHabilitado(Boolean estacionamientoPuntualHabilitado) {
        this.estacionamientoPuntualHabilitado = estacionamientoPuntualHabilitado;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInformacionInicial(String informacionInicial) {
        this.informacionInicial = informacionInicial;
    }

    public void setJsonSocialNetworks(String jsonSocialNetworks) {
        this.jsonSocialNetworks = jsonSocialNetworks;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setKeywordUsuario(String keywordUsuario) {
        this.keywordUsuario = keywordUsuario;
    }

    public void setMailConsulta(String mailConsulta) {
        this.mailConsulta = mailConsulta;
    }

    /**
     * No parsed coordinates are cached, so a new text takes effect on the next call to either map
     * getter.
     */
    public void setMapCoordenadasPorDefecto(String mapCoordenadasPorDefecto) {
        this.mapCoordenadasPorDefecto = mapCoordenadasPorDefecto;
    }

    public void setMensajeAvisoCargaCredito(String mensajeAvisoCargaCredito) {
        this.mensajeAvisoCargaCredito = mensajeAvisoCargaCredito;
    }

    public void setMensajeAvisoPagoVoluntario(String mensajeAvisoPagoVoluntario) {
        this.mensajeAvisoPagoVoluntario = mensajeAvisoPagoVoluntario;
    }

    public void setMensajePagoVoluntarioMultas(String mensajePagoVoluntarioMultas) {
        this.mensajePagoVoluntarioMultas = mensajePagoVoluntarioMultas;
    }

    public void setMetodoPago(String metodoPago) {
        this.metodoPago = metodoPago;
    }

    public void setMostrarOcupacionCuadras(Boolean mostrarOcupacionCuadras) {
        this.mostrarOcupacionCuadras = mostrarOcupacionCuadras;
    }

    public void setMostrarPuntosVenta(Boolean mostrarPuntosVenta) {
        this.mostrarPuntosVenta = mostrarPuntosVenta;
    }

    public void setMostrarUltimasTransacciones(Boolean mostrarUltimasTransacciones) {
        this.mostrarUltimasTransacciones = mostrarUltimasTransacciones;
    }

    public void setMostrarZonaEM(Boolean mostrarZonaEM) {
        this.mostrarZonaEM = mostrarZonaEM;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumeroCorto(String numeroCorto) {
        this.numeroCorto = numeroCorto;
    }

    public void setPagoVoluntarioConsulta(Boolean pagoVoluntarioConsulta) {
        this.pagoVoluntarioConsulta = pagoVoluntarioConsulta;
    }

    public void setPagoVoluntarioHabilitado(Boolean pagoVoluntarioHabilitado) {
        this.pagoVoluntarioHabilitado = pagoVoluntarioHabilitado;
    }

    public void setPasameSaldo(Boolean pasameSaldo) {
        this.pasameSaldo = pasameSaldo;
    }

    public void setPusherCode(String pusherCode) {
        this.pusherCode = pusherCode;
    }

    public void setRecargaMinima(String recargaMinima) {
        this.recargaMinima = recargaMinima;
    }

    public void setRegexDni(String regexDni) {
        this.regexDni = regexDni;
    }

    public void setRegexDniMensajeError(String regexDniMensajeError) {
        this.regexDniMensajeError = regexDniMensajeError;
    }

    public void setRegexUsuario(String regexUsuario) {
        this.regexUsuario = regexUsuario;
    }

    public void setRegexUsuarioMensajeError(String regexUsuarioMensajeError) {
        this.regexUsuarioMensajeError = regexUsuarioMensajeError;
    }

    /**
     * Neither getRegistrationValidatorAsObject nor requirePasswordOnRegistration caches a parsed
     * result, so replacing this string changes what their next calls return.
     */
    public void setRegistrationValidators(String registrationValidators) {
        this.registrationValidators = registrationValidators;
    }

    public void setRegistroUsuarioHabilitado(Boolean registroUsuarioHabilitado) {
        this.registroUsuarioHabilitado = registroUsuarioHabilitado;
    }

    public void setRequerirEmailEnOperaciones(Boolean requerirEmailEnOperaciones) {
        this.requerirEmailEnOperaciones = requerirEmailEnOperaciones;
    }

    public void setRequerirRucEnOperaciones(Boolean requerirRucEnOperaciones) {
        this.requerirRucEnOperaciones = requerirRucEnOperaciones;
    }

    public void setRequiereCodigoPorCuadra(Boolean requiereCodigoPorCuadra) {
        this.requiereCodigoPorCuadra = requiereCodigoPorCuadra;
    }

    public void setRequiereDocumento(Boolean requiereDocumento) {
        this.requiereDocumento = requiereDocumento;
    }

    public void setSemCode(String semCode) {
        this.semCode = semCode;
    }

    public void setSendLocationWhenStartParking(Boolean sendLocationWhenStartParking) {
        this.sendLocationWhenStartParking = sendLocationWhenStartParking;
    }

    public void setSensorDisclaimerSelect(String sensorDisclaimerSelect) {
        this.sensorDisclaimerSelect = sensorDisclaimerSelect;
    }

    public void setSensorEnabled(Boolean sensorEnabled) {
        this.sensorEnabled = sensorEnabled;
    }

    public void setSimboloMoneda(String simboloMoneda) {
        this.simboloMoneda = simboloMoneda;
    }

    public void setTelefonoConsulta(String telefonoConsulta) {
        this.telefonoConsulta = telefonoConsulta;
    }

    public void setTextoBuscarInfracciones(String textoBuscarInfracciones) {
        this.textoBuscarInfracciones = textoBuscarInfracciones;
    }

    public void setTipoNombreUsuario(String tipoNombreUsuario) {
        this.tipoNombreUsuario = tipoNombreUsuario;
    }

    public void setUrlCenit(String urlCenit) {
        this.urlCenit = urlCenit;
    }

    public void setUrlMunicipio(String urlMunicipio) {
        this.urlMunicipio = urlMunicipio;
    }

    public void setUrlSem(String urlSem) {
        this.urlSem = urlSem;
    }

    public void setWarningDrivingWhileParkingOn(Boolean warningDrivingWhileParkingOn) {
        this.warningDrivingWhileParkingOn = warningDrivingWhileParkingOn;
    }

    public void setWhatsappAsistencia(String whatsappAsistencia) {
        this.whatsappAsistencia = whatsappAsistencia;
    }

    public void setWhatsappNumeroContacto(String whatsappNumeroContacto) {
        this.whatsappNumeroContacto = whatsappNumeroContacto;
    }

    /**
     * True only for a non-null, non-empty message, so the default "" gives false. A message made
     * only of spaces still counts.
     */
    public Boolean tieneAvisoCarga() {
        return getMensajeAvisoCargaCredito() != null && !getMensajeAvisoCargaCredito().isEmpty();
    }

    /**
     * Same test as tieneAvisoCarga, applied to the voluntary payment notice, whose field has no
     * initializer and starts null.
     */
    public Boolean tieneAvisoPagoVoluntario() {
        return getMensajeAvisoPagoVoluntario() != null && !getMensajeAvisoPagoVoluntario().isEmpty();
    }

    /**
     * Checks for null first, so isEnabled is called only on an existing config.
     */
    public boolean tieneBotExternoConfig() {
        return getBotExternoConfig() != null && getBotExternoConfig().isEnabled();
    }

    /**
     * Reads the field directly rather than through its getter. It is false when the value is null
     * or empty and true for any other length.
     */
    public Boolean tieneContactoWhatsapp() {
        return (whatsappNumeroContacto == null || whatsappNumeroContacto.isEmpty()) ? false : true;
    }

    /**
     * Requires at least 10 characters: a 10-character value gives true and a 9-character one gives
     * false. Every character counts, including spaces and symbols.
     */
    public Boolean tieneWhatsappAsistencia() {
        return (getWhatsappAsistencia() != null && !getWhatsappAsistencia().isEmpty() && getWhatsappAsistencia().length() >= 10);
    }

    private String sensorDisclaimerSelect;

    private Boolean sensorEnabled;

    /**
     * Although these fields are declared after the methods, Java runs every field initializer when
     * an object is constructed, so registroUsuarioHabilitado starts false. sensorDisclaimerSelect
     * and sensorEnabled have no initializer and start null.
     */
    private Boolean registroUsuarioHabilitado = false;
}
