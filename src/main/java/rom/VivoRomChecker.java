package rom;

/**
 * RomDetector found vivo's system.
 */
public class VivoRomChecker implements RomChecker {
}
