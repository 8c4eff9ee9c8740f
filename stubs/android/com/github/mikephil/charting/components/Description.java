// Stand-in for MPAndroidChart Description (the chart's corner text; this stand-in draws none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
