/*
 * Opens the topic list for author 1 and checks that only that author's topics show, each with its
 * latest reply and reply count. It then taps a row and checks the detail intent that row starts. A
 * second screen for author 3, who has no topics, shows the loading text before settling and the
 * empty text after. data, next and settle are shared helpers from CommunityFgTest.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.next;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All topics of one user (from a user's home page), each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class MoreDisscussTest {
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void listsTheUsersTopicsWithLatestReplyAndOpensOne() throws Exception {
		// Author 1 owns topics 1 and 2, and topic 3 belongs to author 2, so its title must not
		// appear. The single reply on topic 1 gives the "回应  1" count.
		host = new Host(data("users:[{user_id:1,nick:'A'},{user_id:2,nick:'B'},{user_id:3,nick:'C'}],topics:[{topic_id:1,class_id:1,title:'地板怎么选',author_id:1},"
				+ "{topic_id:2,class_id:1,title:'灯具推荐',author_id:1},{topic_id:3,class_id:1,title:'别人的',author_id:2}],"
				+ "replies:[{id:1,topic_id:1,author_id:2,content:'复合耐磨'}]"));
		MoreDisscussActivity a = Robolectric.buildActivity(MoreDisscussActivity.class, new Intent().putExtra("author_id", 1)).setup().get();
		settle(host);
		String page = Host.texts(a.getWindow().getDecorView());
		assertTrue(page, page.contains("灯具推荐") && page.contains("地板怎么选") && page.contains("复合耐磨") && page.contains("回应  1"));
		assertFalse(page, page.contains("别人的"));

		ListView list = (ListView) a.findViewById(R.id.listview);
		// The expected comment_id 1 fixes which topic the row at position 1 stands for; changing
		// the list's order or header would move it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = next();
		assertEquals(DiscussingDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("comment_id", 0));

		a = Robolectric.buildActivity(MoreDisscussActivity.class, new Intent().putExtra("author_id", 3)).setup().get();
		// Checked before settle, while the load has not been delivered yet.
		assertTrue(Host.texts(a.getWindow().getDecorView()).contains("正在加载，请稍候..."));
		settle(host);
		// Author 3 owns no topics, so the list ends empty and shows the no-data text.
		assertTrue(Host.texts(a.getWindow().getDecorView()).contains("暂无数据，请稍后再试"));
	}
}
