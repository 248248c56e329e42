/*
 * Checks nameplate lines and skin lookup against a bare Minecraft client, with no launcher or
 * server. front() puts a default profile into ClientIdentityCache and returns its live alter. A
 * test can then change the alter's fields and see the effect on the next lines() call without
 * storing the profile again.
 */
package exe.zen.dissociation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import exe.zen.dissociation.TestSkins;
import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.SkinChoice;
import exe.zen.dissociation.identity.SkinLibrary;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NameplateAndSkinRulesTest {
    @TempDir
    static Path gameDir;

    /**
     * This is an instance field, so under JUnit's default per-method lifecycle each test gets its
     * own random UUID and starts with nothing cached.
     */
    private final AbstractClientPlayer player = new AbstractClientPlayer(new GameProfile(UUID.randomUUID(), "Steve"));

    @BeforeAll
    static void client() {
        FabricLoader.getInstance().setGameDir(gameDir);
        new Minecraft(854, 480);
    }

    private AlterPreset front(String displayName, String pronouns, String honorific) {
        IdentityProfile profile = IdentityProfile.createDefault("Steve");
        AlterPreset alter = profile.activeAlter();
        alter.displayName = displayName;
        alter.pronouns = pronouns;
        alter.honorific = honorific;
        ClientIdentityCache.put(player.getUUID(), profile);
        return alter;
    }

    private List<String> lines() {
        return NameplateRenderHooks.linesFor(player).stream().map(Component::getString).toList();
    }

    @Test
    void nameplateLinesFollowTheAlterAndItsOptions() {
        // With no cached profile there are no lines, which leaves the vanilla tag in place.
        assertEquals(List.of(), lines());

        AlterPreset alter = front("steve", "he/him", "");
        alter.showUsernameAbove = true;
        // The username line is expected to be left out while the name "steve" matches "Steve"
        // apart from case. Once "Mx." is added the two differ, and all three lines show.
        assertEquals(List.of("steve"), lines());

        alter.honorific = "Mx.";
        alter.showPronounsBelow = true;
        assertEquals(List.of("Steve", "Mx. steve", "he/him"), lines());

        // Pronouns of a single space count as none.
        alter.pronouns = " ";
        alter.showUsernameAbove = false;
        assertEquals(List.of("Mx. steve"), lines());

        // An active id that names no alter also gives no lines.
        ClientIdentityCache.get(player.getUUID()).activeAlterId = "gone";
        assertEquals(List.of(), lines());
    }

    @Test
    void skinIsThePreviewOverrideElseTheFrontingAltersSkin() throws Exception {
        TestSkins.write(SkinLibrary.getSkinFolder().resolve("ash.png"), 64, 64);
        AlterPreset alter = front("Ash", "", "");
        // A file in the folder is not enough: with a blank skin choice there is no alter skin.
        assertNull(SkinResolver.resolveForPlayer(player.getUUID()));

        alter.skinChoice = new SkinChoice("ash.png");
        Identifier ash = SkinResolver.resolveForPlayer(player.getUUID());
        assertTrue(ash.toString().startsWith("dissociation:skins/ash.png_"));
        // resolve answers only while a preview override is set. The override is set through a
        // static call, so clearing it keeps it from carrying into later tests.
        assertNull(SkinResolver.resolve(player.getUUID()));
        Identifier preview = Identifier.fromNamespaceAndPath("dissociation", "skin/bea.png");
        SkinResolver.setPreviewOverride(preview);
        assertEquals(preview, SkinResolver.resolve(player.getUUID()));
        SkinResolver.clearPreviewOverride();
        assertNull(SkinResolver.resolve(player.getUUID()));
    }

    @Test
    void onlyWholeSkinsBecomeTexturesAndALocalFileWinsOverNetworkBytes() throws Exception {
        TestSkins.write(SkinLibrary.getSkinFolder().resolve("old.png"), 64, 32);
        // A 64x32 file gets no SkinTextureCache texture, but the preview cache still makes one
        // under skin/.
        assertNull(SkinTextureCache.getTexture("old.png"));
        assertTrue(SkinPreviewTextureCache.getTextureId("old.png").toString().startsWith("dissociation:skin/old.png_"));

        SkinTextureCache.putNetworkSkin("bad.png", new byte[] {1, 2, 3});
        assertNull(SkinTextureCache.getTexture("bad.png"));

        TestSkins.write(SkinLibrary.getSkinFolder().resolve("mine.png"), 64, 64);
        // 64x32 bytes on their own would be refused, so getting a texture here shows that the
        // 64x64 local file with the same name is used.
        SkinTextureCache.putNetworkSkin("mine.png", TestSkins.png(64, 32));
        assertTrue(SkinTextureCache.getTexture("mine.png").toString().startsWith("dissociation:skins/mine.png_"));
    }
}
