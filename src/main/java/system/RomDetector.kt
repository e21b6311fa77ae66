/*
 * Reads system properties by running the getprop command, and picks a RomChecker from them. The
 * first of the MIUI, EMUI and vivo version properties found non-empty chooses its checker;
 * otherwise the default checker is used.
 */
package system

import android.text.TextUtils
import rom.DefaultRomChecker
import rom.EmuiRomChecker
import rom.MiuiRomChecker
import rom.RomChecker
import rom.VivoRomChecker
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Returns only the first output line of getprop, which is null when there is no output, and
 * returns null on IOException; getRomChecker treats null and empty values alike.
 */
fun getSystemProperty(key: String): String? {
    var reader: BufferedReader? = null
    return try {
        val process = Runtime.getRuntime().exec("getprop $key")
        reader = BufferedReader(InputStreamReader(process.inputStream), 1024)
        val value = reader.readLine()
        reader.close()
        value
    } catch (e: IOException) {
        e.printStackTrace()
        null
    } finally {
        try {
            reader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

fun getRomChecker(): RomChecker {
    // The checks run in order, so a device reporting several of these properties gets the earlier
    // checker.
    return when {
        !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name")) -> MiuiRomChecker()
        !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui")) -> EmuiRomChecker()
        !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version")) -> VivoRomChecker()
        else -> DefaultRomChecker()
    }
}
