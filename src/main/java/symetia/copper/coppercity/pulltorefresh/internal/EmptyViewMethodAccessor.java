/*
 * Declares a public setter and an internal setter, each taking an empty view.
 */
package symetia.copper.coppercity.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
