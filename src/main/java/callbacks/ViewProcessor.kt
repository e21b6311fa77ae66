/*
 * Contract for applying a ViewConfig to a View and reporting the outcome through a
 * ProcessCallback.
 */
package callbacks

import android.view.View
import processing.ProcessCallback
import processing.ViewConfig

interface ViewProcessor {

    fun applyTo(view: View, viewConfig: ViewConfig, onProcessCallback: ProcessCallback)
}
