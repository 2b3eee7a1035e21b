/*
 * Turns chart axis values into text labels by using each value, truncated to an int, as an index
 * into the given list.
 */
package symetia.copper.coppercity.mpchartutils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisValueFormatter implements IAxisValueFormatter {
	
	private List<String> mStrs;

    public StringAxisValueFormatter(List<String> strs) {
    	this.mStrs = strs;
    }
	
	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		// Truncation maps 2.7 to index 2; negative or past-the-end positions make List.get throw.
		int position = (int) value;
		return mStrs.get(position);
	}
}
