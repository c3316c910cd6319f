// Stand-in for the SEM web service: the account's movements, notifications, scheduled parkings,
// credit transfers and e-mail.
package ar.edu.ixterio.semserver;

import java.util.Map;

class Actividad {

    static void registrar(Map<String, SemServer.Operacion> operaciones) {
    }
}
