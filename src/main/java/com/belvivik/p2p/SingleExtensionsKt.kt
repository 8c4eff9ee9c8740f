package com.belvivik.p2p

import io.reactivex.Single

/**
 * Drops the success value; errors still reach subscribers unchanged.
 */
fun <T> Single<T>.mapToUnit(): Single<Unit> {
    return map { }
}
