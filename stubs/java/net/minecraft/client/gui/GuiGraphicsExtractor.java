// Stand-in for Minecraft's GUI drawing: it records each draw call of a frame, so that the stand-in
// game can list the texts drawn (show) and paint the frame with Java2D (shot).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {

    private final List<Consumer<Graphics2D>> draws = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private Rectangle scissor;

    public void fill(int x1, int y1, int x2, int y2, int color) {
        draws.add(g -> {
            g.setColor(new Color(color, true));
            g.fillRect(x1, y1, x2 - x1, y2 - y1);
        });
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        draws.add(g -> {
            g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
            g.fillRect(x1, y1, x2 - x1, y2 - y1);
        });
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    /**
     * A text that the scissor cuts, even in part, is left out of texts(); the shadow is not drawn.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (scissor == null || scissor.contains(x, y) && scissor.contains(x, y + font.lineHeight - 1)) {
            texts.add(x + " " + y + " " + text);
        }

        draws.add(g -> {
            g.setColor(new Color(color, true));
            g.drawString(text, x, y + 8);
        });
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        scissor = area;
        draws.add(g -> g.setClip(area));
    }

    public void disableScissor() {
        scissor = null;
        draws.add(g -> g.setClip(null));
    }

    /**
     * Each text of the frame that the scissor left whole, as "x y text".
     */
    public List<String> texts() {
        return texts;
    }

    public void paint(Graphics2D graphics) {
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        draws.forEach(draw -> draw.accept(graphics));
    }
}
