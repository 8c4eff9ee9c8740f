package com.belvivik.android.store.constants

object AppConstants {
    /** Whether a page request replaces the list (pull to refresh) or appends to it. */
    enum class PaginationDataType {
        Refresh, LoadMore
    }
}
