// Stand-in for Minecraft's title screen: the placeholder panorama and the widgets that mods add.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Title"));
    }
}
