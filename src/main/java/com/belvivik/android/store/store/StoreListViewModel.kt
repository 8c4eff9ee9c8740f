/*
 * Loads the product list from ShopifyProductService with the network call on an IO thread and the
 * results on the main thread, then hands them to the caller's success or error callback. Each
 * subscription is kept in a shared composite so that onCleared can drop any pending request when
 * the ViewModel goes away.
 */
package com.belvivik.android.store.store

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.bean.ProductBean
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.ShopifyProductService
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class StoreListViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    fun getProductList(onSuccess: (data: List<ProductBean>) -> Unit,
                       onError: (Throwable) -> Unit) {
        val disposable = ShopifyProductService.getShopifyProducts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map { data: List<ProductBean> -> data }
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })
        disposable.addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the composite disposes every pending request, so neither callback fires after
        // the ViewModel is cleared.
        disposables.clear()
    }
}
