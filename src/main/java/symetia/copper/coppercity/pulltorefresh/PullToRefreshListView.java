/*
 * In the ListView version, the pull-down indicator lives inside the list as a header row, wrapped
 * in a FrameLayout. Edge readiness comes from canScrollList. The footer stays below the list,
 * where the base class puts it.
 */
package symetia.copper.coppercity.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import symetia.copper.coppercity.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ListView. The pull-down indicator is the list's one header row, so item click
 * positions start at 1 for the first adapter row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // android.R.id.list is the platform's standard id for a list view.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addHeaderLayout(View header) {
        // The wrapper keeps a zero height while the indicator inside it is gone.
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Passing false makes the header row unselectable, so it takes no clicks.
        getRefreshableView().addHeaderView(frame, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollList(-1) is false at the top. A list that cannot scroll is ready at both edges.
        return !getRefreshableView().canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollList(1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // This sets the empty view on the ListView itself.
            super.setEmptyView(emptyView);
        }
    }
}
