package rom;

/**
 * RomDetector found EMUI.
 */
public class EmuiRomChecker implements RomChecker {
}
