package com.fenrato.fenrato;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds tab indicators to the host instead of its TabWidget, so
 * MainTabActivity's getTabWidget().getChildAt(i) would find none. These empty shadows (named in
 * robolectric.properties) let the framework's real TabHost and TabSpec code run.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
