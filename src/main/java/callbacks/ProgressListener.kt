/*
 * Callback contract for reporting the start, finish, integer progress and errors of an operation.
 */
package callbacks

interface ProgressListener {

    fun onStart()

    fun onFinish()

    fun onProgress(progress: Int)

    fun onError(error: Throwable)
}
