// Stand-in for Fabric Loader, which no registry serves here: only what the mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
