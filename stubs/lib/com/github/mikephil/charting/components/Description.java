// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart): the chart's
// description text (the app passes none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
