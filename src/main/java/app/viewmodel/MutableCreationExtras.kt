/*
 * Extras that start as a copy of another instance's entries; later put calls override copied keys
 * without touching the source.
 */
package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }

    fun put(key: ExtrasKey, value: Any?) {
        extras[key] = value
    }

    override fun get(key: ExtrasKey): Any? = extras[key]

}
