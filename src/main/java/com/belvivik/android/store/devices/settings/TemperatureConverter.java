/*
 * Converts whole-degree temperatures between Celsius and Fahrenheit, rounding each result to the
 * nearest int.
 */
package com.belvivik.android.store.devices.settings;

import kotlin.math.MathKt;

public abstract class TemperatureConverter {
    public static final int toFahrenheit(int celsius) {
        // For example 21 gives 189 / 5.0 + 32 = 69.8, which rounds to 70.
        return MathKt.roundToInt(celsius * 9 / 5.0 + 32);
    }

    public static final int toCelsius(int fahrenheit) {
        // For example 70 gives (38 * 5) / 9.0 = 21.1, which rounds to 21.
        return MathKt.roundToInt(((double) ((fahrenheit - 32) * 5)) / 9.0d);
    }
}
