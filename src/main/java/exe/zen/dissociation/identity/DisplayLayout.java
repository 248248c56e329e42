package exe.zen.dissociation.identity;

/**
 * Nameplate layout settings of a profile; it holds none yet, so it is stored as {}.
 */
public class DisplayLayout {
}
