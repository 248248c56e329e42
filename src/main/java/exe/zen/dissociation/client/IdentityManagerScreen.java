/*
 * Provides a client-side editor for the player's identity profile. The profile holds a list of
 * alters, one marked as fronting, plus text fields and checkboxes for the selected alter and a
 * skin picker with a live player preview. init loads a working copy from ProfileStore or builds a
 * default, repairs the active and selected ids, lays out three columns and creates the widgets.
 * loadSelectedAlterIntoFields pushes the selected alter into the widgets, and
 * updateSelectedAlterFromFields pulls edits back into it. Each edit, toggle, switch, create,
 * confirmed delete or skin pick ends in autoSave, which stores the profile locally, caches it and
 * sends it to the server. Clicks go first to an open skin dropdown, then to the fronting box, then
 * to the widgets.
 */
package exe.zen.dissociation.client;

import com.google.gson.Gson;

import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.ProfileStore;
import exe.zen.dissociation.identity.SkinChoice;
import exe.zen.dissociation.identity.SkinLibrary;
import exe.zen.dissociation.net.ModPackets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public class IdentityManagerScreen extends Screen {
    /**
     * Shared serializer that turns the whole working profile into the JSON string carried by
     * SaveProfilePayload.
     */
    private static final Gson GSON = new Gson();

    /**
     * The profile being edited. It survives repeated init calls so edits are not reloaded away,
     * and it is the same object autoSave writes, caches and sends, so alters are changed on it
     * directly.
     */
    private IdentityProfile workingCopy;
    /**
     * Id of the alter shown in the center and right columns; it can differ from
     * workingCopy.activeAlterId, which marks the fronting alter.
     */
    private String selectedAlterId;
    /**
     * True only while loadSelectedAlterIntoFields writes field values. Any responder call made
     * during that write then returns early in updateSelectedAlterFromFields instead of copying the
     * values back and saving.
     */
    private boolean loadingAlterIntoFields = false;

    private EditBox displayNameField;
    private EditBox pronounsField;
    private EditBox honorificField;

    private Checkbox showUsernameAboveCheckbox;
    private Checkbox showPronounsBelowCheckbox;

    private FlatButtonWidget switchButton;
    private FlatButtonWidget newAlterButton;
    private FlatButtonWidget deleteAlterButton;
    private FlatButtonWidget doneButton;

    private FlatButtonWidget skinDropdownButton;
    private FlatButtonWidget openSkinFolderButton;

    /**
     * When true, extractRenderState draws the confirm popup last; the Yes and Cancel buttons exist
     * only while it is set.
     */
    private boolean showDeleteConfirm = false;
    private FlatButtonWidget confirmYesButton;
    private FlatButtonWidget confirmNoButton;

    /**
     * Every alter wrapped and sorted by name, honorific, then id; the fronting alter stays in this
     * list but rebuildAlterButtons gives it no button.
     */
    private final List<AlterRow> visibleAlters = new ArrayList<>();
    /**
     * Buttons currently added for the alter list, kept so rebuildAlterButtons can remove exactly
     * these before adding fresh ones.
     */
    private final List<FlatButtonWidget> alterButtons = new ArrayList<>();

    private boolean skinDropdownOpen = false;
    /**
     * Filled by toggleSkinDropdown with the empty string first, meaning the player's default skin,
     * followed by the files SkinLibrary lists.
     */
    private List<String> skinDropdownOptions = new ArrayList<>();
    /**
     * Index of the first option drawn; mouseScrolled keeps it between 0 and the option count minus
     * DROPDOWN_MAX_VISIBLE, or at 0 when there are fewer options.
     */
    private int skinDropdownScrollOffset = 0;

    /**
     * Pixels the center column's content is moved up; applyCenterScroll and mouseScrolled clamp it
     * to 0..getCenterMaxScroll.
     */
    private int centerScrollOffset = 0;

    /**
     * Panel geometry set by layoutPanels; every widget position in init and every draw and hit
     * test derives from these values.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    private int leftX;
    private int leftY;
    private int leftW;
    private int leftH;

    private int centerX;
    private int centerY;
    private int centerW;
    private int centerH;

    private int rightX;
    private int rightY;
    private int rightW;
    private int rightH;

    /**
     * Height of the fronting box, shared by drawLeftPanel and isFrontingBoxClick so the drawn box
     * and its click area match.
     */
    private static final int FRONTING_BOX_H = 40;
    /**
     * Each dropdown row is 22 pixels tall and at most six rows show at once; further options are
     * reached by scrolling.
     */
    private static final int DROPDOWN_ROW_HEIGHT = 22;
    private static final int DROPDOWN_MAX_VISIBLE = 6;

    public IdentityManagerScreen() {
        super(Component.literal("Dissociation"));
    }

    /**
     * Builds all widgets from the current working copy and selection; when it runs again on the
     * same instance the edited profile and selection are kept.
     */
    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        // Without a player there is no UUID to load or save under, so no widgets are created.
        if (client.player == null) {
            return;
        }

        // Loaded once per screen instance; later init calls reuse the edited copy instead of
        // rereading storage.
        if (workingCopy == null) {
            IdentityProfile local = ProfileStore.load(client.player.getUUID());
            if (local != null) {
                workingCopy = local;
            } else {
                workingCopy = IdentityProfile.createDefault(client.player.getGameProfile().name());
            }
        }

        // A missing or dangling active id is replaced by the first key of the alters map, or by
        // "host" if the map is empty.
        if (workingCopy.activeAlterId == null || !workingCopy.alters.containsKey(workingCopy.activeAlterId)) {
            workingCopy.activeAlterId = workingCopy.alters.keySet().stream().findFirst().orElse("host");
        }

        // The selection falls back to the fronting alter when it is unset or names an alter that
        // no longer exists.
        if (selectedAlterId == null || !workingCopy.alters.containsKey(selectedAlterId)) {
            selectedAlterId = workingCopy.activeAlterId;
        }

        layoutPanels();
        rebuildVisibleAlterList();

        // Fields are inset 16 pixels on each side. Their vertical offsets 42, 106 and 170 and the
        // checkbox offsets 224 and 248 are repeated in rebuildCheckboxes, drawCenterLabels and
        // applyCenterScroll, so all of them must change together.
        int fieldW = centerW - 32;
        int fieldX = centerX + 16;
        int y = centerY + 42;

        displayNameField = new EditBox(this.font, fieldX, y, fieldW, 20, Component.literal(""));
        displayNameField.setMaxLength(32);
        this.addRenderableWidget(displayNameField);
        y += 64;

        pronounsField = new EditBox(this.font, fieldX, y, fieldW, 20, Component.literal(""));
        pronounsField.setMaxLength(24);
        this.addRenderableWidget(pronounsField);
        y += 64;

        honorificField = new EditBox(this.font, fieldX, y, fieldW, 20, Component.literal(""));
        honorificField.setMaxLength(16);
        this.addRenderableWidget(honorificField);
        y += 54;

        AlterPreset initAlter = selectedAlter();

        // Starts checked from the selected alter. A toggle writes to whichever alter is selected
        // at that moment and saves. When an alter is selected, loadSelectedAlterIntoFields
        // replaces both checkboxes at the end of init.
        showUsernameAboveCheckbox = Checkbox.builder(Component.literal("Show username above"), this.font)
                .pos(fieldX, y)
                .selected(initAlter != null && initAlter.showUsernameAbove)
                .onValueChange((checkbox, checked) -> {
                    AlterPreset a = selectedAlter();
                    if (a != null) {
                        a.showUsernameAbove = checked;
                        autoSave();
                    }
                })
                .build();
        this.addRenderableWidget(showUsernameAboveCheckbox);
        y += 24;

        showPronounsBelowCheckbox = Checkbox.builder(Component.literal("Show pronouns below"), this.font)
                .pos(fieldX, y)
                .selected(initAlter != null && initAlter.showPronounsBelow)
                .onValueChange((checkbox, checked) -> {
                    AlterPreset a = selectedAlter();
                    if (a != null) {
                        a.showPronounsBelow = checked;
                        autoSave();
                    }
                })
                .build();
        this.addRenderableWidget(showPronounsBelowCheckbox);

        // Responders are attached after all widgets exist. Any text change then commits all three
        // fields into the selected alter, rebuilds the list and saves.
        displayNameField.setResponder(s -> updateSelectedAlterFromFields());
        pronounsField.setResponder(s -> updateSelectedAlterFromFields());
        honorificField.setResponder(s -> updateSelectedAlterFromFields());

        // The two alter-management buttons sit 52 and 28 pixels above the bottom of the left
        // column.
        int bottomButtonY = leftY + leftH - 52;
        newAlterButton = this.addRenderableWidget(new FlatButtonWidget(
                leftX + 12, bottomButtonY, leftW - 24, 20,
                Component.literal("New Alter"),
                this::createNewAlter
        ));
        bottomButtonY += 24;
        deleteAlterButton = this.addRenderableWidget(new FlatButtonWidget(
                leftX + 12, bottomButtonY, leftW - 24, 20,
                Component.literal("Delete Alter"),
                this::promptDeleteSelectedAlter
        ));

        // Switch To and Done share the bottom strip of the outer panel, anchored from its right
        // edge.
        switchButton = this.addRenderableWidget(new FlatButtonWidget(
                panelX + panelW - 180, panelY + panelH - 28, 80, 20,
                Component.literal("Switch To"),
                this::switchToSelectedAlter
        ));

        doneButton = this.addRenderableWidget(new FlatButtonWidget(
                panelX + panelW - 90, panelY + panelH - 28, 72, 20,
                Component.literal("Done"),
                this::onClose
        ));

        // The label is the selected alter's skin file name, shortened to fit. Every path that
        // changes the selection or skin refreshes it with setMessage.
        skinDropdownButton = this.addRenderableWidget(new FlatButtonWidget(
                rightX + 12, rightY + rightH - 84, rightW - 56, 20,
                Component.literal(currentSkinDisplayText()),
                this::toggleSkinDropdown
        ));

        openSkinFolderButton = this.addRenderableWidget(new FlatButtonWidget(
                rightX + rightW - 36, rightY + rightH - 84, 24, 20,
                Component.literal("📁"),
                this::openSkinFolder
        ));

        // Order matters: the fields are filled under the loading guard first, then the list
        // buttons are built with the selection highlighted, and only then are buttons enabled or
        // disabled.
        loadSelectedAlterIntoFields();
        rebuildAlterButtons();
        updateButtonState();
    }

    /**
     * Centers a panel of at most 980 by 620 pixels, keeping at least 10 pixels of margin, and
     * splits it into three columns. Example: a 1000 by 700 screen gives a 980 by 620 panel at (10,
     * 40); innerW 948 yields left 208, right 237 and center 948 - 208 - 237 - 16 = 487.
     */
    private void layoutPanels() {
        panelW = Math.min(980, this.width - 20);
        panelH = Math.min(620, this.height - 20);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;

        int innerW = panelW - 32;
        // The side columns have minimum widths of 140 and 120, so on narrow screens the center
        // column takes the whole shortfall.
        leftW = Math.max(140, (int) (innerW * 0.22));
        rightW = Math.max(120, (int) (innerW * 0.25));
        centerW = innerW - leftW - rightW - 16;

        leftX = panelX + 8;
        leftY = panelY + 8;
        leftH = panelH - 44;

        centerX = leftX + leftW + 8;
        centerY = panelY + 8;
        centerH = panelH - 44;

        rightX = centerX + centerW + 8;
        rightY = panelY + 8;
        rightH = panelH - 44;
    }

    /**
     * Returns null when nothing is selected or the selected id is no longer in the map.
     */
    private AlterPreset selectedAlter() {
        if (selectedAlterId == null) {
            return null;
        }
        return workingCopy.alters.get(selectedAlterId);
    }

    private AlterPreset activeAlter() {
        return workingCopy.activeAlter();
    }

    /**
     * Sorting is case-insensitive on trimmed values, with null fields treated as empty. Ties on
     * display name fall back to honorific and then to id, so alters with equal names keep a fixed
     * order.
     */
    private void rebuildVisibleAlterList() {
        visibleAlters.clear();
        for (AlterPreset alter : workingCopy.alters.values()) {
            visibleAlters.add(new AlterRow(alter));
        }

        visibleAlters.sort(Comparator
                .comparing((AlterRow row) -> safe(row.alter.displayName).trim().toLowerCase())
                .thenComparing(row -> safe(row.alter.honorific).trim().toLowerCase())
                .thenComparing(row -> safe(row.alter.id).trim().toLowerCase())
        );
    }

    /**
     * Recreates the left list from visibleAlters and skips the fronting alter. Rows start 80
     * pixels below the column top, are 24 tall and step by 26. Example: the second listed alter
     * sits at leftY + 106.
     */
    private void rebuildAlterButtons() {
        for (FlatButtonWidget button : alterButtons) {
            this.removeWidget(button);
        }
        alterButtons.clear();

        int rowY = leftY + 40 + 40;

        for (AlterRow row : visibleAlters) {
            AlterPreset alter = row.alter;

            // The fronting alter is shown in its own box, not in the list
            if (Objects.equals(alter.id, workingCopy.activeAlterId)) {
                row.x = 0; row.y = 0; row.w = 0; row.h = 0;
                continue;
            }

            final String honorific = normalizedHonorific(alter.honorific);
            String visibleName = safe(alter.displayName).trim();
            // A blank display name is shown as the player's account name, or as a fixed fallback
            // when there is no player.
            if (visibleName.isBlank()) {
                visibleName = Minecraft.getInstance().player == null ? "Unnamed Alter"
                        : Minecraft.getInstance().player.getGameProfile().name();
            }

            FlatButtonWidget button = new FlatButtonWidget(
                    leftX + 8,
                    rowY,
                    leftW - 16,
                    24,
                    Component.literal(visibleName),
                    () -> {
                        // Commits the fields to the previously selected alter before switching, so
                        // its edits are kept. The list is rebuilt afterwards so the highlight
                        // moves to the new selection.
                        updateSelectedAlterFromFields();
                        selectedAlterId = alter.id;
                        loadSelectedAlterIntoFields();
                        skinDropdownButton.setMessage(Component.literal(currentSkinDisplayText()));
                        updateButtonState();
                        rebuildAlterButtons();
                    }
            );

            // Only the selected alter's button is highlighted; the honorific is drawn by the
            // button as a separate prefix.
            button.setSelected(Objects.equals(selectedAlterId, alter.id));
            button.setHonorific(honorific);
            this.addRenderableWidget(button);
            alterButtons.add(button);

            row.x = leftX + 8;
            row.y = rowY;
            row.w = leftW - 16;
            row.h = 24;
            rowY += 26;
        }
    }

    /**
     * Makes the selected alter fronting after committing pending field edits. Rebuilding the list
     * then drops it from the list, because the fronting alter is shown only in the fronting box.
     */
    private void switchToSelectedAlter() {
        if (selectedAlterId == null) {
            return;
        }

        updateSelectedAlterFromFields();
        workingCopy.activeAlterId = selectedAlterId;
        rebuildAlterButtons();
        updateButtonState();
        autoSave();
    }

    private void createNewAlter() {
        updateSelectedAlterFromFields();

        // Picks the first unused id of the form alter1, alter2 and so on. For example, if alter1
        // and alter2 exist, the loop stops at i = 3.
        String baseId = "alter";
        int i = 1;
        while (workingCopy.alters.containsKey(baseId + i)) {
            i++;
        }

        String id = baseId + i;
        String playerName = Minecraft.getInstance().player == null ? ""
                : Minecraft.getInstance().player.getGameProfile().name();

        // A new alter starts with the player's name as its display name, empty other text and an
        // empty skin choice, and becomes selected but not fronting.
        AlterPreset preset = new AlterPreset(id, playerName, "", "", "", new SkinChoice(""));
        workingCopy.alters.put(id, preset);
        selectedAlterId = id;

        rebuildVisibleAlterList();
        rebuildAlterButtons();
        loadSelectedAlterIntoFields();
        skinDropdownButton.setMessage(Component.literal(currentSkinDisplayText()));
        updateButtonState();
        autoSave();
    }

    /**
     * Opens the popup only when deleting would leave at least one alter. Existing confirm buttons
     * are removed first so repeated presses do not stack them.
     */
    private void promptDeleteSelectedAlter() {
        if (workingCopy.alters.size() <= 1) {
            return;
        }
        if (selectedAlterId == null) {
            return;
        }

        showDeleteConfirm = true;
        removeConfirmButtons();

        // These popup dimensions must match drawDeleteConfirmPopup, which draws the box the two
        // buttons sit in.
        int popW = 220;
        int popH = 70;
        int popX = (this.width - popW) / 2;
        int popY = (this.height - popH) / 2;

        confirmYesButton = this.addRenderableWidget(new FlatButtonWidget(
                popX + 20, popY + 40, 80, 20,
                Component.literal("Yes, delete"),
                this::confirmDeleteAlter
        ));

        confirmNoButton = this.addRenderableWidget(new FlatButtonWidget(
                popX + popW - 100, popY + 40, 80, 20,
                Component.literal("Cancel"),
                this::cancelDeleteAlter
        ));
    }

    /**
     * Closes the popup first, then repeats the guards from promptDeleteSelectedAlter before
     * removing anything.
     */
    private void confirmDeleteAlter() {
        showDeleteConfirm = false;
        removeConfirmButtons();

        if (workingCopy.alters.size() <= 1) {
            return;
        }
        if (selectedAlterId == null) {
            return;
        }

        // After removal, the first alter in sorted order becomes selected. If the deleted alter
        // was fronting, that alter also becomes fronting. Example: deleting the fronting alter
        // with Ash and Bee remaining selects and fronts Ash.
        boolean wasActive = Objects.equals(selectedAlterId, workingCopy.activeAlterId);
        workingCopy.alters.remove(selectedAlterId);
        rebuildVisibleAlterList();

        if (!visibleAlters.isEmpty()) {
            selectedAlterId = visibleAlters.get(0).alter.id;
            if (wasActive) {
                workingCopy.activeAlterId = selectedAlterId;
            }
        } else {
            selectedAlterId = null;
            workingCopy.activeAlterId = null;
        }

        rebuildAlterButtons();
        loadSelectedAlterIntoFields();
        skinDropdownButton.setMessage(Component.literal(currentSkinDisplayText()));
        updateButtonState();
        autoSave();
    }

    private void cancelDeleteAlter() {
        showDeleteConfirm = false;
        removeConfirmButtons();
    }

    /**
     * Null checks let this run safely both when the popup opens and when it closes, whether or not
     * the buttons exist.
     */
    private void removeConfirmButtons() {
        if (confirmYesButton != null) {
            this.removeWidget(confirmYesButton);
            confirmYesButton = null;
        }
        if (confirmNoButton != null) {
            this.removeWidget(confirmNoButton);
            confirmNoButton = null;
        }
    }

    /**
     * Copies the selected alter into the widgets. The honorific is shown without its trailing
     * period, and normalizedHonorific adds the period back when the field is committed.
     */
    private void loadSelectedAlterIntoFields() {
        AlterPreset alter = selectedAlter();
        if (alter == null) {
            return;
        }

        loadingAlterIntoFields = true;
        try {
            displayNameField.setValue(safe(alter.displayName));
            pronounsField.setValue(safe(alter.pronouns));
            honorificField.setValue(stripHonorificPeriod(alter.honorific));
        } finally {
            loadingAlterIntoFields = false;
        }

        rebuildCheckboxes(alter);
    }

    /**
     * Replaces the checkboxes rather than updating them, so their checked state matches the newly
     * selected alter. The y value equals init's 42 + 64 + 64 + 54 = 224 below centerY; the scroll
     * offset is applied to them by applyCenterScroll on the next frame.
     */
    private void rebuildCheckboxes(AlterPreset alter) {
        int fieldX = centerX + 16;
        int y = centerY + 42 + 64 + 64 + 54;

        if (showUsernameAboveCheckbox != null) {
            this.removeWidget(showUsernameAboveCheckbox);
        }
        showUsernameAboveCheckbox = Checkbox.builder(Component.literal("Show username above"), this.font)
                .pos(fieldX, y)
                .selected(alter.showUsernameAbove)
                .onValueChange((checkbox, checked) -> {
                    AlterPreset a = selectedAlter();
                    if (a != null) {
                        a.showUsernameAbove = checked;
                        autoSave();
                    }
                })
                .build();
        this.addRenderableWidget(showUsernameAboveCheckbox);
        y += 24;

        if (showPronounsBelowCheckbox != null) {
            this.removeWidget(showPronounsBelowCheckbox);
        }
        showPronounsBelowCheckbox = Checkbox.builder(Component.literal("Show pronouns below"), this.font)
                .pos(fieldX, y)
                .selected(alter.showPronounsBelow)
                .onValueChange((checkbox, checked) -> {
                    AlterPreset a = selectedAlter();
                    if (a != null) {
                        a.showPronounsBelow = checked;
                        autoSave();
                    }
                })
                .build();
        this.addRenderableWidget(showPronounsBelowCheckbox);
    }

    /**
     * Pulls the three text fields into the selected alter, trimming the name and pronouns and
     * normalizing the honorific. It then rebuilds the list, refreshes the skin label and buttons,
     * and saves. It runs on every text change and before every change of selection.
     */
    private void updateSelectedAlterFromFields() {
        if (loadingAlterIntoFields) {
            return;
        }

        AlterPreset alter = selectedAlter();
        if (alter == null) {
            return;
        }

        alter.displayName = safe(displayNameField.getValue()).trim();
        alter.pronouns = safe(pronounsField.getValue()).trim();
        alter.honorific = normalizedHonorific(honorificField.getValue());

        rebuildVisibleAlterList();
        rebuildAlterButtons();
        skinDropdownButton.setMessage(Component.literal(currentSkinDisplayText()));
        updateButtonState();
        autoSave();
    }

    /**
     * Delete needs more than one alter and a selection; Switch To needs a selection that is not
     * already fronting. The null checks cover calls made before init has created the buttons.
     */
    private void updateButtonState() {
        if (deleteAlterButton != null) {
            deleteAlterButton.active = workingCopy.alters.size() > 1 && selectedAlter() != null;
        }
        if (switchButton != null) {
            switchButton.active = selectedAlterId != null && !Objects.equals(selectedAlterId, workingCopy.activeAlterId);
        }
    }

    /**
     * Writes the profile to local storage, updates ClientIdentityCache and sends the profile to
     * the server as JSON. It then offers every alter's chosen skin file for upload. Nothing
     * happens when there is no player.
     */
    private void autoSave() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            ProfileStore.save(client.player.getUUID(), workingCopy);
            ClientIdentityCache.put(client.player.getUUID(), workingCopy);
            String json = GSON.toJson(workingCopy);
            ClientPlayNetworking.send(new ModPackets.SaveProfilePayload(json));

            for (AlterPreset alter : workingCopy.alters.values()) {
                if (alter.skinChoice != null && !alter.skinChoice.isEmpty()) {
                    uploadSkinIfNeeded(alter.skinChoice.fileName);
                }
            }
        }
    }

    /**
     * Opening reloads the options from the skin folder with the default entry first and resets
     * scrolling; closing leaves the list as it was.
     */
    private void toggleSkinDropdown() {
        skinDropdownOpen = !skinDropdownOpen;
        if (skinDropdownOpen) {
            skinDropdownOptions.clear();
            skinDropdownOptions.add("");
            skinDropdownOptions.addAll(SkinLibrary.listSkinFiles());
            skinDropdownScrollOffset = 0;
        }
    }

    /**
     * An empty fileName selects the default skin. A missing SkinChoice is created so the name can
     * be stored.
     */
    private void selectSkinFromDropdown(String fileName) {
        AlterPreset alter = selectedAlter();
        if (alter == null) {
            return;
        }

        if (alter.skinChoice == null) {
            alter.skinChoice = new SkinChoice("");
        }
        alter.skinChoice.fileName = fileName;

        // Uploads the chosen file right away; autoSave below then offers it again along with every
        // other alter's skin.
        uploadSkinIfNeeded(fileName);

        skinDropdownButton.setMessage(Component.literal(currentSkinDisplayText()));
        skinDropdownOpen = false;
        autoSave();
    }

    /**
     * Sends the file only when it resolves to an existing path and holds 1 to 65536 bytes. Empty
     * or larger files are skipped without notice, and read or send errors are printed to standard
     * error and otherwise ignored.
     */
    private void uploadSkinIfNeeded(String fileName) {
        if (fileName == null || fileName.isBlank()) {
            return;
        }

        Path skinPath = SkinLibrary.resolveSkinFile(fileName);
        if (skinPath != null && Files.exists(skinPath)) {
            try {
                byte[] data = Files.readAllBytes(skinPath);
                if (data.length > 0 && data.length <= 65536) {
                    ClientPlayNetworking.send(new ModPackets.UploadSkinPayload(fileName, data));
                }
            } catch (Exception e) {
                System.err.println("[Dissociation] Failed to upload skin: " + fileName);
            }
        }
    }

    /**
     * Uses a default label when no file is chosen; the text is fitted to the right column's width
     * minus 92 pixels.
     */
    private String currentSkinDisplayText() {
        AlterPreset alter = selectedAlter();
        final String base;
        if (alter != null && alter.skinChoice != null && alter.skinChoice.fileName != null && !alter.skinChoice.fileName.isBlank()) {
            base = alter.skinChoice.fileName;
        } else {
            base = "Default Player Skin";
        }
        return ellipsize(base, rightW - 92);
    }

    /**
     * Drops one trailing character at a time until the text plus an ellipsis fits. Example: a
     * too-wide "long_skin_name" shrinks until something like "long_sk…" fits. If even the ellipsis
     * alone is too wide, the result is just the ellipsis.
     */
    private String ellipsize(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        String trimmed = text;
        while (!trimmed.isEmpty() && font.width(trimmed + ellipsis) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + ellipsis;
    }

    /**
     * Asks the platform to open the skin folder in the system file browser.
     */
    private void openSkinFolder() {
        Util.getPlatform().openFile(SkinLibrary.getSkinFolder().toFile());
    }

    /**
     * Overridden with an empty body so this background step draws nothing; extractRenderState dims
     * the screen with its own translucent fill instead.
     */
    @Override
    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
    }

    /**
     * Draw order sets the layering. Dimming and panels come first, then labels and preview, then
     * the widgets via super. Placeholders, the skin dropdown and the delete popup come last.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, this.width, this.height, 0x88000000);

        drawPanel(graphics, panelX, panelY, panelW, panelH, 0xE0101010, 0xFF3A3A3A);
        drawPanel(graphics, leftX, leftY, leftW, leftH, 0xD8181818, 0xFF343434);
        drawPanel(graphics, centerX, centerY, centerW, centerH, 0xD8181818, 0xFF343434);
        drawPanel(graphics, rightX, rightY, rightW, rightH, 0xD8181818, 0xFF343434);

        graphics.text(this.font, Component.literal("Dissociation"), panelX + 12, panelY + 10, 0xFFFFFFFF, false);

        // Widget positions are updated before super draws them, so a scroll change appears in the
        // same frame.
        applyCenterScroll();
        drawLeftPanel(graphics, mouseX, mouseY);
        drawCenterLabels(graphics);
        drawRightPreview(graphics, mouseX, mouseY);

        super.extractRenderState(graphics, mouseX, mouseY, delta);

        drawPlaceholder(graphics, displayNameField, "");
        drawPlaceholder(graphics, pronounsField, "");
        drawPlaceholder(graphics, honorificField, "");

        if (skinDropdownOpen) {
            drawSkinDropdown(graphics, mouseX, mouseY);
        }

        if (showDeleteConfirm) {
            drawDeleteConfirmPopup(graphics);
        }
    }

    /**
     * Dims the screen again under the popup. The question names the selected alter and falls back
     * to "this alter" when its display name is blank.
     */
    private void drawDeleteConfirmPopup(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, this.width, this.height, 0x88000000);

        int popW = 220;
        int popH = 70;
        int popX = (this.width - popW) / 2;
        int popY = (this.height - popH) / 2;

        drawPanel(graphics, popX, popY, popW, popH, 0xF0181818, 0xFF5A5A5A);

        AlterPreset alter = selectedAlter();
        String name = alter != null ? safe(alter.displayName).trim() : "this alter";
        if (name.isBlank()) {
            name = "this alter";
        }

        graphics.centeredText(this.font, Component.literal("Delete " + name + "?"),
                popX + popW / 2, popY + 14, 0xFFFF6666);
    }

    /**
     * The fronting box spans leftY + 24 to leftY + 64 and uses different fill and border colors
     * when the fronting alter is also the selected one.
     */
    private void drawLeftPanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, Component.literal("Fronting"), leftX + 8, leftY + 16, 0xFFFFFFFF, false);

        int frontBoxX = leftX + 8;
        int frontBoxY = leftY + 24;
        int frontBoxW = leftW - 16;
        int frontBoxH = FRONTING_BOX_H;

        AlterPreset active = activeAlter();
        boolean frontingIsSelected = Objects.equals(workingCopy.activeAlterId, selectedAlterId);
        int frontFill = frontingIsSelected ? 0xFF2B2B2B : 0xFF1E1E1E;
        int frontBorder = frontingIsSelected ? 0xFF7A7A7A : 0xFF4A8A4A;

        drawPanel(graphics, frontBoxX, frontBoxY, frontBoxW, frontBoxH, frontFill, frontBorder);

        if (active != null) {
            String honorific = normalizedHonorific(active.honorific).trim();
            String name = safe(active.displayName).trim();
            if (name.isBlank()) {
                Minecraft client = Minecraft.getInstance();
                name = client.player != null ? client.player.getGameProfile().name() : "Unnamed";
            }

            // Vertically centers 8-pixel text in the 40-pixel box: (40 - 8) / 2 = 16. The 16-pixel
            // head uses (40 - 16) / 2 = 12.
            int textY = frontBoxY + (frontBoxH - 8) / 2;

            int headSize = 16;
            int headX = frontBoxX + 6;
            int headY = frontBoxY + (frontBoxH - headSize) / 2;
            drawSkinHead(graphics, active, headX, headY, headSize);
            int textX = headX + headSize + 6;

            if (!honorific.isBlank()) {
                String prefix = honorific + " ";
                graphics.text(this.font, prefix, textX, textY, 0xFFB8B8B8, true);
                graphics.text(this.font, name, textX + this.font.width(prefix), textY, 0xFFFFFFFF, true);
            } else {
                graphics.text(this.font, name, textX, textY, 0xFFFFFFFF, true);
            }
        }

        // The "Alters" label sits at leftY + 70, just above the first list row at leftY + 80.
        int altersLabelY = leftY + 40 + 30;
        graphics.text(this.font, Component.literal("Alters"), leftX + 8, altersLabelY, 0xFFFFFFFF, false);
    }

    /**
     * Texture choice: the preview texture for the alter's chosen file, else the player's own skin
     * texture, else nothing is drawn.
     */
    private void drawSkinHead(GuiGraphicsExtractor graphics, AlterPreset alter, int headX, int headY, int headSize) {
        Identifier skinId = null;

        if (alter.skinChoice != null && !alter.skinChoice.isEmpty()) {
            skinId = SkinPreviewTextureCache.getTextureId(alter.skinChoice.fileName);
        }

        if (skinId == null) {
            Minecraft client = Minecraft.getInstance();
            if (client.player != null) {
                skinId = client.player.getSkin().body().texturePath();
            }
        }

        if (skinId != null) {
            GuiSkinRenderer.drawSkinHead(graphics, skinId, headX, headY, headSize);
        }
    }

    /**
     * Uses the same rectangle as drawLeftPanel, inclusive on every edge.
     */
    private boolean isFrontingBoxClick(double mx, double my) {
        int frontBoxX = leftX + 8;
        int frontBoxY = leftY + 24;
        int frontBoxW = leftW - 16;
        int frontBoxH = FRONTING_BOX_H;
        return mx >= frontBoxX && mx <= frontBoxX + frontBoxW && my >= frontBoxY && my <= frontBoxY + frontBoxH;
    }

    private int getSkinDropdownX() {
        return skinDropdownButton.getX();
    }

    /**
     * The dropdown opens upward, so its bottom edge sits at the button's top edge.
     */
    private int getSkinDropdownY() {
        return skinDropdownButton.getY() - getSkinDropdownHeight();
    }

    private int getSkinDropdownW() {
        return skinDropdownButton.getWidth();
    }

    /**
     * Example: 10 options show 6 rows, giving 6 * 22 + 4 = 136 pixels, with 2 pixels of padding
     * above and below.
     */
    private int getSkinDropdownHeight() {
        int count = Math.min(skinDropdownOptions.size(), DROPDOWN_MAX_VISIBLE);
        return count * DROPDOWN_ROW_HEIGHT + 4;
    }

    private void drawSkinDropdown(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int dx = getSkinDropdownX();
        int dw = getSkinDropdownW();
        int dh = getSkinDropdownHeight();
        int dy = getSkinDropdownY();

        drawPanel(graphics, dx, dy, dw, dh, 0xF0181818, 0xFF5A5A5A);

        int visibleCount = Math.min(skinDropdownOptions.size(), DROPDOWN_MAX_VISIBLE);
        int rowY = dy + 2;

        for (int i = 0; i < visibleCount; i++) {
            // Rows show options starting at skinDropdownScrollOffset; the break stops early when
            // fewer options remain than rows.
            int optIdx = i + skinDropdownScrollOffset;
            if (optIdx >= skinDropdownOptions.size()) {
                break;
            }

            String fileName = skinDropdownOptions.get(optIdx);
            // Row hover uses a half-open vertical range, so a pixel on the boundary between two
            // rows belongs to only one of them.
            boolean hovered = mouseX >= dx && mouseX <= dx + dw && mouseY >= rowY && mouseY < rowY + DROPDOWN_ROW_HEIGHT;

            if (hovered) {
                graphics.fill(dx + 1, rowY, dx + dw - 1, rowY + DROPDOWN_ROW_HEIGHT, 0xFF2E2E2E);
            }

            int headSize = 16;
            int headX = dx + 6;
            int headY = rowY + (DROPDOWN_ROW_HEIGHT - headSize) / 2;

            // The empty option previews the player's current skin; named files use the preview
            // texture cache, and nothing is drawn if no texture is found.
            Identifier skinId = null;
            if (fileName.isEmpty()) {
                Minecraft client = Minecraft.getInstance();
                if (client.player != null) {
                    skinId = client.player.getSkin().body().texturePath();
                }
            } else {
                skinId = SkinPreviewTextureCache.getTextureId(fileName);
            }

            if (skinId != null) {
                GuiSkinRenderer.drawSkinHead(graphics, skinId, headX, headY, headSize);
            }

            // Labels drop a trailing .png extension, and the empty option shows the default label;
            // each label is fitted to the dropdown width minus 32 pixels.
            String label = fileName.isEmpty() ? "Default Player Skin" : fileName.replaceAll("\\.png$", "");
            int maxLabelW = dw - 32;
            String displayLabel = ellipsize(label, maxLabelW);

            int textX = dx + 6 + headSize + 4;
            int textY = rowY + (DROPDOWN_ROW_HEIGHT - 8) / 2;
            graphics.text(this.font, displayLabel, textX, textY, 0xFFFFFFFF, true);

            rowY += DROPDOWN_ROW_HEIGHT;
        }

        // The arrows show whether more options exist above or below the visible window.
        if (skinDropdownScrollOffset > 0) {
            graphics.centeredText(this.font, Component.literal("▲"), dx + dw / 2, dy + 2, 0xFF888888);
        }
        if (skinDropdownScrollOffset + visibleCount < skinDropdownOptions.size()) {
            graphics.centeredText(this.font, Component.literal("▼"), dx + dw / 2, dy + dh - 10, 0xFF888888);
        }
    }

    /**
     * Label offsets mirror the field layout. The Display Name label at centerY + 34 sits 8 pixels
     * above its field at centerY + 42, and the following steps of 64, 64 and 54 match init.
     */
    private void drawCenterLabels(GuiGraphicsExtractor graphics) {
        int x = centerX + 16;
        int y = centerY + 14 - centerScrollOffset;

        // The scissor keeps scrolled labels inside the center panel's border; the arrows are drawn
        // after it is disabled so they are not clipped.
        graphics.enableScissor(centerX + 1, centerY + 1, centerX + centerW - 1, centerY + centerH - 1);

        graphics.text(this.font, Component.literal("Identity"), x, y, 0xFFFFFFFF, false);
        y += 20;
        graphics.text(this.font, Component.literal("Display Name"), x, y, 0xFFA0A0A0, false);
        y += 64;
        graphics.text(this.font, Component.literal("Pronouns"), x, y, 0xFFA0A0A0, false);
        y += 64;
        graphics.text(this.font, Component.literal("Honorific"), x, y, 0xFFA0A0A0, false);
        y += 54;
        graphics.text(this.font, Component.literal("Display Options"), x, y, 0xFFFFFFFF, false);

        graphics.disableScissor();

        if (isCenterScrollable()) {
            int indicatorX = centerX + centerW - 10;
            if (centerScrollOffset > 0) {
                graphics.centeredText(this.font, Component.literal("▲"), indicatorX, centerY + 4, 0xFFAAAAAA);
            }
            if (centerScrollOffset < getCenterMaxScroll()) {
                graphics.centeredText(this.font, Component.literal("▼"), indicatorX, centerY + centerH - 12, 0xFFAAAAAA);
            }
        }
    }

    /**
     * Fixed height of the center content; scrolling is allowed only when the panel is shorter.
     * Example: a 300-pixel-tall screen gives panelH 280 and centerH 236, so the maximum scroll is
     * 270 - 236 = 34.
     */
    private int getCenterContentHeight() {
        return 270;
    }

    private int getCenterMaxScroll() {
        return Math.max(0, getCenterContentHeight() - centerH);
    }

    private boolean isCenterScrollable() {
        return getCenterContentHeight() > centerH;
    }

    private boolean isInCenterArea(double mx, double my) {
        return mx >= centerX && mx <= centerX + centerW
                && my >= centerY && my <= centerY + centerH;
    }

    /**
     * Returns early before init has built the fields. Otherwise it clamps the offset, moves each
     * center widget to its base offset minus the scroll, and hides any widget not fully inside the
     * panel.
     */
    private void applyCenterScroll() {
        if (displayNameField == null) {
            return;
        }

        centerScrollOffset = Math.max(0, Math.min(centerScrollOffset, getCenterMaxScroll()));

        int y = centerY + 42 - centerScrollOffset;

        displayNameField.setY(y);
        y += 64;

        pronounsField.setY(y);
        y += 64;

        honorificField.setY(y);
        y += 54;

        showUsernameAboveCheckbox.setY(y);
        y += 24;

        showPronounsBelowCheckbox.setY(y);

        int viewTop = centerY + 1;
        int viewBottom = centerY + centerH - 1;

        setCenterWidgetVisible(displayNameField, viewTop, viewBottom);
        setCenterWidgetVisible(pronounsField, viewTop, viewBottom);
        setCenterWidgetVisible(honorificField, viewTop, viewBottom);
        setCenterWidgetVisible(showUsernameAboveCheckbox, viewTop, viewBottom);
        setCenterWidgetVisible(showPronounsBelowCheckbox, viewTop, viewBottom);
    }

    /**
     * A widget partly outside the view is hidden and made inactive as a whole, so it can neither
     * be drawn nor clicked; one fully inside is shown and enabled again.
     */
    private static void setCenterWidgetVisible(AbstractWidget widget, int viewTop, int viewBottom) {
        int top = widget.getY();
        int bottom = top + widget.getHeight();
        boolean fullyVisible = top >= viewTop && bottom <= viewBottom;
        widget.visible = fullyVisible;
        widget.active = fullyVisible;
    }

    /**
     * Shows the username above when its checkbox is on and the username differs from
     * formattedDisplayName ignoring case. Then it shows the honorific and name, then the pronouns
     * when checked and non-blank. Nothing is drawn without a player or a selection.
     */
    private void drawRightPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        AlterPreset alter = selectedAlter();
        if (alter == null) {
            return;
        }

        String visibleName = safe(alter.displayName).trim();
        if (visibleName.isBlank()) {
            visibleName = client.player.getGameProfile().name();
        }

        String honorific = normalizedHonorific(alter.honorific).trim();
        graphics.text(this.font, Component.literal("Preview"), rightX + 12, rightY + 10, 0xFFFFFFFF, false);

        int previewBoxX = rightX + 12;
        int previewBoxY = rightY + 30;
        int previewBoxW = rightW - 24;
        int previewBoxH = 220;
        drawPanel(graphics, previewBoxX, previewBoxY, previewBoxW, previewBoxH, 0xFF111111, 0xFF333333);

        int textY = previewBoxY + 18;
        int nameCenterX = previewBoxX + previewBoxW / 2;
        String username = client.player.getGameProfile().name();
        // Reads the checkbox widgets rather than the alter fields; rebuildCheckboxes keeps the two
        // in step whenever the selection changes.
        if (showUsernameAboveCheckbox.selected() && !username.equalsIgnoreCase(alter.formattedDisplayName())) {
            drawCenteredShadowText(graphics, username, nameCenterX, textY, 0xFFFFFFFF);
            textY += 14;
        }

        drawCenteredMixedName(graphics, honorific, visibleName, nameCenterX, textY);
        textY += 14;
        if (showPronounsBelowCheckbox.selected() && !safe(alter.pronouns).isBlank()) {
            drawCenteredShadowText(graphics, alter.pronouns, nameCenterX, textY, 0xFFFFFFFF);
        }

        // Tries SkinTextureCache first and SkinPreviewTextureCache second; with no chosen file, no
        // override is set.
        Identifier previewSkinId = null;
        if (alter.skinChoice != null && !alter.skinChoice.isEmpty()) {
            previewSkinId = SkinTextureCache.getTexture(alter.skinChoice.fileName);
        }
        if (previewSkinId == null && alter.skinChoice != null && !alter.skinChoice.isEmpty()) {
            previewSkinId = SkinPreviewTextureCache.getTextureId(alter.skinChoice.fileName);
        }

        // The override is set only around drawing the player entity. It is cleared in finally, so
        // it does not stay set after this call even if drawing throws.
        try {
            if (previewSkinId != null) {
                SkinResolver.setPreviewOverride(previewSkinId);
            }

            // The player is drawn in the preview box from 40 pixels below its top to 10 pixels
            // above its bottom, turning to follow the mouse.
            int entityX1 = previewBoxX;
            int entityY1 = previewBoxY + 40;
            int entityX2 = previewBoxX + previewBoxW;
            int entityY2 = previewBoxY + previewBoxH - 10;
            int entitySize = 55;
            float entityOffsetY = 0.0625F;
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    graphics, entityX1, entityY1, entityX2, entityY2,
                    entitySize, entityOffsetY, mouseX, mouseY, client.player
            );
        } finally {
            SkinResolver.clearPreviewOverride();
        }

        // Static hint below the preview box naming the skin folder that openSkinFolder opens.
        graphics.text(this.font, Component.literal("Folder: dissociation/skins"), rightX + 18,
                previewBoxY + previewBoxH + 54, 0xFF8A8A8A, false);
    }

    private void drawCenteredShadowText(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color) {
        int width = this.font.width(text);
        graphics.text(this.font, text, centerX - width / 2, y, color, true);
    }

    /**
     * Centers honorific and name together as one line. Example: a prefix "Dr. " 20 pixels wide and
     * a name 40 wide give totalW 60, so the prefix starts 30 pixels left of center.
     */
    private void drawCenteredMixedName(GuiGraphicsExtractor graphics, String honorific, String name, int centerX, int y) {
        String h = safe(honorific).trim();
        String n = safe(name).trim();
        if (n.isBlank()) {
            n = Minecraft.getInstance().player == null ? "Unnamed Alter" : Minecraft.getInstance().player.getGameProfile().name();
        }

        if (h.isBlank()) {
            drawCenteredShadowText(graphics, n, centerX, y, 0xFFFFFFFF);
            return;
        }

        String prefix = h + " ";
        int prefixW = this.font.width(prefix);
        int nameW = this.font.width(n);
        int totalW = prefixW + nameW;
        int startX = centerX - totalW / 2;

        graphics.text(this.font, prefix, startX, y, 0xFFB8B8B8, true);
        graphics.text(this.font, n, startX + prefixW, y, 0xFFFFFFFF, true);
    }

    /**
     * Draws a flat figure from texture rectangles and fakes a turn toward the mouse. At scale 3
     * the figure is 48 by 96 pixels, with hs 24, bs 36, bw 24 and aw 12.
     */
    private void drawSkinBodyPreview(GuiGraphicsExtractor graphics, Identifier skinId, int areaX, int areaY, int areaW, int areaH, int mouseX, int mouseY) {
        float s = 3.0f;
        int totalW = (int) (16 * s);
        int totalH = (int) (32 * s);
        int baseCenterX = areaX + areaW / 2;
        int oy = areaY + (areaH - totalH) / 2;

        int hs = (int) (8 * s);
        int bs = (int) (12 * s);
        int bw = (int) (8 * s);
        int aw = (int) (4 * s);

        // turn is the mouse's horizontal offset from the center divided by half the area width,
        // clamped to -1..1. Example: a 200-wide area with the mouse 50 right of center gives 0.5,
        // so frontScale 0.825, sideW 4.8 (4 pixels) and shiftX 3.6.
        float turn = (float) (mouseX - baseCenterX) / Math.max((areaW / 2), 1);
        turn = Math.max(-1.0f, Math.min(1.0f, turn));
        float absTurn = Math.abs(turn);

        float frontScale = 1.0f - absTurn * 0.35f;
        float sideW = absTurn * aw * 0.8f;
        float shiftX = turn * aw * 0.6f;

        int ox = (int) (baseCenterX - totalW / 2.0f + shiftX);

        // Front widths never drop below 1 pixel; side strips are drawn only when at least 1 pixel
        // wide.
        int frontBw = Math.max(1, (int) (bw * frontScale));
        int frontAw = Math.max(1, (int) (aw * frontScale));
        int frontHw = Math.max(1, (int) (bw * frontScale));
        int sidePixels = Math.max(0, (int) sideW);

        boolean lookingRight = turn > 0.0f;

        // Everything below is clipped to the given area until disableScissor.
        graphics.enableScissor(areaX, areaY, areaX + areaW, areaY + areaH);

        // The first set of side strips is placed on the side given by the sign of turn and is
        // drawn before the front rectangles, so the front covers any overlap.
        if (sidePixels > 0) {
            if (lookingRight) {
                drawSkinPart(graphics, skinId, ox + frontAw - sidePixels, oy, sidePixels, hs, 0, 8, 8, 16);
                drawSkinPart(graphics, skinId, ox + frontAw - sidePixels, oy + hs, sidePixels, bs, 16, 20, 20, 32);
                drawSkinPart(graphics, skinId, ox - sidePixels, oy + hs, sidePixels, bs, 40, 20, 44, 32);
                drawSkinPart(graphics, skinId, ox + frontAw - sidePixels, oy + hs + bs, sidePixels, bs, 0, 20, 4, 32);
            } else {
                drawSkinPart(graphics, skinId, ox + frontAw + frontBw, oy, sidePixels, hs, 16, 8, 24, 16);
                drawSkinPart(graphics, skinId, ox + frontAw + frontBw, oy + hs, sidePixels, bs, 28, 20, 32, 32);
                drawSkinPart(graphics, skinId, ox + frontAw + frontBw + frontAw, oy + hs, sidePixels, bs, 40, 52, 44, 64);
                drawSkinPart(graphics, skinId, ox + frontAw + frontAw + frontBw, oy + hs + bs, sidePixels, bs, 24, 52, 28, 64);
            }
        }

        // Front rectangles come in two passes at the same screen positions. The second pass
        // samples other texture rectangles and is drawn over the first.
        drawSkinPart(graphics, skinId, ox + frontAw, oy + hs, frontBw, bs, 20, 20, 28, 32);
        drawSkinPart(graphics, skinId, ox, oy + hs, frontAw, bs, 44, 20, 48, 32);
        drawSkinPart(graphics, skinId, ox + frontAw + frontBw, oy + hs, frontAw, bs, 36, 52, 40, 64);

        drawSkinPart(graphics, skinId, ox + frontAw, oy + hs + bs, frontAw, bs, 4, 20, 8, 32);
        drawSkinPart(graphics, skinId, ox + frontAw + frontAw, oy + hs + bs, frontAw, bs, 20, 52, 24, 64);

        drawSkinPart(graphics, skinId, ox + frontAw, oy, frontHw, hs, 8, 8, 16, 16);
        drawSkinPart(graphics, skinId, ox + frontAw, oy + hs, frontBw, bs, 20, 36, 28, 48);
        drawSkinPart(graphics, skinId, ox, oy + hs, frontAw, bs, 44, 36, 48, 48);
        drawSkinPart(graphics, skinId, ox + frontAw + frontBw, oy + hs, frontAw, bs, 52, 52, 56, 64);
        drawSkinPart(graphics, skinId, ox + frontAw, oy + hs + bs, frontAw, bs, 4, 36, 8, 48);
        drawSkinPart(graphics, skinId, ox + frontAw + frontAw, oy + hs + bs, frontAw, bs, 4, 52, 8, 64);

        drawSkinPart(graphics, skinId, ox + frontAw, oy, frontHw, hs, 40, 8, 48, 16);

        // The second set of side strips is drawn last, over everything drawn earlier on that side.
        if (sidePixels > 0) {
            if (lookingRight) {
                drawSkinPart(graphics, skinId, ox + frontAw - sidePixels, oy, sidePixels, hs, 32, 8, 40, 16);
                drawSkinPart(graphics, skinId, ox + frontAw - sidePixels, oy + hs, sidePixels, bs, 16, 36, 20, 48);
            } else {
                drawSkinPart(graphics, skinId, ox + frontAw + frontBw, oy, sidePixels, hs, 48, 8, 56, 16);
                drawSkinPart(graphics, skinId, ox + frontAw + frontBw, oy + hs, sidePixels, bs, 28, 36, 32, 48);
            }
        }

        graphics.disableScissor();
    }

    /**
     * Converts texel corners on a 64-pixel-square texture to 0..1 coordinates. Example: 8..16
     * becomes 0.125..0.25.
     */
    private void drawSkinPart(GuiGraphicsExtractor graphics, Identifier skinId,
                              int x, int y, int w, int h,
                              int texX1, int texY1, int texX2, int texY2) {
        float u0 = texX1 / 64.0f;
        float u1 = texX2 / 64.0f;
        float v0 = texY1 / 64.0f;
        float v1 = texY2 / 64.0f;
        GuiSkinRenderer.drawTexturedQuad(graphics, skinId, x, y, x + w, y + h, u0, u1, v0, v1);
    }

    /**
     * Fills the rectangle, then paints 1-pixel border strips along all four edges inside it.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int fillColor, int borderColor) {
        graphics.fill(x, y, x + w, y + h, fillColor);
        graphics.fill(x, y, x + w, y + 1, borderColor);
        graphics.fill(x, y + h - 1, x + w, y + h, borderColor);
        graphics.fill(x, y, x + 1, y + h, borderColor);
        graphics.fill(x + w - 1, y, x + w, y + h, borderColor);
    }

    /**
     * Draws hint text only for a visible, empty, unfocused field, offset 4 and 6 pixels into it.
     */
    private void drawPlaceholder(GuiGraphicsExtractor graphics, EditBox field, String text) {
        if (!field.visible) {
            return;
        }
        if (!field.getValue().isEmpty()) {
            return;
        }
        if (field.isFocused()) {
            return;
        }
        graphics.text(this.font, Component.literal(text), field.getX() + 4, field.getY() + 6, 0xFF7F7F7F, false);
    }

    /**
     * While the skin dropdown is open it consumes every click: a click inside picks the row under
     * the pointer, and a click outside only closes it.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        if (skinDropdownOpen) {
            int dx = getSkinDropdownX();
            int dy = getSkinDropdownY();
            int dw = getSkinDropdownW();
            int dh = getSkinDropdownHeight();

            if (mouseX >= dx && mouseX <= dx + dw && mouseY >= dy && mouseY <= dy + dh) {
                // Row index is measured below the 2-pixel top padding. Example: a click 50 pixels
                // below the dropdown top gives relY 48, row 2, and option 2 plus the scroll
                // offset. Java division truncates toward zero, so clicks in the top padding still
                // map to row 0.
                int relY = (int) mouseY - dy - 2;
                int rowIdx = relY / DROPDOWN_ROW_HEIGHT;
                int optIdx = rowIdx + skinDropdownScrollOffset;
                if (optIdx >= 0 && optIdx < skinDropdownOptions.size()) {
                    selectSkinFromDropdown(skinDropdownOptions.get(optIdx));
                }
                return true;
            } else {
                skinDropdownOpen = false;
                return true;
            }
        }

        // Clicking the fronting box commits pending edits and selects the fronting alter, updating
        // the same pieces an alter list button updates.
        if (isFrontingBoxClick(mouseX, mouseY)) {
            updateSelectedAlterFromFields();
            selectedAlterId = workingCopy.activeAlterId;
            loadSelectedAlterIntoFields();
            skinDropdownButton.setMessage(Component.literal(currentSkinDisplayText()));
            updateButtonState();
            rebuildAlterButtons();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Over the open dropdown, scrolling moves one row per step; over a scrollable center panel it
     * moves 20 pixels within 0..getCenterMaxScroll. Negative vertical amounts scroll down.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (skinDropdownOpen) {
            int dx = getSkinDropdownX();
            int dy = getSkinDropdownY();
            int dw = getSkinDropdownW();
            int dh = getSkinDropdownHeight();

            if (mouseX >= dx && mouseX <= dx + dw && mouseY >= dy && mouseY <= dy + dh) {
                // Example: 10 options allow offsets 0 to 4.
                int maxOffset = Math.max(0, skinDropdownOptions.size() - DROPDOWN_MAX_VISIBLE);
                if (verticalAmount < 0) {
                    skinDropdownScrollOffset = Math.min(skinDropdownScrollOffset + 1, maxOffset);
                } else if (verticalAmount > 0) {
                    skinDropdownScrollOffset = Math.max(skinDropdownScrollOffset - 1, 0);
                }
                return true;
            }
        }

        if (isCenterScrollable() && isInCenterArea(mouseX, mouseY)) {
            int step = 20;
            if (verticalAmount < 0) {
                centerScrollOffset = Math.min(centerScrollOffset + step, getCenterMaxScroll());
            } else if (verticalAmount > 0) {
                centerScrollOffset = Math.max(centerScrollOffset - step, 0);
            }
            applyCenterScroll();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Returning false lets the game keep running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Treats null as empty so callers can trim and compare without their own null checks.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * A blank value or a lone dash means no honorific; otherwise a trailing period is ensured.
     * Examples: "Dr" becomes "Dr.", "Mx." is kept, and " - " becomes empty.
     */
    private static String normalizedHonorific(String honorific) {
        String h = safe(honorific).trim();
        if (h.isBlank() || h.equals("-")) {
            return "";
        }
        if (h.endsWith(".")) {
            return h;
        }
        return h + ".";
    }

    /**
     * Display step for the edit field that removes one trailing period, so a stored "Dr." is
     * edited as "Dr".
     */
    private static String stripHonorificPeriod(String honorific) {
        String h = safe(honorific).trim();
        if (h.endsWith(".")) {
            return h.substring(0, h.length() - 1);
        }
        return h;
    }

    /**
     * Pairs an alter with the screen rectangle of its list button. rebuildAlterButtons fills the
     * rectangle and zeroes it for the fronting alter.
     */
    private static class AlterRow {
        final AlterPreset alter;
        int x;
        int y;
        int w;
        int h;

        AlterRow(AlterPreset alter) {
            this.alter = alter;
        }
    }

    /**
     * Flat bordered button with a selected state and an optional honorific, which is drawn in its
     * own color as a prefix to the message.
     */
    private static class FlatButtonWidget extends AbstractWidget {
        private final Runnable onPress;
        private boolean selected;
        private String honorific = "";

        protected FlatButtonWidget(int x, int y, int width, int height, Component message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setHonorific(String honorific) {
            this.honorific = honorific == null ? "" : honorific;
        }

        /**
         * Handles the click itself: it acts only when active, visible and under the pointer, runs
         * the action, and then consumes the click.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (!this.active || !this.visible || !this.isMouseOver(event.x(), event.y())) {
                return false;
            }
            if (this.onPress != null) {
                this.onPress.run();
            }
            return true;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // The selected style takes precedence over hover, and inactive buttons get dimmed
            // text.
            boolean hovered = this.isHovered();
            int fill = this.selected ? 0xFF2B2B2B : hovered ? 0xFF242424 : 0xFF1E1E1E;
            int border = this.selected ? 0xFF7A7A7A : 0xFF5A5A5A;
            int textColor = this.active ? 0xFFFFFFFF : 0xFF888888;

            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, fill);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + 1, border);
            graphics.fill(this.getX(), this.getY() + this.height - 1, this.getX() + this.width, this.getY() + this.height, border);
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + this.height, border);
            graphics.fill(this.getX() + this.width - 1, this.getY(), this.getX() + this.width, this.getY() + this.height, border);

            Font font = Minecraft.getInstance().font;
            // Vertically centers 8-pixel text; the text starts 8 pixels in from the left edge.
            int textY = this.getY() + (this.height - 8) / 2;
            int textX = this.getX() + 8;
            String visibleName = this.getMessage().getString();

            if (!this.honorific.isBlank()) {
                String prefix = this.honorific + " ";
                graphics.text(font, prefix, textX, textY, 0xFFB8B8B8, true);
                graphics.text(font, visibleName, textX + font.width(prefix), textY, textColor, true);
            } else {
                graphics.text(font, visibleName, textX, textY, textColor, true);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }
}
