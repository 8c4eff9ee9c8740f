/*
 * Collects initializers in call order and packages them into a ViewModelFactory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.reflect.KClass

class ViewModelFactoryBuilder {
    val initializers = mutableListOf<ViewModelInitializer<*>>()
    fun <VM : ViewModel> addInitializer(
        clazz: KClass<VM>,
        initializer: (CreationExtras) -> VM
    ) {
        // clazz.java is the Class that the factory later compares against the requested
        // modelClass.
        val viewModelInitializer = ViewModelInitializer(
            clazz = clazz.java,
            initializer = initializer
        )
        initializers += viewModelInitializer
    }
    /**
     * toTypedArray copies the list, so initializers added after build do not reach the returned
     * factory.
     */
    fun build(): ViewModelProvider.Factory = ViewModelFactory(*initializers.toTypedArray())
}
