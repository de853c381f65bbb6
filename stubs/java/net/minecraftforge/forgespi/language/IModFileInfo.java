// Stand-in for Forge's mod file info: the file that a mod came from.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {

    IModFile getFile();
}
