/*
 * Robolectric tests of the ranking screen. Each test signs users up through MeitServiceClientTest,
 * posts their results, and opens ClassificationActivity from the intent the menu starts. Lists
 * load in background calls, so openRanking and select wait until the list adapter is replaced. row
 * builds a fresh row view, and assertRow reads its order, name and score texts. The tests cover
 * per-test totals with the "me" highlight, picture loading through ImagesCache, and the friends
 * ranking that needs Facebook.
 */
package com.dravelio.meit;

import static com.dravelio.meit.MeitApplication.ClassificationConfig.ALWAYS;
import static com.dravelio.meit.MeitApplication.ClassificationConfig.NEVER;
import static com.dravelio.meit.MeitServiceClientTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravelio.meit.objectmodel.Classification;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.util.ImagesCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class ClassificationActivityTest extends MeitTestCase {

	/**
	 * Opens the ranking from the menu and waits for its first lists.
	 */
	private ClassificationActivity openRanking() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.linearLayoutClass.performClick();
		ClassificationActivity ranking = Robolectric.buildActivity(ClassificationActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		await(() -> ranking.listViewClass.getAdapter() != null);
		// Each spinner's first selection loads the list: wait for the last of those loads.
		LoginActivityTest.awaitBackgroundCalls(this);
		return ranking;
	}

	/**
	 * Selects the spinner's entry with the label and waits for the list of count rows it loads.
	 */
	private void select(ClassificationActivity ranking, Spinner spinner, String label, int count) {
		// A selection replaces the adapter, so the wait below needs a different adapter object and
		// not only a new count.
		ListAdapter before = ranking.listViewClass.getAdapter();
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(label)) {
				// If no entry has the label, the selection stays put and the wait below cannot
				// succeed.
				spinner.setSelection(i);
			}
		}
		// Advances the main looper's clock so the spinner's pending selection callback runs and
		// starts the load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await(() -> ranking.listViewClass.getAdapter() != before
				&& ranking.listViewClass.getAdapter().getCount() == count);
	}

	private static View row(ClassificationActivity ranking, int position) {
		// A null convertView makes the adapter build a new view rather than reuse one, so each
		// call gives its own row.
		return ranking.listViewClass.getAdapter().getView(position, null, ranking.listViewClass);
	}

	private static void assertRow(View row, String order, String name, String score) {
		assertEquals(order, ((TextView) row.findViewById(R.id.textViewClassEntryOrder)).getText().toString());
		assertEquals(name, ((TextView) row.findViewById(R.id.textViewClassEntryUserName)).getText().toString());
		assertEquals(score, ((TextView) row.findViewById(R.id.textViewClassEntryUserScore)).getText().toString());
	}

	@Test
	public void rankingListsUsersOverallAndPerTestAndMeHighlightsTheUsersRow() throws Exception {
		UserInfo ann = MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", false));
		UserInfo bob = MeitServiceClientTest.signUp("bob", false);
		post(ann, "1", ALWAYS, 60, 50);
		post(bob, "1", ALWAYS, 65, 60);
		post(ann, "2", ALWAYS, 70);
		// Bob's test 2 result is posted with NEVER, so the test 2 list below holds ann alone.
		post(bob, "2", NEVER, 120);

		// The first list is for test 1 and matches the sums of each user's scores: bob's 65 and 60
		// give 125, ann's 60 and 50 give 110. The test 2 posts do not count here.
		ClassificationActivity ranking = openRanking();
		assertEquals(2, ranking.listViewClass.getAdapter().getCount());
		assertRow(row(ranking, 0), "1.", "bob", "125");
		assertRow(row(ranking, 1), "2.", "ann", "110");

		// "me" highlights the user's row on screen, and no other.
		assertEquals(2, ranking.listViewClass.getChildCount());
		ranking.findViewById(R.id.imageViewGotoMe).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is bob's, so it has no background; row 1, ann's, takes the labels color.
		assertNull(ranking.listViewClass.getChildAt(0).getBackground());
		assertEquals(ranking.getResources().getColor(R.color.meit_labels_color),
				((ColorDrawable) ranking.listViewClass.getChildAt(1).getBackground()).getColor());

		select(ranking, ranking.testsSpinner, "Test 2", 1);
		assertRow(row(ranking, 0), "1.", "ann", "70");
	}

	@Test
	public void picturesAreLoadedFromTheServiceAndThenFromTheCache() throws Exception {
		// Clears the cache's static instance by reflection, so no picture from an earlier test is
		// already cached.
		Field cache = ImagesCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		// Ann, signed up with true, gets a picture in her row; bob, signed up with false, gets the
		// empty-profile drawable checked below.
		UserInfo ann = MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", true));
		post(ann, "1", ALWAYS, 60);
		post(MeitServiceClientTest.signUp("bob", false), "1", ALWAYS, 50);

		ClassificationActivity ranking = openRanking();
		String url = ((Classification) ranking.listViewClass.getAdapter().getItem(0)).getUser().getFacebookProfile();
		View first = row(ranking, 0);
		// Waits for the load to finish: the picture becomes a bitmap and the frame's child count
		// settles at one.
		await(() -> picture(first) instanceof BitmapDrawable && frame(first).getChildCount() == 1);
		ImageView none = (ImageView) row(ranking, 1).findViewById(R.id.imageViewClassEntryUserPict);
		assertEquals(R.drawable.profile_empty_pict, shadowOf(none.getDrawable()).getCreatedFromResId());

		// A new row view takes the cached path only after the cache holds the URL, and it must
		// come out the same: one child and a bitmap.
		await(() -> ImagesCache.getImagesCache(app()).contains(url));
		View again = row(ranking, 0);
		assertEquals(1, frame(again).getChildCount());
		assertTrue(picture(again) instanceof BitmapDrawable);
	}

	private static FrameLayout frame(View row) {
		return (FrameLayout) row.findViewById(R.id.classificationImageFrameLayout);
	}

	private static Drawable picture(View row) {
		return ((ImageView) row.findViewById(R.id.imageViewClassEntryUserPict)).getDrawable();
	}

	@Test
	public void friendsRankingNeedsFacebookAndFallsBackToTestOne() throws Exception {
		UserInfo ann = MeitServiceClientTest.logIn(app(), MeitServiceClientTest.signUp("ann", false));
		post(ann, "1", ALWAYS, 120);
		ClassificationActivity ranking = openRanking();
		ListAdapter all = ranking.listViewClass.getAdapter();
		// Index 1 is the friends entry; ann logged in without Facebook, so a toast shows and no
		// reload happens.
		ranking.friendsAllSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ranking.getString(R.string.activity_class_must_be_logged_with_facebook),
				ShadowToast.getTextOfLatestToast());
		// The same adapter object shows that no list was loaded.
		assertEquals(all, ranking.listViewClass.getAdapter());

		UserInfo fay = MeitServiceClientTest.logInWithFacebook(this, "fb1", "Fay");
		post(fay, "1", ALWAYS, 100);
		post(fay, "2", ALWAYS, 125);
		ranking = openRanking();
		// The default test 1 list has two rows: ann's 120 and Fay's 100.
		assertEquals(2, ranking.listViewClass.getAdapter().getCount());
		select(ranking, ranking.friendsAllSpinner, ranking.getString(R.string.activity_class_my_fieends), 1);
		// Fay's test 1 score of 100 shows, not her 125 from test 2, because the friends list falls
		// back to test 1.
		assertRow(row(ranking, 0), "1.", "Fay", "100");
	}
}
