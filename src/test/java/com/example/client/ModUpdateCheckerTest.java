/*
 * Drives a full game session through text commands and checks what the screens print. Before each
 * test a fresh game folder is copied into a temp directory with the built mod jar, and a local API
 * server is started on a free port that the mod's API property points at. System.out is captured
 * so that run returns only the output of its own commands. find and click locate widgets by label
 * and row, and openList waits for the first check to finish before each test inspects the list.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import updateapi.UpdateApiServer;

/**
 * Plays the mod as a player does: the packaged mod jar in a copy of the example game folder, the
 * stand-in game driven by typed commands, and the stand-in update API serving the example data.
 */
class ModUpdateCheckerTest {

    /**
     * The expected text of the Example Lib row when it is outdated. Several tests look it up with
     * and without the Ignored suffix.
     */
    private static final String LIB = "⚠ Example Lib  1.0.0 → 1.2.0 [release]";

    /**
     * A new directory for each test, so the ignored and pinned files never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    private HttpServer api;
    private Main game;

    @BeforeEach
    void layOutGameFolder() throws Exception {
        // Every path under the example folder is copied to the same relative path in the temp
        // directory. Files.walk lists directories before their contents, so the folders exist
        // before their files are copied.
        Path example = Path.of("stubs/example");

        try (Stream<Path> files = Files.walk(example)) {
            for (Path file : files.toList()) {
                Files.copy(file, dir.resolve(example.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        Files.copy(Path.of("target/mod-update-checker.jar"), dir.resolve("mods/mod-update-checker.jar"));
        // Port 0 picks a free port, and the server reads its versions from the copied
        // versions.json, which tests edit to change the answers.
        api = UpdateApiServer.start(0, dir.resolve("versions.json"));
        System.setProperty("modupdatechecker.api", "http://127.0.0.1:" + api.getAddress().getPort() + "/v2");
        // Replaced after the server starts and put back in stop.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        System.setOut(console);
        // Runs even when a test fails, so no server outlives its test.
        api.stop(0);
    }

    private String run(String... commands) throws Exception {
        // Cleared first so the returned text holds only what these commands printed.
        output.reset();

        for (String command : commands) {
            game.command(command);
        }

        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * The widget line with this label on the row whose text holds row; any row when row is "".
     */
    private static String find(String screen, String label, String row) {
        // The y of the most recent text line that contained row. A widget counts only if its y
        // equals that value.
        String y = null;

        for (String line : screen.split("\n")) {
            String[] words = line.split(" ", 4);

            // Text lines split as text, x, y and content; widget lines have y as the third word.
            if (words[0].equals("text") && words[3].contains(row)) {
                y = words[2];
            } else if (words[0].equals("widget") && line.endsWith(" " + label) && (row.isEmpty() || words[2].equals(y))) {
                return line;
            }
        }

        return null;
    }

    private String click(String label, String row) throws Exception {
        String widget = find(run("show"), label, row);

        if (widget == null) fail("no " + label + " on " + row);

        String[] words = widget.split(" ");
        // Clicks 2 px inside the widget's top-left corner, so the click lands within its bounds.
        return run("click " + (Integer.parseInt(words[1]) + 2) + " " + (Integer.parseInt(words[2]) + 2));
    }

    private String waitUntil(Predicate<String> done) throws Exception {
        // Polls up to 300 times, each pausing and then printing the screen, and fails if the
        // condition is never met.
        for (int i = 0; i < 300; i++) {
            String screen = run("wait 20", "show");

            if (done.test(screen)) return screen;
        }

        return fail("timed out");
    }

    /**
     * Starts the game, opens the list once the first check has set every row, and rebuilds it with
     * the All filter so that the row buttons match the statuses.
     */
    private String openList() throws Exception {
        game = new Main(dir);
        // An empty row matches the first widget with the label on any line.
        click("Mod Updates", "");
        waitUntil(screen -> !screen.contains("Checking..."));
        // Clicking All rebuilds the list from the finished statuses.
        click("All", "");
        return run("show");
    }

    @Test
    void titleScreenButtonOpensTheListAndBackReturns() throws Exception {
        String list = openList();

        assertTrue(list.startsWith("screen UpdateScreen\n"));
        // The title text "Mod Updates" is at y 14, the same place ChangelogScreen puts its title.
        assertTrue(list.contains("text 20 14 Mod Updates\n"));
        click("← Back", "");
        assertTrue(run("show").startsWith("screen TitleScreen\n"));
    }

    @Test
    void checkShowsEachStatusWithHeaderAndSummary() throws Exception {
        String list = openList();

        // Rows are 24 px apart starting at y 75, in the order shown. Equal version numbers with a
        // different file are marked (new file).
        for (String text : new String[] {
                "text 20 28 2 updates available\n",
                "text 20 75 " + LIB + "\n",
                "text 20 99 ✓ Example Map  2.3.1 - Up to date\n",
                "text 20 123 ⚠ Example Shaders  0.9.0 → 0.9.0 (new file) [beta]\n",
                "text 20 147 ? Example Sounds - Unknown\n",
                "text 20 171 ? Mod Update Checker - Unknown\n",
                "Up to date: 1   Updates: 2   Unknown: 2   Ignored: 0   Pinned: 0\n"}) {
            assertTrue(list.contains(text), text);
        }
    }

    @Test
    void searchMatchesNameOrIdIgnoringCaseAndSpaces() throws Exception {
        openList();
        click("Search mods", "");

        // The typed text has spaces around it and is in capitals, yet it still matches, so the
        // search ignores case and surrounding spaces.
        String found = run("type  SHADERS ", "show");
        assertTrue(found.contains("Example Shaders  0.9.0"));
        assertFalse(found.contains(LIB));

        // Deleting the 9 typed characters and searching by id finds the checker row.
        found = run("backspace 9", "type modupdatechecker", "show");
        assertTrue(found.contains("text 20 75 ? Mod Update Checker - Unknown"));
        assertFalse(found.contains("Example Shaders  0.9.0"));

        assertTrue(run("type x", "show").contains("No mods match your search."));
    }

    @Test
    void filtersShowTheirRowsAndUpdatesLeavesIgnoredOut() throws Exception {
        openList();
        click("Pinned", "");
        assertTrue(run("show").contains("No pinned mods yet. Use Pin to keep mods at the top."));
        click("Ignored", "");
        assertTrue(run("show").contains("No ignored mods."));

        click("Updates", "");
        String updates = run("show");
        assertTrue(updates.contains("text 20 75 " + LIB));
        assertTrue(updates.contains("text 20 99 ⚠ Example Shaders"));
        assertFalse(updates.contains("Example Map"));

        // Under Updates, ignoring the first row moves Example Shaders up to y 75. Once both are
        // ignored, the empty-list message appears.
        click("Ignore", "Example Lib");
        assertTrue(run("show").contains("text 20 75 ⚠ Example Shaders"));
        click("Ignore", "Example Shaders");
        assertTrue(run("show").contains("No unignored updates available."));

        click("Ignored", "");
        assertTrue(run("show").contains("text 20 99 ⚠ Example Shaders  0.9.0 → 0.9.0 (new file) [beta] [Ignored]"));
    }

    @Test
    void wheelScrollsALongListWithinItsEnds() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five extra mods in minimal jars bring the list to ten rows, so the last row starts
            // below the visible part.
            try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("mods/extra" + i + ".jar")))) {
                jar.putNextEntry(new JarEntry("META-INF/mods.toml"));
                jar.write(("[[mods]]\nmodId = \"extra" + i + "\"\nversion = \"1.0\"\n").getBytes(StandardCharsets.UTF_8));
            }
        }

        String top = openList();
        assertFalse(top.contains("Mod Update Checker"));

        // Ten rows of 24 px in a 210 px list: the wheel stops 30 px down and at the top.
        String bottom = run("scroll 100 200 -1", "scroll 100 30 5", "show");
        // The last of ten rows sits at 75 + 9 × 24 = 291 and, scrolled by 30, is drawn at 261. The
        // scroll at y 30 leaves the offset at the bottom.
        assertTrue(bottom.contains("text 20 261 ? Mod Update Checker - Unknown"));
        assertFalse(bottom.contains(LIB));
        assertTrue(run("scroll 100 200 5", "show").contains("text 20 75 " + LIB));
    }

    @Test
    void providerButtonsOpenTheModsPages() throws Exception {
        openList();

        // The links for each row come from the example game folder's data. Example Shaders has no
        // CurseForge button, and find returns null for it.
        assertEquals("open URI https://modrinth.com/mod/ExLibAb1\n", click("MR", "Example Lib"));
        assertEquals("open URI https://www.curseforge.com/minecraft/mc-mods/example-lib\n", click("CF", "Example Lib"));
        assertEquals("open URI https://github.com/example-dev/example-lib\n", click("GH", "Example Lib"));
        assertEquals("open URI https://github.com/example-dev/example-shaders/releases\n", click("GH", "Example Shaders"));
        assertEquals(null, find(run("show"), "CF", "Example Shaders"));
    }

    @Test
    void explicitLinksComeBeforeProjectAndRepository() throws Exception {
        // The key has spaces and capitals but still matches Example Lib. A bare repository path
        // becomes a GitHub link, and a blank githubUrl yields to the repository value.
        Files.writeString(dir.resolve("config/mod-update-checker-links.json"), """
                {" ExampleLib ": {"modrinthUrl": "https://example.org/lib", "githubRepository": "/dev/lib"},
                 "exampleshaders": {"githubUrl": " ", "githubRepository": "https://git.example.org/shaders"}}""");
        openList();

        assertEquals("open URI https://example.org/lib\n", click("MR", "Example Lib"));
        assertEquals("open URI https://github.com/dev/lib\n", click("GH", "Example Lib"));
        assertEquals("open URI https://git.example.org/shaders\n", click("GH", "Example Shaders"));
    }

    @Test
    void ignoreIsKeptAcrossStartsUntilUnignored() throws Exception {
        openList();
        click("Ignore", "Example Lib");

        String list = run("show");
        assertTrue(list.contains("text 20 28 1 update available\n"));
        assertTrue(list.contains(LIB + " [Ignored]\n"));
        // The file holds the normalized id as a JSON array, written as soon as the mod is ignored.
        assertEquals("[\"examplelib\"]", Files.readString(dir.resolve("config/mod-update-checker-ignored.json")));

        // openList starts a new game in the same folder, so this shows the ignore was read back
        // from the file.
        assertTrue(openList().contains("Ignored: 1"));
        click("Unignore", "Example Lib");
        assertTrue(run("show").contains("text 20 75 " + LIB + "\n"));
    }

    @Test
    void pinPutsTheRowFirstAndIsKeptAcrossStarts() throws Exception {
        openList();
        click("Pin", "Example Sounds");

        // Pinning puts the row first with a star. It returns to y 147 once unpinned.
        assertTrue(run("show").contains("text 20 75 ★ ? Example Sounds - Unknown\n"));
        assertEquals("[\"examplesounds\"]", Files.readString(dir.resolve("config/mod-update-checker-pinned.json")));

        assertTrue(openList().contains("text 20 75 ★ ? Example Sounds - Unknown\n"));
        click("Unpin", "Example Sounds");
        assertTrue(run("show").contains("text 20 147 ? Example Sounds - Unknown\n"));
    }

    @Test
    void savedIdsAreNormalizedAndAnUnreadableFileMeansNone() throws Exception {
        // The pinned file has an id with spaces and capitals, plus a number that is skipped. The
        // ignored file is cut short, so it parses to nothing.
        Files.writeString(dir.resolve("config/mod-update-checker-pinned.json"), "[\"  ExampleMap \", 7]");
        Files.writeString(dir.resolve("config/mod-update-checker-ignored.json"), "[\"examplelib\"");

        String list = openList();
        assertTrue(list.contains("text 20 75 ★ ✓ Example Map  2.3.1 - Up to date\n"));
        assertTrue(list.contains("Ignored: 0   Pinned: 1"));
    }

    @Test
    void notesShowTheChangelogAndBackReturnsToTheList() throws Exception {
        openList();
        // Changelog lines start at y 50 and step 11 px, so y 94 is the fifth wrapped line.
        click("Notes", "Example Lib");

        String notes = run("show");
        assertTrue(notes.startsWith("screen ChangelogScreen\n"));
        assertTrue(notes.contains("text 20 28 1.0.0 → 1.2.0\n"));
        assertTrue(notes.contains("text 20 50 Fixes the crash when a world with many chunks is loaded.\n"));
        assertTrue(notes.contains("text 20 61 Adds a setting for the size of the cache.\n"));
        assertTrue(notes.contains("text 20 94 and to fix.\n"));

        click("← Back", "");
        click("Notes", "Example Shaders");
        // Example Shaders has no changelog in the data, so the fixed fallback line is shown.
        assertTrue(run("show").contains("text 20 50 No changelog available.\n"));
    }

    @Test
    void refreshFindsANewVersionKeepingFilterAndSearch() throws Exception {
        openList();
        click("Updates", "");
        click("Search mods", "");
        run("type example");

        Path data = dir.resolve("versions.json");
        // Appends a newer Example Map version to the served data, inserted before the closing
        // bracket of the array.
        Files.writeString(data, Files.readString(data).replaceFirst("]\\s*$", """
                , {"id": "MapV2400", "project_id": "ExMapCd2", "version_number": "2.4.0", "version_type": "release",
                   "loaders": ["forge"], "game_versions": ["26.1"], "date_published": "2026-12-01T10:00:00Z",
                   "files": [{"hashes": {"sha1": "0000000000000000000000000000000000000001"}}]}]"""));
        click("↻ Refresh", "");

        // The Notes button appears on the Example Map row only once that row turns outdated. The
        // Updates filter and the search text "example" at x 404 survive the refresh, and the
        // filter keeps Example Sounds out.
        String list = waitUntil(screen -> find(screen, "Notes", "Example Map") != null);
        assertTrue(list.contains("⚠ Example Map  2.3.1 → 2.4.0 [release]\n"));
        assertTrue(list.contains("text 404 18 example\n"));
        assertFalse(list.contains("Example Sounds"));
    }

    @Test
    void rowsShowCheckFailedForAnUnreadableJarAnErrorAnswerOrNoServer() throws Exception {
        openList();
        // Without its jar, Example Sounds cannot be hashed, so it alone fails while the others are
        // still checked.
        Files.delete(dir.resolve("mods/examplesounds-1.1.0.jar"));
        click("↻ Refresh", "");
        String list = waitUntil(screen -> !screen.contains("Checking..."));
        assertTrue(list.contains("? Example Sounds - Check failed\n"));
        assertTrue(list.contains("✓ Example Map  2.3.1 - Up to date\n"));

        // A broken data file and then a stopped server each make the whole request fail, so even
        // Example Map shows Check failed.
        Files.writeString(dir.resolve("versions.json"), "{");
        click("↻ Refresh", "");
        assertTrue(waitUntil(screen -> !screen.contains("Checking...")).contains("? Example Map - Check failed\n"));

        api.stop(0);
        click("↻ Refresh", "");
        assertTrue(waitUntil(screen -> !screen.contains("Checking...")).contains("? Example Map - Check failed\n"));
    }
}
