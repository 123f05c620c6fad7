/*
 * Callback interface whose one method receives an int position on click.
 */
package com.fenrato.fenrato.ui.view;

public interface InfiniteLoopViewPagerClickListener {
	public void doClickViewPager(int position);
}
