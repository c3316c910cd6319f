// Stand-in for the SEM web service: parking, plates, zones, sensors and the maps' data.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonObject;

import java.util.Map;

class Estacionamiento {

    static void registrar(Map<String, SemServer.Operacion> operaciones) {
        operaciones.put("getEstadoEstacionamiento", (p, estado) -> {
            JsonObject usuario = estado.usuario(p);
            if (usuario == null)
                return Estado.sesionCerrada();
            JsonObject respuesta = Estado.respuesta(2, "");
            respuesta.add("saldo", usuario.get("saldo"));
            return respuesta;
        });
    }
}
