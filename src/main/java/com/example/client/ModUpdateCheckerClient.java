/*
 * Runs the update check for every installed mod and adds the title-screen button that opens the
 * list. The constructor registers the screen listener and starts a first refresh. refresh builds
 * one ModUpdate per mod, with a jar path at the same index, and publishes them in MOD_UPDATES. It
 * then hashes the jars off the client thread and sends all hashes in one POST. Each hash's entry
 * in the answer either goes to setLatest or yields a status, written into the same objects the
 * screen already holds.
 */
package com.example.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.versions.mcp.MCPVersion;

/**
 * The mod's start: adds the Mod Updates button to the title screen and checks every installed mod
 * for updates by the sha1 of its jar.
 */
@Mod("modupdatechecker")
public final class ModUpdateCheckerClient {

    /**
     * The mods of the last refresh. Each refresh publishes a new unmodifiable list at once, so the
     * client thread may read it while a check runs.
     */
    public static volatile List<ModUpdate> MOD_UPDATES = List.of();

    /**
     * Read again on every refresh, so edits to this file take effect on the next check.
     */
    private static final Path LINKS_FILE = FMLPaths.CONFIGDIR.get().resolve("mod-update-checker-links.json");
    /**
     * One client shared by every refresh.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    public ModUpdateCheckerClient() {
        // The listener is registered before the first check starts, and that check begins as soon
        // as the mod is constructed.
        MinecraftForge.EVENT_BUS.addListener(ModUpdateCheckerClient::onScreenInit);
        refresh();
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the title screen gets the button. It is 200 px wide and centered at x width / 2 -
        // 100.
        if (event.getScreen() instanceof TitleScreen screen) {
            event.addListener(new StyledButtonWidget(
                    screen.width / 2 - 100,
                    screen.height / 4 + 132,
                    200,
                    20,
                    Component.literal("Mod Updates"),
                    false,
                    () -> Minecraft.getInstance().setScreen(new UpdateScreen(screen))
            ));
        }
    }

    /**
     * Publishes every mod of the mod list as CHECKING, then checks them off the client thread.
     * The future completes when every status is set.
     */
    public static CompletableFuture<Void> refresh() {
        // Links are read before the list is built so each ModUpdate gets its four links in its
        // constructor.
        Map<String, JsonObject> links = readLinks();
        List<ModUpdate> updates = new ArrayList<>();
        // Parallel to updates: index i in both lists is the same mod, and check depends on that
        // pairing.
        List<Path> jars = new ArrayList<>();

        for (IModInfo info : ModList.get().getMods()) {
            // Normalized the same way as the keys in readLinks. A mod with no entry gets a null
            // link, and string then yields null for all four fields.
            JsonObject link = links.get(info.getModId().trim().toLowerCase(Locale.ROOT));

            updates.add(new ModUpdate(
                    info.getModId(),
                    info.getDisplayName(),
                    info.getVersion().toString(),
                    string(link, "modrinthUrl"),
                    string(link, "curseForgeUrl"),
                    string(link, "githubUrl"),
                    string(link, "githubRepository")
            ));
            // The path of the file that owns the mod; this is what gets hashed.
            jars.add(info.getOwningFile().getFile().getFilePath());
        }

        // Publishes the new mods, all CHECKING, before any network work. check later changes these
        // same objects, so the screen sees each status as it is set.
        MOD_UPDATES = List.copyOf(updates);

        // A system property can move the API base, for example to a local server. The request
        // appends /version_files/update to it.
        String api = System.getProperty("modupdatechecker.api", "https://api.modrinth.com/v2");

        // The hashing and the request run in the common pool; the caller can wait on the returned
        // future.
        return CompletableFuture.runAsync(() -> check(updates, jars, api));
    }

    /**
     * Keys are matched as PinnedMods normalizes ids. A missing or unreadable file means no links.
     */
    private static Map<String, JsonObject> readLinks() {
        Map<String, JsonObject> links = new HashMap<>();

        try {
            if (Files.exists(LINKS_FILE)) {
                for (Map.Entry<String, JsonElement> entry
                        : JsonParser.parseString(Files.readString(LINKS_FILE)).getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonObject()) {
                        links.put(entry.getKey().trim().toLowerCase(Locale.ROOT), entry.getValue().getAsJsonObject());
                    }
                }
            }
        } catch (Exception ignored) {
            // A failure partway through, such as a root that is not an object, drops the links
            // already read, so a bad file never applies only some entries.
            links.clear();
        }

        return links;
    }

    /**
     * A jar that cannot be read is an ERROR; so is every other mod when the request fails or
     * answers an error. A hash missing from the answer is UNKNOWN.
     */
    private static void check(List<ModUpdate> updates, List<Path> jars, String api) {
        // A null slot marks a jar that could not be read. Its hash is left out of the request and
        // the second loop skips it, so its ERROR stays.
        String[] hashes = new String[updates.size()];
        JsonArray asked = new JsonArray();

        for (int i = 0; i < hashes.length; i++) {
            try {
                hashes[i] = sha1(jars.get(i));
                asked.add(hashes[i]);
            } catch (IOException e) {
                updates.get(i).setStatus(ModUpdate.Status.ERROR);
            }
        }

        JsonObject answer;

        try {
            answer = request(api, asked);
        } catch (Exception e) {
            // A request failure of any kind is handled once here and turned into ERROR for every
            // hashed mod below.
            answer = null;
        }

        for (int i = 0; i < hashes.length; i++) {
            if (hashes[i] == null) continue;

            ModUpdate mod = updates.get(i);

            try {
                if (answer == null) {
                    mod.setStatus(ModUpdate.Status.ERROR);
                } else if (!answer.has(hashes[i])) {
                    mod.setStatus(ModUpdate.Status.UNKNOWN);
                } else {
                    setLatest(mod, answer.getAsJsonObject(hashes[i]), hashes[i]);
                }
            } catch (RuntimeException e) {
                mod.setStatus(ModUpdate.Status.ERROR);
            }
        }
    }

    private static void setLatest(ModUpdate mod, JsonObject version, String hash) {
        boolean holdsInstalledFile = false;

        // Up to date when any file of the newest version has the installed jar's sha1. For
        // example, if the newest version lists that same hash, the status is UP_TO_DATE; if not,
        // it is OUTDATED.
        for (JsonElement file : version.getAsJsonArray("files")) {
            if (hash.equals(string(file.getAsJsonObject().getAsJsonObject("hashes"), "sha1"))) {
                holdsInstalledFile = true;
            }
        }

        // Read once because it goes both into the record and into the page link built below.
        String projectId = string(version, "project_id");

        mod.setLatest(
                ModUpdate.Provider.MODRINTH,
                projectId,
                string(version, "version_number"),
                string(version, "version_type"),
                string(version, "changelog"),
                "https://modrinth.com/mod/" + projectId + "/version/" + string(version, "id"),
                holdsInstalledFile
        );
    }

    /**
     * POST {api}/version_files/update: the newest version for each hash, for Forge and this game
     * version, keyed by the hashes that were found.
     */
    private static JsonObject request(String api, JsonArray hashes) throws IOException, InterruptedException {
        JsonArray loaders = new JsonArray();
        loaders.add("forge");

        JsonArray gameVersions = new JsonArray();
        // The answer is limited to versions for Forge and the running game version.
        gameVersions.add(MCPVersion.getMCVersion());

        JsonObject body = new JsonObject();
        body.add("hashes", hashes);
        body.addProperty("algorithm", "sha1");
        body.add("loaders", loaders);
        body.add("game_versions", gameVersions);

        HttpRequest request = HttpRequest.newBuilder(URI.create(api + "/version_files/update"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();

        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());

        // Any status other than 200 throws here, and check turns that into ERROR.
        if (response.statusCode() != 200) {
            throw new IOException("Update API answered " + response.statusCode());
        }

        // A body that is not a JSON object throws here, and the catch in check handles it.
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private static String sha1(Path jar) throws IOException {
        try {
            // Reads the whole jar into memory. HexFormat.of() writes lowercase hex, which must
            // match the hash keys in the answer for the lookups in check to succeed.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(jar)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is wrapped as unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject object, String key) {
        // A null object, a missing key, or a value that is not a primitive (such as an array) all
        // give null.
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
