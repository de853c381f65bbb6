// Stand-in for Forge's mod list: the mods that the stand-in game read from the mods folder.
package net.minecraftforge.fml;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

public final class ModList {

    private static ModList current;

    private final List<IModInfo> mods;

    /**
     * Made by the stand-in game once it has read the mods folder; it becomes the list that get()
     * returns.
     */
    public ModList(List<IModInfo> mods) {
        this.mods = List.copyOf(mods);
        current = this;
    }

    public static ModList get() {
        return current;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
