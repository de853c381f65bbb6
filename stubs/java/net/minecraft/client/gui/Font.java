// Stand-in for Minecraft's font: every character is 6 px wide and a line is 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class Font {

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    /**
     * Breaks the text at its line breaks, then wraps each line at spaces to fit maxWidth; a word
     * wider than that keeps a line of its own.
     */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();

        for (String paragraph : text.split("\r?\n", -1)) {
            StringBuilder line = new StringBuilder();

            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }

                line.append(word);
            }

            lines.add(line.toString());
        }

        return lines;
    }
}
