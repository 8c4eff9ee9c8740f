package com.belvivik.android.store.devices.settings;

import mathutil.NumberRounding;

public abstract class TemperatureConverter {
    public static final int toFahrenheit(int i) {
        // Example: 21 gives 69.8, rounded to 70; toCelsius(70) gives 21.
        return NumberRounding.roundToInt(i * 9 / 5.0 + 32);
    }

    public static final int toCelsius(int i) {
        return NumberRounding.roundToInt(((double) ((i - 32) * 5)) / 9.0d);
    }
}
