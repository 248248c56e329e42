// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.util;

import java.io.File;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {}

    public static OS getPlatform() {
        return PLATFORM;
    }

    /** No desktop here: opening a file prints its path. */
    public static final class OS {
        public void openFile(File file) {
            System.out.println("open " + file.getAbsolutePath());
        }
    }
}
