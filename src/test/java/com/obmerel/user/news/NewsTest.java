/*
 * Exercises the neighbourhood posts against the driver's back end: writing a post or question,
 * listing it, commenting, liking and deleting. Each test signs in with its own phone number and
 * optionally gives the user a profile. It then attaches a news fragment to the map's content frame
 * by hand. The store keeps post text encoded, so dec reverses it with the same parameters the like
 * test uses to seed its post. Lists are read through their adapters, and rows are tapped with
 * views the adapter builds.
 */
package com.obmerel.user.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.AppDriver;
import com.obmerel.user.R;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NearbyAskNewsFragment;
import com.obmerel.user.mainview.NearbyNewsDetailActivity;
import com.obmerel.user.mainview.NearbyNewsFragment;
import com.obmerel.user.mainview.WriteNearbyNewsActivity;
import com.obmerel.user.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private AppDriver app;
	private MapActivity map;

	@After
	public void close() throws Exception {
		if (app != null)
			app.close();
	}

	/** Signs in (with a profile when named) and reaches the map. */
	private void start(String phone, String name) throws Exception {
		app = new AppDriver().agreed();
		Store.User u = app.backend.store.users.get(app.signIn(phone));
		// Without a name the user has no profile. The question test meets this as a dialog on
		// publish and answers it with cancel.
		if (name != null) {
			u.name = name;
			u.sex = "1";
			u.head = app.backend.base() + "/ixxd/img/head.png";
		}
		map = app.launch().waitFor(MapActivity.class, 30000);
	}

	/** Shows the fragment in the map's content frame, as the map's tab cases do. */
	private View show(Fragment f) {
		// The fragment is added rather than swapped in, and the one-second run lets it load its
		// first page.
		map.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content_frame, f).commit();
		app.run(1000);
		return f.getView();
	}

	private void write(String title, String text) {
		app.waitFor(WriteNearbyNewsActivity.class, 5000);
		((EditText) app.front().findViewById(R.id.activity_writenews_edit_title)).setText(title);
		((EditText) app.front().findViewById(R.id.activity_writenews_edit_content)).setText(text);
		app.click(R.id.activity_writenews_submit);
	}

	private static String dec(JSONObject o, String k) {
		// Reverses Utils.encStrToStr using the same two parameters the like test encodes its post
		// with.
		return Utils.decStrToStrNopad(o.optString(k), "0000000000000000", "gt2vZJlbrJ9Z5p2t");
	}

	private NearbyNewsDetailActivity openRow(ListView list, int i) {
		// The adapter builds a fresh row view, so the row need not be laid out.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return app.waitFor(NearbyNewsDetailActivity.class, 5000);
	}

	@Test
	public void aPostIsStoredListedAndCommented() throws Exception {
		start("13800138021", "老王");
		View v = show(new NearbyNewsFragment(map));
		v.findViewById(R.id.fragment_nearbynews_fabu).performClick();
		write("出二手冰箱", "九成新，自提");
		// Being back on the map means the submit has finished. The stored title is encoded, so it
		// is read through dec.
		app.until(() -> app.front() == map, 5000);
		JSONObject post = app.backend.store.news.get(0);
		assertEquals("出二手冰箱", dec(post, "title"));
		// isjob 0 marks an ordinary post, while the question test expects 2.
		assertEquals("0", post.optString("isjob"));

		v.findViewById(R.id.fragment_nearbynews_selbtn).performClick(); // 我的: the list again, from the replacement
		ListView list = (ListView) v.findViewById(R.id.fragment_nearbynews_listview);
		// Waits both for the reload holding exactly the new post and for the list to become
		// visible again.
		app.until(() -> NearbyNewsFragment.mNewsData.size() == 1 && list.getVisibility() == View.VISIBLE, 5000);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("出二手冰箱", ((TextView) row.findViewById(R.id.item_nearbynews_title)).getText().toString());
		assertTrue(AppDriver.texts(row).contains("九成新，自提"));

		openRow(list, 0);
		app.click(R.id.item_nearbynews_estbtn);
		Dialog est = AppDriver.dialog();
		((EditText) est.findViewById(R.id.est_edittext_content)).setText("还在吗");
		est.findViewById(R.id.est_dialog_text_send).performClick();
		// The dialog closes once the comment is stored, and the post's estnum rises to 1 with it.
		app.until(() -> app.backend.store.newsEsts.size() == 1 && AppDriver.dialog() == null, 5000);
		assertEquals("还在吗", dec(app.backend.store.newsEsts.get(0), "content_text"));
		assertEquals(1, post.optInt("estnum"));

		app.click(R.id.base_title_back);
		app.until(() -> app.front() == map, 5000);
		NearbyNewsDetailActivity detail = openRow(list, 0); // comments as the replacement lists them
		app.until(() -> AppDriver.texts(detail.findViewById(R.id.activity_nearbynews_est_listview)).contains("还在吗"), 5000);
	}

	@Test
	public void anEmptyPostIsRefused() throws Exception {
		start("13800138022", "老王");
		View v = show(new NearbyNewsFragment(map));
		v.findViewById(R.id.fragment_nearbynews_fabu).performClick();
		write("", "");
		// An empty title is caught first. A content of one space then fails the content check, so
		// blank text counts as empty.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		write("出二手冰箱", " ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		app.run(500);
		// Neither attempt leaves the write screen or stores a post.
		assertTrue(app.front() instanceof WriteNearbyNewsActivity);
		assertTrue(app.backend.store.news.isEmpty());
	}

	@Test
	public void aQuestionWithoutProfileIsStillAQuestion() throws Exception {
		start("13800138023", null);
		View v = show(new NearbyAskNewsFragment(map));
		v.findViewById(R.id.fragment_nearbynews_fabu).performClick();
		// Without a profile, tapping publish shows a dialog. Cancelling it still opens the write
		// screen.
		AppDriver.dialog().findViewById(R.id.custom_dialog_cancel).performClick();
		write("墙面返潮怎么办", "一楼墙角发霉");
		app.until(() -> app.backend.store.news.size() == 1, 5000);
		assertEquals("2", app.backend.store.news.get(0).optString("isjob"));
		// the loading row under the questions is no question: a tap on it opens nothing
		ListView list = (ListView) v.findViewById(R.id.fragment_nearbynews_listview);
		// The last adapter position is the loading row.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		app.run(500);
		assertFalse(app.front() instanceof NearbyNewsDetailActivity);
	}

	@Test
	public void aLikeCountsOnceAndOnlyTheAuthorMayDelete() throws Exception {
		start("13800138024", "老李");
		// The post belongs to uuid 1, not the signed-in user, and has no likes or comments. Its
		// content is encoded the way the store keeps it.
		app.backend.store.news.add(new JSONObject().put("id", 77).put("uuid", "1").put("isjob", "0").put("time", "2024-05-01 10:00:00")
				.put("title", "").put("content_text", Utils.encStrToStr("门口修车", "0000000000000000", "gt2vZJlbrJ9Z5p2t"))
				.put("addr", "天安门").put("u_head", "").put("u_nickname", "邻居").put("u_sex", "2").put("zannum", 0)
				.put("estnum", 0).put("lon", "116.3975").put("lat", "39.9087").put("picurl", ""));
		View v = show(new NearbyNewsFragment(map));
		ListView list = (ListView) v.findViewById(R.id.fragment_nearbynews_listview);
		app.until(() -> NearbyNewsFragment.mNewsData.size() == 1, 5000);
		NearbyNewsDetailActivity detail = openRow(list, 0);
		// The right title button stays hidden because the viewer is not the author.
		assertEquals(View.GONE, detail.findViewById(R.id.base_title_right).getVisibility());
		app.click(R.id.item_nearbynews_zan_ly);
		app.until(() -> app.backend.store.news.get(0).optInt("zannum") == 1, 5000);
		// The second tap is refused on the client: the toast says already liked and the count
		// shown stays 1.
		app.click(R.id.item_nearbynews_zan_ly);
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) detail.findViewById(R.id.item_nearbynews_zan)).getText().toString());
		// A delete sent straight to the back end with this user's session is answered with an
		// error, because the post belongs to another user.
		assertTrue(app.post("user_del_news.php", "uuid", Utils.getShareString("uid"), "token",
				Utils.getShareString("token"), "newsid", "77").startsWith("error"));
	}
}
