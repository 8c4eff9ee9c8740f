/*
 * Builds a ViewModel by running the initializer whose class is exactly the requested one.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(vararg val initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {


    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var viewModel: T? = null
        // The loop never stops early, so with duplicate registrations the last matching
        // initializer wins.
        for (initializer in initializers) {
            // Plain class equality: a subclass or superclass of modelClass does not match.
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras)  as? T
            }
        }
        // Reached when no initializer was registered for modelClass, so the error names that
        // class.
        if (viewModel == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
        return viewModel
    }
}
