package exe.zen.dissociation.identity;

/**
 * One alter: how the player is named and shown while it fronts.
 */
public class AlterPreset {
    public String id;
    public String label;
    public String displayName;
    public String pronouns;
    public String honorific;
    public SkinChoice skinChoice;
    public boolean showUsernameAbove;
    public boolean showPronounsBelow;

    public AlterPreset(String id, String displayName, String pronouns, String honorific, String label, SkinChoice skinChoice) {
        this.id = id;
        this.displayName = displayName;
        this.pronouns = pronouns;
        this.honorific = honorific;
        this.label = label;
        this.skinChoice = skinChoice;
    }

    /**
     * The name line as text: "Dr. Ash", or the display name alone when there is no honorific.
     */
    public String formattedDisplayName() {
        String name = displayName == null ? "" : displayName;
        if (honorific == null || honorific.isBlank()) {
            return name;
        }
        return honorific.trim() + " " + name;
    }
}
