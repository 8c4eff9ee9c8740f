package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {
    init {
        // Copies the entries once. Later changes to initialExtras are not seen.
        extras.putAll(initialExtras.extras)
    }

    fun put2(key: ExtrasKey, value: Any?) {
        extras[key] = value
    }

    override fun get2(key: ExtrasKey): Any? = extras[key]

}
