/*
 * Singleton function object that creates a new LoadMoreView each time it is invoked.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import com.belvivik.android.store.other.widget.LoadMoreView

private object LoadMoreViewFactory : () -> LoadMoreView {

    override fun invoke(): LoadMoreView {
        return LoadMoreView()
    }

}
