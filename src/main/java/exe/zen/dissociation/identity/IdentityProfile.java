package exe.zen.dissociation.identity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A player's alters by id and the one fronting. Gson reads and writes it as it stands.
 */
public class IdentityProfile {
    public Map<String, AlterPreset> alters = new LinkedHashMap<>();
    public String activeAlterId;
    public DisplayLayout layout = new DisplayLayout();
    public int revision;

    /**
     * A single fronting alter, "host", named after the player.
     */
    public static IdentityProfile createDefault(String username) {
        IdentityProfile profile = new IdentityProfile();
        profile.alters.put("host", new AlterPreset("host", username, "", "", "Host", new SkinChoice("")));
        profile.activeAlterId = "host";
        return profile;
    }

    public AlterPreset activeAlter() {
        if (activeAlterId == null) {
            return null;
        }
        return alters.get(activeAlterId);
    }
}
