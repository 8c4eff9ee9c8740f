package app.viewmodel

abstract class CreationExtras {
    val extras: MutableMap<ExtrasKey, Any?> = mutableMapOf()
    abstract fun get(key: ExtrasKey): Any?
    interface ExtrasKey

    /**
     * get always returns null, even if entries are added to extras.
     */
    object EmptyCreationExtras : CreationExtras() {
        override fun get(key: ExtrasKey): Any? = null
    }
}
