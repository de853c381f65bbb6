/*
 * A flat clickable widget that runs the given action when clicked and draws a filled box with its
 * label centered. The selected flag, fixed at construction, picks the fill and text colors.
 */
package com.example.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A flat button that runs onPress when clicked. A selected button, such as the active filter, is
 * drawn highlighted.
 */
public class StyledButtonWidget extends AbstractWidget {

    private final boolean selected;
    private final Runnable onPress;

    public StyledButtonWidget(
            int x,
            int y,
            int width,
            int height,
            Component message,
            boolean selected,
            Runnable onPress
    ) {
        super(x, y, width, height, message);
        this.selected = selected;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The action runs on every click the widget accepts; the widget keeps no state of its own.
        onPress.run();
    }

    @Override
    protected void extractWidgetRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // The fill covers the widget's whole bounds, and the selected flag picks one of two fill
        // colors.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, selected ? 0xFF3C6EA8 : 0xC0202020);
        // The label y assumes text 8 px tall: a 20 px button puts it at getY() + 6.
        graphics.centeredText(
                Minecraft.getInstance().font,
                getMessage(),
                getX() + width / 2,
                getY() + (height - 8) / 2,
                selected ? 0xFFFFFFFF : 0xFFE0E0E0
        );
    }
}
