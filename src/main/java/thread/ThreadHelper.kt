/*
 * Builds a thread that runs block, applies only the options that were given, and starts it unless
 * start is false, returning the thread either way.
 */
package thread

fun startThread(
    start: Boolean = true,
    daemonThread: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    threadName: String? = null,
    priority: Int = -1, //if priority > 0, priority will be set.
    block: () -> Unit
): Thread = object : Thread() {
    override fun run() {
        block()
    }
}.also {
    if (daemonThread) it.isDaemon = true
    // A zero or negative priority leaves the inherited priority unchanged.
    if (priority > 0) it.priority = priority
    if (threadName != null) it.name = threadName
    if (contextClassLoader != null) it.contextClassLoader = contextClassLoader
    if (start) it.start()
}
