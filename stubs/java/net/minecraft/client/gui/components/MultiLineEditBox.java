// Stand-in for Minecraft's multi-line text box: the cursor stays at the end of the text, typing
// appends within the character and line limits, and every change goes to the value listener.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {

    private final Font font;
    private final Component placeholder;
    private final boolean showBackground;
    private final boolean showDecorations;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private int lineLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = value -> {
    };

    private MultiLineEditBox(Builder builder, Font font, int width, int height, Component message) {
        super(builder.x, builder.y, width, height, message);
        this.font = font;
        this.placeholder = builder.placeholder;
        this.showBackground = builder.showBackground;
        this.showDecorations = builder.showDecorations;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int characterLimit) {
        this.characterLimit = characterLimit;
    }

    public void setLineLimit(int lineLimit) {
        this.lineLimit = lineLimit;
    }

    public void setValueListener(Consumer<String> valueListener) {
        this.valueListener = valueListener;
    }

    public void setValue(String value) {
        this.value = value;
        valueListener.accept(value);
    }

    @Override
    public boolean charTyped(char character) {
        // Backspace arrives here as the typed character '\b' and removes the last character,
        // whereas the game handles backspace as a key press rather than as a typed character.
        String next = character == '\b'
                ? value.substring(0, Math.max(0, value.length() - 1))
                : value + character;

        if (next.length() > characterLimit || next.split("\n", -1).length > lineLimit) {
            return false;
        }

        setValue(next);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (showDecorations) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFFA0A0A0);
        }

        if (showBackground) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }

        if (value.isEmpty()) {
            graphics.text(font, placeholder, getX() + 4, getY() + 6, 0xFF808080, false);
        } else {
            // The whole value goes out as one text at a single point, without the wrapping into
            // lines to the box width that the game's box does.
            graphics.text(font, value, getX() + 4, getY() + 6, 0xFFE0E0E0, false);
        }
    }

    public static final class Builder {

        private int x;
        private int y;
        private Component placeholder = Component.literal("");
        private boolean showBackground;
        private boolean showDecorations;

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setShowBackground(boolean showBackground) {
            this.showBackground = showBackground;
            return this;
        }

        public Builder setShowDecorations(boolean showDecorations) {
            this.showDecorations = showDecorations;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(this, font, width, height, message);
        }
    }
}
