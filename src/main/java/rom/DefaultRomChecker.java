package rom;

/**
 * RomDetector found a system without maker's marks.
 */
public class DefaultRomChecker implements RomChecker {
}
