package com.belvivik.android.store.widget

import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

/**
 * The app's row at the end of a paged list: loading, failed (tap to retry) and no-more states.
 */
class LoadMoreView : com.chad.library.adapter.base.loadmore.LoadMoreView() {
    override fun getLayoutId(): Int = LayoutResources.view_load_more

    override fun getLoadingViewId(): Int = ViewIds.load_more_loading_view

    override fun getLoadFailViewId(): Int = ViewIds.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = ViewIds.load_more_load_end_view
}
