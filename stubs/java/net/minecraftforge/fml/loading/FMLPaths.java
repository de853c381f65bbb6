// Stand-in for Forge's paths: the config and mods folders inside the game folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config"),
    MODSDIR("mods");

    private static Path gameDir = Path.of(".");

    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    /**
     * Set by the stand-in game from its argument before any mod is loaded.
     */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.resolve(folder);
    }
}
