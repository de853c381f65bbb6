// Stand-in for Forge's mod file: the jar on disk.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {

    Path getFilePath();
}
