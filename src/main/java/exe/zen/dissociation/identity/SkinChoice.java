package exe.zen.dissociation.identity;

/**
 * A skin file of the skin folder by name; a blank name is the player's own skin.
 */
public class SkinChoice {
    public String fileName;

    public SkinChoice(String fileName) {
        this.fileName = fileName;
    }

    public boolean isEmpty() {
        return fileName == null || fileName.isBlank();
    }
}
