/*
 * An immutable value object that carries one integer index.
 */
package com.belvivik.android.store.model.bean

data class CreateRingBean(val index : Int)
