// Stand-in for Forge's game version constants: the stand-in game is version 26.1.
package net.minecraftforge.versions.mcp;

public final class MCPVersion {

    private MCPVersion() {
    }

    public static String getMCVersion() {
        return "26.1";
    }
}
