/*
 * Shows one mod's changelog as wrapped lines clipped to a fixed band, with the header, version
 * pair and Back button around it. init builds the line list, extractRenderState draws it shifted
 * up by scrollOffset, and mouseScrolled changes that offset within the range the line count
 * allows.
 */
package com.example.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows the changelog of a mod's latest version, word-wrapped and scrolled with the wheel, with a
 * Back button to the screen it was opened from.
 */
public class ChangelogScreen extends Screen {

    /**
     * The changelog runs from y 50 to height - 40.
     */
    private static final int TOP = 50;
    /**
     * Bottom margin measured up from the screen's height: it leaves room for the Back button
     * placed at height - 30.
     */
    private static final int BOTTOM = 40;
    /**
     * Vertical step in pixels between wrapped lines; both drawing and the scroll limit use it.
     */
    private static final int LINE_HEIGHT = 11;

    private final Screen parent;
    private final ModUpdate mod;

    /**
     * Replaced in init, so the wrapping follows the width the screen has when it is built.
     */
    private List<String> lines = List.of();
    /**
     * Scroll distance in pixels, not lines.
     */
    private int scrollOffset = 0;

    public ChangelogScreen(Screen parent, ModUpdate mod) {
        super(Component.literal(mod.getName()));
        this.parent = parent;
        this.mod = mod;
    }

    @Override
    protected void init() {
        String changelog = mod.getChangelog();

        // A null or blank changelog gives one fixed line. Otherwise the stripped text is wrapped
        // to width - 40, leaving 20 px on each side to match the x of 20 used when drawing.
        lines = changelog == null || changelog.isBlank()
                ? List.of("No changelog available.")
                : getFont().split(changelog.strip(), width - 40);

        addRenderableWidget(new StyledButtonWidget(
                width / 2 - 50,
                height - 30,
                100,
                20,
                Component.literal("← Back"),
                false,
                this::onClose
        ));
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.text(getFont(), title, 20, 14, 0xFFFFFFFF, true);
        graphics.text(
                getFont(),
                mod.getInstalledVersion() + " → " + mod.getLatestVersion(),
                20,
                28,
                0xFFFFAA00,
                true
        );

        // Clips lines scrolled above TOP or below height - BOTTOM so they do not overlap the
        // header or the button.
        graphics.enableScissor(10, TOP, width - 10, height - BOTTOM);

        for (int i = 0; i < lines.size(); i++) {
            // Line i is drawn at 50 + i * 11 - scrollOffset; with no scroll the fifth line (i = 4)
            // lands at y 94.
            graphics.text(getFont(), lines.get(i), 20, TOP + i * LINE_HEIGHT - scrollOffset, 0xFFFFFFFF, false);
        }

        graphics.disableScissor();
    }

    /**
     * One notch moves three lines; the offset stays between 0 and the part that does not fit.
     */
    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double scrollX,
            double scrollY
    ) {
        // Pixels of text beyond the visible band: for example 30 lines in a 240 px screen give 330
        // - 150 = 180. A changelog that fits gives 0, so scrolling does nothing.
        int maxScroll = Math.max(0, lines.size() * LINE_HEIGHT - (height - TOP - BOTTOM));

        // Positive scrollY (wheel up) lowers the offset by 33 px per notch, and the result is
        // clamped to 0..maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) (scrollY * LINE_HEIGHT * 3)));

        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }
}
