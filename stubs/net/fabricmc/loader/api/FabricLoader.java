// Stand-in for Fabric Loader, which no registry serves here: only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Set by the launcher (and the tests) before any mod code runs. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }
}
