// Stand-in for the kankan android-wheel widget: a vertical list showing the visible items around the
// current one (the current one on the foreground drawable). Tapping an item makes it current; a change
// of the current item is told to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private int foreground;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		showItems();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return adapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are clamped; no change without an adapter or items. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// The real wheel ignores an index out of range unless it is cyclic.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showItems();
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foreground = resource;
		showItems();
	}

	/** The real wheel fades its ends in these colours; this list has no fade. */
	public void setShadowColor(int start, int middle, int end) {
	}

	private void showItems() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int first = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1) - visibleItems / 2);
		int last = Math.min(adapter.getItemsCount() - 1, first + visibleItems - 1);
		for (int i = first; i <= last; i++) {
			View item = adapter.getItem(i, this);
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			if (i == currentItem && foreground != 0) {
				item.setBackgroundResource(foreground);
			}
			addView(item);
		}
	}
}
