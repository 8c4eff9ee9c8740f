package com.belvivik.android.store.devices.settings;

import kotlin.math.MathKt;

public abstract class TemperatureConverter {
    public static final int toFahrenheit(int i) {
        // Example: 21 gives 69.8, rounded to 70; toCelsius(70) gives 21.
        return MathKt.roundToInt(i * 9 / 5.0 + 32);
    }

    public static final int toCelsius(int i) {
        return MathKt.roundToInt(((double) ((i - 32) * 5)) / 9.0d);
    }
}
