// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
