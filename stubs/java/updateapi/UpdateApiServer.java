// Stand-in for the update API that the mod asks: a small HTTP server on 127.0.0.1 that answers
// POST /v2/version_files/update from a JSON file of versions, read again on each request, so that
// a version added while the game runs is found. Arguments: the port (0 takes a free one) and the
// data file. It prints the port that it listens on.
package updateapi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public final class UpdateApiServer {

    private UpdateApiServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println(server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        server.createContext("/v2/version_files/update", exchange -> {
            int status = 200;
            String answer;

            try {
                if (!exchange.getRequestMethod().equals("POST")) {
                    throw new IllegalArgumentException("POST only");
                }

                JsonObject request = JsonParser.parseString(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                ).getAsJsonObject();

                answer = lookUp(request, JsonParser.parseString(Files.readString(data)).getAsJsonArray()).toString();
            } catch (Exception e) {
                status = 400;
                JsonObject error = new JsonObject();
                error.addProperty("error", String.valueOf(e.getMessage()));
                answer = error.toString();
            }

            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });

        server.start();
        return server;
    }

    /**
     * For each asked hash: the version holding a file with that sha1, then the newest version of
     * the same project whose loaders and game versions hold the asked ones. Unknown hashes, and
     * hashes whose project has no such version, are left out.
     */
    private static JsonObject lookUp(JsonObject request, JsonArray versions) {
        List<JsonElement> loaders = request.getAsJsonArray("loaders").asList();
        List<JsonElement> gameVersions = request.getAsJsonArray("game_versions").asList();
        JsonObject answer = new JsonObject();

        for (JsonElement hash : request.getAsJsonArray("hashes")) {
            String project = null;

            for (JsonElement version : versions) {
                for (JsonElement file : version.getAsJsonObject().getAsJsonArray("files")) {
                    if (hash.equals(file.getAsJsonObject().getAsJsonObject("hashes").get("sha1"))) {
                        project = version.getAsJsonObject().get("project_id").getAsString();
                    }
                }
            }

            JsonObject newest = null;

            for (JsonElement element : versions) {
                JsonObject version = element.getAsJsonObject();

                if (version.get("project_id").getAsString().equals(project)
                        && version.getAsJsonArray("loaders").asList().containsAll(loaders)
                        && version.getAsJsonArray("game_versions").asList().containsAll(gameVersions)
                        && (newest == null || version.get("date_published").getAsString()
                        .compareTo(newest.get("date_published").getAsString()) > 0)) {
                    newest = version;
                }
            }

            if (newest != null) {
                answer.add(hash.getAsString(), newest);
            }
        }

        return answer;
    }
}
