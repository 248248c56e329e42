/*
 * Builds a player's nameplate text from the cached profile's active alter. Top to bottom, it gives
 * an optional gray username line, the gray honorific plus white display name, and optional gray
 * pronouns. With no cached profile or no active alter, it returns an empty list.
 */
package exe.zen.dissociation.client;

import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class NameplateRenderHooks {

    public static List<Component> linesFor(AbstractClientPlayer player) {
        List<Component> lines = new ArrayList<>();
        IdentityProfile profile = ClientIdentityCache.get(player.getUUID());
        if (profile == null) return lines;

        AlterPreset alter = profile.activeAlter();
        if (alter == null) return lines;

        // Optional top line: real username
        String username = player.getGameProfile().name();
        String displayNamePlain = alter.formattedDisplayName();

        // The username line is skipped when it matches the formatted display name ignoring case,
        // so "Steve" is not shown above "steve".
        if (alter.showUsernameAbove && !username.equalsIgnoreCase(displayNamePlain)) {
            lines.add(Component.literal(username).withStyle(ChatFormatting.GRAY));
        }

        // Honorific + Display name (single line)
        String honorific = alter.honorific == null ? "" : alter.honorific.trim();
        String rawName = alter.displayName == null ? "" : alter.displayName;

        // The honorific is already trimmed, so "  Dr " gives "Dr Alex", while a blank one leaves
        // the name alone; a null display name still adds an empty white line.
        if (!honorific.isBlank()) {
            MutableComponent line = Component.literal(honorific + " ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(rawName).withStyle(ChatFormatting.WHITE));
            lines.add(line);
        } else {
            lines.add(Component.literal(rawName).withStyle(ChatFormatting.WHITE));
        }

        // Optional bottom line: pronouns
        if (alter.showPronounsBelow && alter.pronouns != null && !alter.pronouns.isBlank()) {
            lines.add(Component.literal(alter.pronouns).withStyle(ChatFormatting.GRAY));
        }

        return lines;
    }
}
