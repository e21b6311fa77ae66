/*
 * Checks three small helpers. RomDetector reads properties through the getprop command; here a
 * script answers it from a file the tests write. BitMasks does bit arithmetic, and ViewTreeUtils
 * walks a view tree. The ROM test rewrites and finally deletes that file, so later reads see
 * whichever state it last left.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import rom.DefaultRomChecker;
import rom.EmuiRomChecker;
import rom.MiuiRomChecker;

/**
 * RomDetector through getprop (src/test/bin/getprop, on the tests' PATH, answers from
 * target/getprop.properties as a phone's property service would), BitMasks and ViewTreeUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest {

    /**
     * A relative path, so it resolves against the working directory the tests run in. It must
     * match where the getprop script reads.
     */
    static final File PROPS = new File("target/getprop.properties");

    @Test
    public void romIsNamedFromTheFirstPropertySet() throws Exception {
        // Both an EMUI and a vivo property are present, and EMUI is chosen.
        Files.write(PROPS.toPath(), Arrays.asList("ro.build.version.emui=EmotionUI_10", "ro.vivo.os.version=4.0"));
        assertEquals("EmotionUI_10", RomDetectorKt.getSystemProperty("ro.build.version.emui"));
        assertTrue(RomDetectorKt.getRomChecker() instanceof EmuiRomChecker);

        // The vivo line comes first in the file, yet MIUI wins. So the choice follows the
        // detector's own order of checks, not the order of the file.
        Files.write(PROPS.toPath(), Arrays.asList("ro.vivo.os.version=4.0", "ro.miui.ui.version.name=V12"));
        assertTrue(RomDetectorKt.getRomChecker() instanceof MiuiRomChecker);

        // With no file, no property is found and the detector falls back to the default checker.
        Files.delete(PROPS.toPath());
        assertTrue(RomDetectorKt.getRomChecker() instanceof DefaultRomChecker);
    }

    @Test
    public void bitMasks() {
        // 6 is 110 and 4 is 100, which share a bit. 3 (011) shares none with 4. So
        // isMaskChanged(6, 4) is true and isMaskChanged(3, 4) is false.
        assertTrue(BitMasksKt.isMaskChanged(6, 4));
        assertFalse(BitMasksKt.isMaskChanged(3, 4));
        assertEquals(2, BitMasksKt.clearBits(6, 4));
        // clearBits(6, 4) is 110 with 100 removed, giving 010 = 2. mergeBits keeps the first value
        // outside the mask and takes the second inside it: (1001 & ~0011) | (0110 & 0011) = 1000 |
        // 0010 = 1010.
        assertEquals(0b1010, BitMasksKt.mergeBits(0b1001, 0b0110, 0b0011));
    }

    @Test
    public void childrenComeDepthFirstWithoutTheRoot() {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        FrameLayout group = new FrameLayout(root.getContext());
        View inner = new View(root.getContext());
        View last = new View(root.getContext());
        group.addView(inner);
        root.addView(group);
        root.addView(last);
        // Depth first and in child order: group comes before its child inner, and both before
        // last. The root itself is left out, and a view with no children gives an empty list.
        List<View> children = ViewTreeUtilsKt.getAllChildren(root);
        assertEquals(Arrays.asList(group, inner, last), children);
        assertTrue(ViewTreeUtilsKt.getAllChildren(last).isEmpty());
    }
}
