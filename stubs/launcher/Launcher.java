// Stand-in for the game's launcher and Fabric Loader, which no registry serves here: it loads the mod
// from fabric.mod.json, starts the integrated server, joins the local player and takes commands.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.lwjgl.glfw.GLFW;

public final class Launcher {
    public final Minecraft client = new Minecraft(854, 480);
    public final Path gameDir;
    public final String username;
    public MinecraftServer server;
    public ServerPlayer localPlayer;
    private int mouseX;
    private int mouseY;

    private Launcher(Path gameDir, String username) {
        this.gameDir = gameDir;
        this.username = username;
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String username = "Player";
        // Arguments are read in pairs, and any name other than these two throws. The game's own
        // launcher instead ignores options it doesn't recognize.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                case "--username" -> username = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown argument: " + args[i]);
            }
        }
        Launcher launcher = start(gameDir, username);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && launcher.run(line)) {
        }
        launcher.quit();
    }

    /** Loads the mod, starts the server on DIR/saves/world and joins the local player to it. */
    public static Launcher start(Path gameDir, String username) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Launcher launcher = new Launcher(gameDir, username);
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Each entry is taken as a plain class name and built with its no-argument constructor.
        // Fabric Loader also accepts entries written as objects with a value and a language
        // adapter, and method or field references, which this stub can't load.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(entry)).onInitialize();
        }
        // A missing main or client list fails here, whereas Fabric Loader just runs no entrypoints
        // of that kind.
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entry)).onInitializeClient();
        }
        launcher.startServer();
        launcher.joinLocal();
        return launcher;
    }

    private static Object create(JsonElement entry) throws ReflectiveOperationException {
        return Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance();
    }

    public void startServer() {
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        server.start();
    }

    public void joinLocal() {
        localPlayer = new ServerPlayer(profile(username));
        server.placeNewPlayer(localPlayer, client);
        client.join(new ClientPacketListener(localPlayer), new AbstractClientPlayer(localPlayer.getGameProfile()));
    }

    /** The client disconnects, then the server stops. */
    public void quit() {
        client.disconnect();
        client.tick();
        server.stop();
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Runs one command, then a client tick and the server's queued work; false once it is quit. */
    public boolean run(String line) {
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        String[] args = arg.split(" ");
        Screen screen = client.screen;
        try {
            switch (words[0]) {
                case "quit" -> {
                    return false;
                }
                case "key" -> client.keyPressed(keyCode(arg));
                case "click" -> {
                    mouseX = Integer.parseInt(args[0]);
                    mouseY = Integer.parseInt(args[1]);
                    if (screen != null) screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
                }
                case "type" -> {
                    for (char c : arg.toCharArray()) {
                        if (client.screen != null) client.screen.charTyped(c);
                    }
                }
                case "scroll" -> {
                    if (screen != null) screen.mouseScrolled(Double.parseDouble(args[0]), Double.parseDouble(args[1]), 0, Double.parseDouble(args[2]));
                }
                case "size" -> client.resize(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                case "screen" -> frame().forEach(System.out::println);
                case "join" -> server.placeNewPlayer(new ServerPlayer(profile(arg)), null);
                case "" -> {
                }
                default -> System.out.println("unknown command: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("bad command: " + line + " (" + e + ")");
        }
        client.tick();
        server.runAllTasks();
        return true;
    }

    private static int keyCode(String name) {
        return switch (name) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            default -> {
                if (name.length() != 1 || !Character.isLetter(name.charAt(0))) throw new IllegalArgumentException("no key " + name);
                yield GLFW.GLFW_KEY_A + Character.toUpperCase(name.charAt(0)) - 'A';
            }
        };
    }

    /** The open screen drawn with the mouse at the last click: what it draws, then its widgets. */
    public List<String> frame() {
        Screen screen = client.screen;
        if (screen == null) return List.of("no screen");
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractFrame(graphics, mouseX, mouseY);
        List<String> lines = new ArrayList<>();
        lines.add("screen " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height);
        lines.addAll(graphics.drawn);
        for (AbstractWidget widget : screen.children()) {
            String text = widget instanceof EditBox box ? "value \"" + box.getValue() + "\""
                    : (widget instanceof Checkbox box ? (box.selected() ? "[x] " : "[ ] ") : "") + "\"" + widget.getMessage().getString() + "\"";
            lines.add("widget " + widget.getClass().getSimpleName() + " " + widget.getX() + "," + widget.getY() + " "
                    + widget.getWidth() + "x" + widget.getHeight() + (widget.active ? " active" : " inactive")
                    + (widget.visible ? " visible " : " hidden ") + text);
        }
        return lines;
    }
}
