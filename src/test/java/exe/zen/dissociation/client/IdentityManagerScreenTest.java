/*
 * Drives the identity screen through a shared Launcher with text commands such as key, click,
 * type, scroll and size. Each test then checks the drawn frame, the widgets and the stored
 * profile. Frame lines read as text x,y "message", and the helpers parse them. Every test starts
 * with open(), which closes any screen, resets the size, overwrites the stored profile and presses
 * G, so no test relies on another having run first.
 */
package exe.zen.dissociation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import exe.zen.dissociation.TestSkins;
import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.ProfileStore;
import exe.zen.dissociation.identity.SkinChoice;
import exe.zen.dissociation.server.IdentityService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import launcher.Launcher;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentityManagerScreenTest {
    @TempDir
    static Path dir;
    /**
     * One launcher serves the whole class and is started once in boot. id is the local player's
     * UUID, the key of the profile file every test reads.
     */
    static Launcher launcher;
    static UUID id;

    @BeforeAll
    static void boot() throws Exception {
        launcher = Launcher.start(dir, "Steve");
        id = launcher.localPlayer.getUUID();
    }

    /** Closes the screen, stores host "Ash" fronting plus the given id/name pairs, presses G. */
    private static void open(String... others) {
        // Escape comes first so that the G press below opens a screen on the newly saved profile
        // instead of reaching a screen that is already open.
        if (launcher.client.screen != null) {
            launcher.run("key ESCAPE");
        }
        // Restores the default size, because one test shrinks the window to 300 high.
        launcher.run("size 854 480");
        IdentityProfile p = IdentityProfile.createDefault("Ash");
        // others holds id and name pairs, so open("b", "Robin") adds alter b named Robin; an odd
        // count throws on others[i + 1].
        for (int i = 0; i < others.length; i += 2) {
            p.alters.put(others[i], new AlterPreset(others[i], others[i + 1], "", "", "", new SkinChoice("")));
        }
        ProfileStore.save(id, p);
        launcher.run("key G");
    }

    private static AbstractWidget widget(String message) {
        // Matches on a prefix of the message and takes the first hit. It returns null when nothing
        // matches, which the tests use to assert that a widget is absent.
        return launcher.client.screen.children().stream()
                .filter(x -> x.getMessage().getString().startsWith(message)).findFirst().orElse(null);
    }

    private static EditBox box(int i) {
        // The index counts only EditBoxes, in child order; the tests use 0 for the name, 1 for
        // pronouns and 2 for the honorific.
        return launcher.client.screen.children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList().get(i);
    }

    private static void click(AbstractWidget x) {
        // Clicks the centre using integer halves; for example, x 10 and width 150 give 85.
        launcher.run("click " + (x.getX() + x.getWidth() / 2) + " " + (x.getY() + x.getHeight() / 2));
    }

    private static void click(String message) {
        click(widget(message));
    }

    private static String frame() {
        return String.join("\n", launcher.frame());
    }

    private static List<String> texts() {
        return launcher.frame().stream().filter(s -> s.startsWith("text ")).toList();
    }

    private static int[] at(String text) {
        // Splitting text 54,58 "Dr. " on spaces and commas gives text, 54, 58 and so on, so parts
        // 1 and 2 are x and y. It throws if no line ends with that quoted text.
        String[] s = texts().stream().filter(t -> t.endsWith(" \"" + text + "\"")).findFirst().orElseThrow().split("[ ,]");
        return new int[] {Integer.parseInt(s[1]), Integer.parseInt(s[2])};
    }

    /** The texts drawn with x0 <= x < x1. */
    private static String texts(int x0, int x1) {
        return texts().stream().filter(s -> {
            int x = Integer.parseInt(s.split("[ ,]")[1]);
            return x >= x0 && x < x1;
        }).collect(Collectors.joining("\n"));
    }

    /** The skin dropdown's labels; the first match is the skin button's own label, so it is skipped. */
    private static List<String> labels() {
        // b.txt matches the pattern too, so its absence from the expected lists checks that only
        // PNGs are offered.
        return texts().stream().map(s -> s.substring(s.indexOf('"') + 1, s.length() - 1))
                .filter(s -> s.matches("Default.*|[a-g](\\.txt)?"))
                .map(s -> s.startsWith("Default") ? "Default" : s).skip(1).toList();
    }

    @Test
    void gOpensWithFrontingBoxAndListDoneAndEscapeClose() {
        open("b", "Robin");
        assertInstanceOf(IdentityManagerScreen.class, launcher.client.screen);
        String left = texts(0, at("Identity")[0]);
        assertTrue(left.contains("\"Fronting\"") && left.contains("\"Ash\""));
        assertNotNull(widget("Robin"));
        assertNull(widget("Ash"));
        click("Done");
        assertNull(launcher.client.screen);
        launcher.run("key G");
        assertInstanceOf(IdentityManagerScreen.class, launcher.client.screen);
        launcher.run("key ESCAPE");
        assertNull(launcher.client.screen);
    }

    @Test
    void editsSaveAtOnceToFileCacheAndServer() {
        open();
        // Three backspaces clear "Ash", and the file already holds the empty name before anything
        // else happens.
        click(box(0));
        for (int i = 0; i < 3; i++) {
            launcher.run("key BACKSPACE");
        }
        assertEquals("", ProfileStore.load(id).alters.get("host").displayName);
        // A blank name shows the player's name in the fronting box and the preview.
        assertTrue(texts(0, at("Identity")[0]).contains("\"Steve\""));
        assertTrue(texts(at("Preview")[0], 9999).contains("\"Steve\""));
        launcher.run("type Kai");
        click(box(1));
        launcher.run("type they/them");
        click(box(2));
        launcher.run("type Dr");
        click("Show username above");
        click("Show pronouns below");
        launcher.run("");
        for (IdentityProfile p : List.of(ProfileStore.load(id), ClientIdentityCache.get(id), IdentityService.get(id))) {
            AlterPreset a = p.alters.get("host");
            // The honorific was typed as "Dr" but is expected back as "Dr.", and the file, the
            // client cache and the server must all hold the same values.
            assertEquals("Kai they/them Dr. true true",
                    a.displayName + " " + a.pronouns + " " + a.honorific + " " + a.showUsernameAbove + " " + a.showPronounsBelow);
        }
    }

    @Test
    void newAlterTakesLowestFreeNumberAndIsSelected() {
        open("alter2", "Robin");
        // With alter2 already taken, the two presses must create alter1 and then alter3, the
        // lowest free numbers.
        click("New Alter");
        click("New Alter");
        click(box(0));
        launcher.run("type X");
        IdentityProfile p = ProfileStore.load(id);
        assertEquals(Set.of("host", "alter1", "alter2", "alter3"), p.alters.keySet());
        assertEquals("Steve", p.alters.get("alter1").displayName);
        // The new alter is selected and named after the player, so typing X into its name box
        // gives SteveX.
        assertEquals("SteveX", p.alters.get("alter3").displayName);
    }

    @Test
    void rowAndFrontingBoxSelectAndSwitchToActivates() {
        open("b", "Robin");
        click("Robin");
        assertEquals("Robin", box(0).getValue());
        int[] f = at("Fronting");
        // A point 20 right of and 25 below the Fronting label lands inside the fronting box, which
        // selects Ash again.
        launcher.run("click " + (f[0] + 20) + " " + (f[1] + 25));
        assertEquals("Ash", box(0).getValue());
        click("Robin");
        click("Switch To");
        assertEquals("b", ProfileStore.load(id).activeAlterId);
        assertNotNull(widget("Ash"));
        assertNull(widget("Robin"));
    }

    @Test
    void deleteAsksFirstAndLastAlterCannotGo() {
        open("b", "Robin");
        click("Robin");
        click("Delete Alter");
        assertTrue(frame().contains("\"Delete Robin?\""));
        assertNotNull(widget("Yes, delete"));
        click("Cancel");
        assertFalse(frame().contains("\"Delete Robin?\""));
        assertTrue(ProfileStore.load(id).alters.containsKey("b"));
        click("Delete Alter");
        // A second press while the question shows, followed by Cancel, must still leave no
        // confirmation open.
        click("Delete Alter");
        click("Cancel");
        assertNull(widget("Yes, delete"));
        click("Delete Alter");
        click("Yes, delete");
        assertEquals(Set.of("host"), ProfileStore.load(id).alters.keySet());
        assertFalse(widget("Delete Alter").active);
        click("Delete Alter");
        assertNull(widget("Yes, delete"));
    }

    @Test
    void skinDropdownListsScrollsAndChoiceIsUploaded() throws Exception {
        Path skins = dir.resolve("dissociation/skins");
        for (String n : List.of("g", "a", "f", "b", "e", "c", "d")) {
            TestSkins.write(skins.resolve(n + ".png"), 64, 64);
        }
        Files.writeString(skins.resolve("b.txt"), "x");
        open();
        click("Default Player");
        // There are seven skins but six rows: Default and a to e, with only a down arrow. One
        // scroll step moves the list by one row, to a through f, and adds the up arrow.
        assertEquals(List.of("Default", "a", "b", "c", "d", "e"), labels());
        assertTrue(frame().contains("\"▼\"") && !frame().contains("\"▲\""));
        int[] c = at("c");
        launcher.run("scroll " + c[0] + " " + c[1] + " -1");
        assertEquals(List.of("a", "b", "c", "d", "e", "f"), labels());
        assertTrue(frame().contains("\"▲\""));
        c = at("c");
        launcher.run("click " + c[0] + " " + c[1]);
        launcher.run("");
        assertEquals("c.png", ProfileStore.load(id).alters.get("host").skinChoice.fileName);
        assertNotNull(widget("c.png"));
        // Choosing c stores c.png, relabels the skin button and uploads the bytes to the server.
        assertNotNull(IdentityService.getSkinData("c.png"));
    }

    @Test
    void smallWindowScrollsCenterAndResizeKeepsSelectionAndEdits() {
        open("b", "Robin");
        launcher.run("size 854 300");
        click("Robin");
        click(box(1));
        launcher.run("type xe");
        launcher.frame();
        // At 300 high the pronouns checkbox starts out hidden. One scroll step of -1 moves the
        // content up 20 pixels, and a second step brings the checkbox into view.
        assertFalse(widget("Show pronouns below").visible);
        int y = box(0).getY();
        launcher.run("scroll " + box(0).getX() + " " + y + " -1");
        assertEquals(y - 20, box(0).getY());
        launcher.run("scroll " + box(0).getX() + " " + y + " -1");
        assertTrue(widget("Show pronouns below").visible);
        launcher.run("size 854 480");
        // Going back to 480 high must keep Robin selected and the typed xe in the pronouns box.
        assertEquals("Robin", box(0).getValue());
        assertEquals("xe", box(1).getValue());
    }
}
