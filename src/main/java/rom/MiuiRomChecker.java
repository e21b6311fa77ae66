package rom;

/**
 * RomDetector found MIUI.
 */
public class MiuiRomChecker implements RomChecker {
}
