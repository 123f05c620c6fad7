// Stand-in for the kankan android-wheel widget: a wheel's items from an array, each shown in the item
// layout (setItemResource) with its text in the TextView setItemTextResource names (else a TextView).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
	private Context context;
	private T[] items;
	private int itemResource, itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index out of range throws here; the real adapter returns null.
		return items[index].toString();
	}

	public View getItem(int index, ViewGroup parent) {
		View view = itemResource != 0 ? LayoutInflater.from(context).inflate(itemResource, parent, false) : new TextView(context);
		TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		text.setText(getItemText(index));
		return view;
	}
}
