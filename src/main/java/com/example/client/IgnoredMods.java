/*
 * Keeps a set of ignored mod ids in memory and mirrors it to a JSON array of strings in the config
 * folder. The static initializer loads the file the first time the class is used. ignore and
 * unignore rewrite the file only when the set actually changed. Ids are trimmed and lowercased
 * before every lookup and store, so " Foo " matches "foo".
 */
package com.example.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public final class IgnoredMods {

    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("mod-update-checker-ignored.json");
    private static final Set<String> IDS = new HashSet<>();

    static {
        load();
    }

    private IgnoredMods() {
    }

    public static synchronized boolean isIgnored(String modId) {
        return modId != null && IDS.contains(normalize(modId));
    }

    public static synchronized boolean ignore(String modId) {
        if (modId == null || modId.isBlank()) return false;

        // HashSet.add returns false for an id already present, so a duplicate ignore skips the
        // rewrite.
        boolean changed = IDS.add(normalize(modId));

        if (changed) {
            save();
        }

        return changed;
    }

    public static synchronized boolean unignore(String modId) {
        if (modId == null || modId.isBlank()) return false;

        boolean changed = IDS.remove(normalize(modId));

        if (changed) {
            save();
        }

        return changed;
    }

    private static String normalize(String modId) {
        // Locale.ROOT keeps the lowercasing the same whatever the user's default locale is.
        return modId.trim().toLowerCase(Locale.ROOT);
    }

    private static synchronized void load() {
        IDS.clear();

        // A missing file leaves the set empty.
        if (!Files.exists(FILE)) return;

        try {
            JsonElement root = JsonParser.parseString(Files.readString(FILE));

            if (!root.isJsonArray()) return;

            for (JsonElement element : root.getAsJsonArray()) {
                // Numbers, objects and other entries that are not strings are skipped.
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    IDS.add(normalize(element.getAsString()));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rewrites the whole file from the current set. Write failures are ignored, so memory may hold
     * ignores the file lacks.
     */
    private static synchronized void save() {
        JsonArray array = new JsonArray();

        for (String id : IDS) {
            array.add(id);
        }

        try {
            // This creates the config folder on first save and does nothing if it already exists.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, array.toString());
        } catch (IOException ignored) {
        }
    }
}
