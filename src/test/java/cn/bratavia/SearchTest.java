/*
 * Tests ShouSuo, which turns a keyword into a MainTabActivity intent for either the package tab or
 * the planner tab. search fills in the keyword, taps a button and returns whatever was started.
 * rows then opens that intent and taps every list row to collect the extra each row hands on.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppCase {

	Intent search(String keyword, int button) {
		ShouSuo shousuo = start(ShouSuo.class, null);
		((EditText) shousuo.findViewById(R.id.keyword)).setText(keyword);
		shousuo.findViewById(button).performClick();
		// This is null when the tap started nothing, as happens with a blank keyword.
		return nextStarted();
	}

	/** Opens the search result and taps every row of the list, returning the extra each tap hands on. */
	List<String> rows(Intent result, int listId, int rowImage, String extra) throws Exception {
		MainTabActivity main = start(MainTabActivity.class, result);
		ListView list = (ListView) main.findViewById(listId);
		// The list's adapter wraps the real one together with header and footer views. Unwrapping
		// it makes getCount and the positions cover only data rows.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() > 0);
		List<String> tapped = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getView(i, null, list).findViewById(rowImage).performClick();
			tapped.add(nextStarted().getStringExtra(extra));
		}
		return tapped;
	}

	@Test
	public void packageSearchListsOnlyMatchingPackages() throws Exception {
		Intent result = search("婚纱", R.id.thistaocan);
		assertEquals(MainTabActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.hasExtra("Tao"));
		// The result carries a full product query URL, which the package tab loads in place of its
		// default list.
		assertTrue(result.getStringExtra("searchurl").startsWith(api.url() + "/api/index.php/home/api/product?"));
		// Only packages 5, 6 and 9 match the keyword.
		assertEquals(List.of("5", "6", "9"), rows(result, R.id.wodelist, R.id.myimg2, "taocanid"));
	}

	@Test
	public void packageSearchLoadsMoreWithoutRepeatingRows() throws Exception {
		MainTabActivity main = start(MainTabActivity.class, search("婚纱", R.id.thistaocan));
		TaoCan taoCan = (TaoCan) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		ListView list = (ListView) main.findViewById(R.id.wodelist);
		// curPage reaching 2 means the first page has loaded. The footer tap then loads the next
		// page and moves curPage to 3.
		waitFor(() -> taoCan.curPage == 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> taoCan.curPage == 3 && !taoCan.isLoading);
		// Subtracting the header and footer still leaves three rows, so loading the next page
		// added no package a second time.
		assertEquals(3, list.getAdapter().getCount() - 2);
	}

	@Test
	public void plannerSearchListsOnlyMatchingPlanners() throws Exception {
		Intent result = search("李", R.id.thistongchoushi);
		assertTrue(result.hasExtra("Ceshi"));
		assertEquals(List.of("李俊杰"), rows(result, R.id.xlist, R.id.img1, "names"));
	}

	@Test
	public void emptyKeywordToastsAndSearchesNothing() throws Exception {
		// A keyword of spaces counts as empty.
		assertNull(search("  ", R.id.thistongchoushi));
		assertEquals(app().getString(R.string.sousuo_key_word), ShadowToast.getTextOfLatestToast());
	}
}
