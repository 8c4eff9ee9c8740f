package com.belvivik.android.store.util

import androidx.lifecycle.u_2
import com.belvivik.android.store.UiStateViewModel

object StoreViewModelHolder {
    /**
     * init must run before any getter below is read. Otherwise lateinit access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storeViewModel: UiStateViewModel

    fun init(store: UiStateViewModel) {
        storeViewModel = store
    }

    /**
     * Every getter goes through storeViewModel on each access. After init is called again, all of
     * them return the new view model's fields.
     */
    val storeLiveData: u_2<*>
        get() = storeViewModel.account

    val storeEvents: u_2<*>
        get() = storeViewModel.success

    val storeCart: u_2<*>
        get() = storeViewModel.error

    val storeOrders: u_2<*>
        get() = storeViewModel.payment

    val storeFilters: u_2<*>
        get() = storeViewModel.shipping

    val storeItems: u_2<*>
        get() = storeViewModel.categories

    val storeDetails: u_2<*>
        get() = storeViewModel.banner

    val storeHistory: u_2<*>
        get() = storeViewModel.settings

    val storeCategories: u_2<*>
        get() = storeViewModel.update

    val storePrices: u_2<*>
        get() = storeViewModel.notifications

    val storeReviews: u_2<*>
        get() = storeViewModel.address

    val storeBanners: u_2<*>
        get() = storeViewModel.profile

    val storeCoupons: u_2<*>
        get() = storeViewModel.cart

    val storeSearch: u_2<*>
        get() = storeViewModel.wishlist

    val storeUser: u_2<*>
        get() = storeViewModel.orders

    val storeSettings: u_2<*>
        get() = storeViewModel.refreshing

    val storeNotices: u_2<*>
        get() = storeViewModel.loading

    val storeRewards: u_2<*>
        get() = storeViewModel.reviews

    val storeStatus: u_2<*>
        get() = storeViewModel.search

    val storeMessages: u_2<*>
        get() = storeViewModel.empty
}
