package rom;

/**
 * The phone maker's system (ROM) that RomDetector found.
 */
public interface RomChecker {
}
