/** Stand-in for MPAndroidChart: the chart axis a value is formatted for. */
package com.github.mikephil.charting.components;

public class AxisBase {
}
