// Rewrites an AAR built on the old support library to androidx, as Gradle's enableJetifier does.
// Run by build-res.sh: java -cp "target/jetifier-lib/*" jetify/Jetify.java in.aar out.aar
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        // Jetifier's built-in default config supplies the mappings from support library names to
        // their androidx names.
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        // args[0] is read as the input archive and args[1] is written as the output, so both must
        // be given; one FileMapping means one archive per run.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
