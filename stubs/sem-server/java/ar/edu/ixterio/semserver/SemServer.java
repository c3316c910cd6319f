// Stand-in for the SEM web service (the municipality's server): a small HTTP server on
// 127.0.0.1 that keeps its state in memory, seeded from sem-server-data.json, and computes each
// answer from that state and the request. Payment gateways are not rebuilt: a payment it opens
// stays pending until a test's own call (Estado.marcarPago) marks it paid or refused.
package ar.edu.ixterio.semserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SemServer {

    /** One operation of the service: the posted parameters in, the ResponseWS JSON out. */
    public interface Operacion {
        JsonObject responder(JsonObject parametros, Estado estado);
    }

    /** One page of the service, answered to a GET with its query parameters. */
    public interface Pagina {
        String responder(Map<String, String> query, Estado estado);
    }

    private final Map<String, Operacion> operaciones = new HashMap<>();
    private final Map<String, Pagina> paginas = new HashMap<>();
    private final Estado estado;
    private final HttpServer http;

    private SemServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        estado = new Estado("http://127.0.0.1:" + http.getAddress().getPort());
        Cuenta.registrar(operaciones);
        Estacionamiento.registrar(operaciones);
        Actividad.registrar(operaciones);
        Pagos.registrar(operaciones, paginas);
        http.createContext("/sem/", this::atender);
        http.createContext("/municipio", exchange -> responder(exchange, 200, "text/html", "<html><body>" + estado.municipio().get("nombre").getAsString() + "</body></html>"));
    }

    /** Starts the stand-in on the port given (0 takes a free one). */
    public static SemServer start(int port) throws IOException {
        SemServer server = new SemServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Estado estado() {
        return estado;
    }

    private void atender(HttpExchange exchange) throws IOException {
        String nombre = exchange.getRequestURI().getPath().substring("/sem/".length());
        try {
            if ("POST".equals(exchange.getRequestMethod()) && operaciones.containsKey(nombre)) {
                JsonObject parametros = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject respuesta;
                synchronized (estado) {
                    respuesta = operaciones.get(nombre).responder(parametros, estado);
                }
                responder(exchange, 200, "application/json", respuesta.toString());
            } else if ("GET".equals(exchange.getRequestMethod()) && paginas.containsKey(nombre)) {
                String pagina;
                synchronized (estado) {
                    pagina = paginas.get(nombre).responder(query(exchange.getRequestURI().getRawQuery()), estado);
                }
                responder(exchange, 200, "text/html", pagina);
            } else {
                responder(exchange, 404, "text/plain", "no such operation: " + nombre);
            }
        } catch (RuntimeException e) {
            responder(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String par : raw.split("&")) {
                String[] kv = par.split("=", 2);
                query.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void responder(HttpExchange exchange, int status, String tipo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the stand-in alone, on the port of the system property sem.port (8089 unless set). */
    public static void main(String[] args) throws IOException {
        SemServer server = start(Integer.parseInt(System.getProperty("sem.port", "8089")));
        System.out.println("SEM server stand-in at http://127.0.0.1:" + server.port() + "/sem");
    }
}
