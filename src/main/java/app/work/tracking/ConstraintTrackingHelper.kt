package app.work.tracking

import androidx.work.Logger
import androidx.work.m_2

import result.SettableResult

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Returns hasBatteryConstraint's result unchanged. No separate check happens here.
 */
fun isBatteryNotLow(workSpec: SettableResult): Boolean {
    return hasBatteryConstraint(workSpec)
}

/**
 * Likewise returns hasStorageConstraint's result unchanged.
 */
fun isStorageNotLow(workSpec: SettableResult): Boolean {
    return hasStorageConstraint(workSpec)
}

fun hasBatteryConstraint(workSpec: SettableResult): Boolean {
    return workSpec.set(m_2.a_2.a())
}

fun hasStorageConstraint(workSpec: SettableResult): Boolean {
    return workSpec.set(m_2.a_2.b())
}
