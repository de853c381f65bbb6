// Stand-in for the game itself. Argument: the game folder. It reads each mods/*.jar's
// META-INF/mods.toml into Forge's mod list, constructs the jar's @Mod classes, opens the title
// screen, then runs typed commands from standard input, one a line, and the tasks handed to
// Minecraft.execute between them. The commands: click X Y, type TEXT, backspace N,
// scroll X Y AMOUNT, wait MS, show, shot FILE.png, quit.
package net.minecraft.client.main;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class Main {

    private final Minecraft minecraft = new Minecraft();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Main game = new Main(Path.of(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line = input.readLine(); line != null && game.command(line); line = input.readLine()) {
            System.out.flush();
        }

        System.exit(0);
    }

    public Main(Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        MinecraftForge.EVENT_BUS.clear();

        List<Path> jars;

        try (Stream<Path> files = Files.list(FMLPaths.MODSDIR.get())) {
            jars = files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        }

        List<IModInfo> mods = new ArrayList<>();

        for (Path jar : jars) {
            try (JarFile file = new JarFile(jar.toFile())) {
                JarEntry toml = file.getJarEntry("META-INF/mods.toml");

                if (toml == null) continue;

                try (Reader reader = new InputStreamReader(file.getInputStream(toml), StandardCharsets.UTF_8)) {
                    List<Config> entries = new TomlParser().parse(reader).get("mods");

                    for (Config entry : entries) {
                        String id = entry.get("modId");
                        mods.add(new LoadedMod(id, entry.getOrElse("displayName", id),
                                new DefaultArtifactVersion(entry.getOrElse("version", "1")), jar));
                    }
                }
            }
        }

        new ModList(mods);

        for (Path jar : jars) {
            constructMods(jar);
        }

        minecraft.setScreen(new TitleScreen());
    }

    /**
     * The jar's own classes come before the class path, as in a mod's own layer, so that each
     * start of the game in one process loads the mod afresh.
     */
    private static void constructMods(Path jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Main.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);

                    if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
                        loaded = findClass(name);
                    }

                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        };

        try (JarFile file = new JarFile(jar.toFile())) {
            for (JarEntry entry : Collections.list(file.entries())) {
                String name = entry.getName();

                if (!name.endsWith(".class")) continue;

                Class<?> type = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));

                if (type.isAnnotationPresent(Mod.class)) {
                    // Each @Mod class in the jar is built through its public no-argument
                    // constructor without matching its value against the ids read from mods.toml,
                    // unlike Forge, which constructs only classes whose @Mod value names a
                    // declared mod.
                    type.getConstructor().newInstance();
                }
            }
        }
    }

    /**
     * Runs one typed command, then the tasks handed to the client thread; false after quit.
     */
    public boolean command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";

        switch (words[0]) {
            case "click" -> {
                String[] point = rest.trim().split("\\s+");
                minecraft.screen.mouseClicked(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            }
            case "type" -> rest.chars().forEach(character -> minecraft.screen.charTyped((char) character));
            case "backspace" -> {
                for (int i = Integer.parseInt(rest.trim()); i > 0; i--) {
                    minecraft.screen.charTyped('\b');
                }
            }
            case "scroll" -> {
                String[] wheel = rest.trim().split("\\s+");
                minecraft.screen.mouseScrolled(Double.parseDouble(wheel[0]), Double.parseDouble(wheel[1]),
                        0, Double.parseDouble(wheel[2]));
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(rest.trim());

                while (System.currentTimeMillis() < end) {
                    minecraft.runTasks();
                    Thread.sleep(10);
                }
            }
            case "show" -> show();
            case "shot" -> shot(Path.of(rest.trim()));
            case "quit" -> {
                return false;
            }
            case "" -> {
            }
            default -> System.out.println("unknown command: " + words[0]);
        }

        // The queue is drained once after each command, and every 10 ms within a wait, rather than
        // each frame as in the game, so a task handed in from another thread later waits for the
        // next command.
        minecraft.runTasks();
        return true;
    }

    private GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Each frame is extracted with the mouse at 0,0 and a partial tick of 0, not at the last
        // clicked point as the game would pass.
        minecraft.screen.extractBackground(graphics, 0, 0, 0);
        minecraft.screen.extractRenderState(graphics, 0, 0, 0);
        return graphics;
    }

    private void show() {
        GuiGraphicsExtractor graphics = frame();
        System.out.println("screen " + minecraft.screen.getClass().getSimpleName());
        graphics.texts().forEach(text -> System.out.println("text " + text));

        for (AbstractWidget widget : minecraft.screen.children()) {
            if (widget.visible) {
                System.out.println("widget " + widget.getX() + " " + widget.getY() + " " + widget.getWidth() + " "
                        + widget.getHeight() + " " + widget.getMessage().getString());
            }
        }
    }

    /**
     * Paints the frame at twice the GUI size.
     */
    private void shot(Path file) throws Exception {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.scale(2, 2);
        frame().paint(graphics);
        graphics.dispose();
        ImageIO.write(image, "png", file.toFile());
        System.out.println("wrote " + file);
    }

    /**
     * One mod of the mod list; a mod's file info and its jar are the same object here.
     */
    private record LoadedMod(String getModId, String getDisplayName, ArtifactVersion getVersion, Path getFilePath)
            implements IModInfo, IModFileInfo, IModFile {

        @Override
        public IModFileInfo getOwningFile() {
            return this;
        }

        @Override
        public IModFile getFile() {
            return this;
        }
    }
}
