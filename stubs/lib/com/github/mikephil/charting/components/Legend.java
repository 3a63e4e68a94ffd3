// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart). The stand-in chart
// draws no legend; it only keeps whether it is on.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
