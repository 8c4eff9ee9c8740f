package app.viewmodel

abstract class CreationExtras {
    val extras: MutableMap<ExtrasKey, Any?> = mutableMapOf()
    abstract fun get2(key: ExtrasKey): Any?
    interface ExtrasKey

    /**
     * get2 always returns null, even if entries are added to extras.
     */
    object EmptyCreationExtras : CreationExtras() {
        override fun get2(key: ExtrasKey): Any? = null
    }
}
