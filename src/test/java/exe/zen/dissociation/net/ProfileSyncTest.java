/*
 * Runs the mod end to end through the launcher. Before boot, Steve's profile, with the host alter
 * Ash and the skin ash.png, is saved locally; then the client joins and Alex joins as a
 * server-side player. The tests check what the server keeps in the world folder, what it sends
 * through each player's recorded connection, and what the client caches. All tests share one
 * launcher and its state. The last test stops and restarts the server, then rejoins both players
 * so the setup is back in place.
 */
package exe.zen.dissociation.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import exe.zen.dissociation.TestSkins;
import exe.zen.dissociation.client.ClientIdentityCache;
import exe.zen.dissociation.client.NameplateRenderHooks;
import exe.zen.dissociation.client.SkinResolver;
import exe.zen.dissociation.client.SkinTextureCache;
import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.ProfileStore;
import exe.zen.dissociation.identity.SkinChoice;
import exe.zen.dissociation.identity.SkinLibrary;
import exe.zen.dissociation.server.IdentityService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import launcher.Launcher;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod booted by the launcher: a client with a stored profile joins, Alex joins with no client here. */
class ProfileSyncTest {
    private static final Gson GSON = new Gson();
    /**
     * Applying nameUUIDFromBytes to "OfflinePlayer:" plus the name is how an offline-mode server
     * derives a player's UUID. So this matches the launcher's Steve and can key the profile saved
     * before boot.
     */
    private static final UUID STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));

    @TempDir
    static Path gameDir;
    static Launcher launcher;
    static Path world;

    @BeforeAll
    static void boot() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        // The skin and profile are stored before start, so the join itself has something to send.
        TestSkins.write(SkinLibrary.getSkinFolder().resolve("ash.png"), 64, 64);
        ProfileStore.save(STEVE, withSkin("ash.png"));
        launcher = Launcher.start(gameDir, "Steve");
        world = gameDir.resolve("saves/world");
        launcher.run("join Alex");
    }

    private static IdentityProfile withSkin(String skin) {
        IdentityProfile profile = IdentityProfile.createDefault("Steve");
        profile.activeAlter().displayName = "Ash";
        profile.activeAlter().honorific = "Dr.";
        profile.activeAlter().skinChoice = new SkinChoice(skin);
        return profile;
    }

    private static ServerPlayer player(String name) {
        return launcher.server.getPlayers().stream().filter(p -> p.getGameProfile().name().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Returns the newest payload in that player's recorded list; it throws when nothing was sent.
     */
    private static CustomPacketPayload lastSentTo(String name) {
        List<CustomPacketPayload> sent = player(name).connection.sent;
        return sent.get(sent.size() - 1);
    }

    @Test
    void joiningClientSendsItsStoredProfileAndSkinAndCachesWhatComesBack() throws Exception {
        IdentityProfile onServer = IdentityService.get(STEVE);
        assertEquals("Ash", onServer.activeAlter().displayName);
        // The server's bytes must equal the local file, and its copy must sit in the world's
        // dissociation_skins folder.
        assertArrayEquals(Files.readAllBytes(SkinLibrary.resolveSkinFile("ash.png")), IdentityService.getSkinData("ash.png"));
        assertTrue(Files.exists(world.resolve("dissociation_skins/ash.png")));
        assertEquals("ash.png", ClientIdentityCache.get(STEVE).activeAlter().skinChoice.fileName);
        assertTrue(SkinTextureCache.getNetworkSkinData("ash.png") != null);
    }

    @Test
    void theScreenOpensOnTheStoredProfile() {
        launcher.run("key G");
        // When the screen opens, the stored honorific is drawn as "Dr. " and the name as Ash.
        assertTrue(launcher.frame().contains("text 54,58 \"Dr. \""));
        assertTrue(launcher.frame().stream().anyMatch(line -> line.endsWith("\"Ash\"") && line.startsWith("text")));
        launcher.run("key ESCAPE");
        assertNull(launcher.client.screen);
    }

    @Test
    void savedProfileIsSanitizedWrittenWithTheWorldAndSentToEveryone() throws Exception {
        IdentityProfile profile = withSkin("ash.png");
        AlterPreset alter = profile.activeAlter();
        alter.displayName = "N".repeat(40);
        alter.pronouns = "P".repeat(30);
        alter.honorific = "H".repeat(20);
        // This id names no alter, yet the server must still end up with an active alter: the host,
        // carrying these values.
        profile.activeAlterId = "nobody";
        ClientPlayNetworking.send(new ModPackets.SaveProfilePayload(GSON.toJson(profile)));
        launcher.run("");

        alter = IdentityService.get(STEVE).activeAlter();
        // Values over the caps are cut: 40 characters to 32, 30 to 24 and 20 to 16.
        assertEquals("N".repeat(32), alter.displayName);
        assertEquals("P".repeat(24), alter.pronouns);
        assertEquals("H".repeat(16), alter.honorific);
        // Searching for 32 Ns followed by a quote shows that the saved name ends there.
        assertTrue(Files.readString(world.resolve("dissociation_profiles.json")).contains("N".repeat(32) + "\""));
        ModPackets.SyncProfilePayload toAlex = (ModPackets.SyncProfilePayload) lastSentTo("Alex");
        assertEquals(STEVE.toString(), toAlex.uuid());
        assertEquals("N".repeat(32), GSON.fromJson(toAlex.json(), IdentityProfile.class).activeAlter().displayName);
        // After one more run, the client's cache holds the cut name too.
        launcher.run("");
        assertEquals("N".repeat(32), ClientIdentityCache.get(STEVE).activeAlter().displayName);
    }

    @Test
    void uploadedSkinIsWrittenAndSentToEveryoneButNeverOutsideTheSkinFolder() throws Exception {
        byte[] bea = TestSkins.png(64, 32);
        ClientPlayNetworking.send(new ModPackets.UploadSkinPayload("bea.png", bea));
        // The ../ name must be written nowhere: not beside the skins folder in the world, and not
        // in saves.
        ClientPlayNetworking.send(new ModPackets.UploadSkinPayload("../evil.png", bea));
        launcher.run("");
        launcher.run("");

        assertArrayEquals(bea, Files.readAllBytes(world.resolve("dissociation_skins/bea.png")));
        assertTrue(player("Alex").connection.sent.stream()
                .anyMatch(p -> p instanceof ModPackets.SyncSkinPayload skin && skin.fileName().equals("bea.png")));
        // The client receives the same bytes even though 64x32 bytes give no texture.
        assertArrayEquals(bea, SkinTextureCache.getNetworkSkinData("bea.png"));
        assertFalse(Files.exists(world.resolve("evil.png")));
        assertFalse(Files.exists(gameDir.resolve("saves/evil.png")));
    }

    @Test
    void joiningPlayerGetsItsOwnProfileFirstThenEveryonesWithTheirSkins() {
        ClientPlayNetworking.send(new ModPackets.SaveProfilePayload(GSON.toJson(withSkin("ash.png"))));
        launcher.run("");
        launcher.run("join Cleo");

        ServerPlayer cleo = player("Cleo");
        List<CustomPacketPayload> sent = cleo.connection.sent;
        assertEquals(cleo.getUUID().toString(), ((ModPackets.SyncProfilePayload) sent.get(0)).uuid());
        // Keeps the index of the last profile packet for Steve; the payload right after it must be
        // his skin. If none is found, steve stays -1 and the cast of packet 0 fails.
        int steve = -1;
        for (int i = 1; i < sent.size(); i++) {
            if (sent.get(i) instanceof ModPackets.SyncProfilePayload p && p.uuid().equals(STEVE.toString())) steve = i;
        }
        assertEquals("ash.png", ((ModPackets.SyncSkinPayload) sent.get(steve + 1)).fileName());
        // There must be one more profile packet than players on the server: her own comes first,
        // then one for each player.
        assertEquals(1 + launcher.server.getPlayers().size(), sent.stream().filter(p -> p instanceof ModPackets.SyncProfilePayload).count());
    }

    @Test
    void anotherPlayersNameplateAndSkinFollowTheirFrontingAlter() throws Exception {
        // Everything here runs on the server side: store the skin, save Alex's profile through
        // validation, broadcast the bytes, then run the launcher once.
        IdentityService.storeSkin("cleo.png", TestSkins.png(64, 64));
        IdentityProfile profile = IdentityProfile.createDefault("Alex");
        AlterPreset alter = profile.activeAlter();
        alter.displayName = "Cleo";
        alter.honorific = "Dr.";
        alter.pronouns = "she/her";
        alter.showUsernameAbove = true;
        alter.showPronounsBelow = true;
        alter.skinChoice = new SkinChoice("cleo.png");
        ServerPlayer alex = player("Alex");
        IdentityService.validateAndSave(alex, profile);
        IdentityService.broadcastSkin("cleo.png", IdentityService.getSkinData("cleo.png"));
        launcher.run("");

        // Alex is seen through a client player made from his game profile, so the lookups go by
        // his UUID.
        AbstractClientPlayer seen = new AbstractClientPlayer(alex.getGameProfile());
        assertEquals(List.of("Alex", "Dr. Cleo", "she/her"),
                NameplateRenderHooks.linesFor(seen).stream().map(Component::getString).toList());
        Identifier skin = SkinResolver.resolveForPlayer(alex.getUUID());
        assertTrue(skin.toString().startsWith("dissociation:skins/cleo.png_"));
        // The Identifier must also be registered with the client's texture manager.
        assertTrue(launcher.client.getTextureManager().getTexture(skin) != null);
    }

    @Test
    void restartedServerStillHasProfilesAndSkinsAndTheClientForgetsSkinsOnDisconnect() {
        launcher.run("");
        String name = IdentityService.get(STEVE).activeAlter().displayName;
        // Quitting must drop the network skin bytes the client held.
        launcher.quit();
        assertNull(SkinTextureCache.getNetworkSkinData("ash.png"));

        // The restarted server has to load profiles and skins back from the world files. Rejoining
        // both players restores the state that the other tests expect.
        launcher.startServer();
        assertEquals(name, IdentityService.get(STEVE).activeAlter().displayName);
        assertTrue(IdentityService.getSkinData("ash.png") != null);
        launcher.joinLocal();
        launcher.run("join Alex");
        launcher.run("");
    }
}
