/*
 * Shows a ranked list of users' scores and lets the user filter it by test and by all users versus
 * friends. Both spinners share one selection listener, and any change reads both of them, turns
 * their entries into a type and a test name, and asks the service client for classifications
 * asynchronously. A successful result replaces the list's adapter. ClassificationAdapter draws
 * each row with its rank, name and score, and loads the profile picture from a disk cache or, on a
 * miss, through the service client while a progress bar sits in the picture frame. The "me" image
 * scrolls to and highlights the current user's row.
 */
package com.dravelio.meit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelio.meit.objectmodel.Classification;
import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.serviceclient.AsyncResult;
import com.dravelio.meit.serviceclient.MeitAsyncServiceClient;
import com.dravelio.meit.serviceclient.ShowProgressAsyncResult;
import com.dravelio.meit.util.ImagesCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassificationActivity extends MeitActivity {

	/**
	 * Adapter over a fixed list of classifications kept in the given order; a row's position is
	 * also its item id and, plus one, its rank. selectedItem is -1 while no row is highlighted.
	 */
	public static class ClassificationAdapter extends BaseAdapter implements
			ListAdapter {

		List<Classification> classList;
		Context ctx;
		int selectedItem = -1;

		public ClassificationAdapter(List<Classification> classList, Context ctx) {
			this.classList = classList;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Stores the row to highlight and notifies observers so the list redraws; gotoMe passes an
		 * index obtained from getItemPositionById.
		 */
		public void setSelectedItem(int position) {
			selectedItem = position;
			notifyDataSetChanged();
		}

		/**
		 * Inflates a new row on each call, applies the app font, paints the highlight colour when
		 * position equals selectedItem, then fills the texts and picture. The TRUE tag marks a row
		 * painted as selected so that its highlight can be reset.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			if (itemView == null) {
				// Cogemos la referencia al vista
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.classification_entry, null);
				MeitApplication.setAppFont(itemView);
			}
			// ponemos el background pool background
			if (itemView.getTag() != null
					&& itemView.getTag().equals(Boolean.TRUE)) {
				itemView.setTag(null);
				itemView.setBackgroundColor(android.R.color.background_light);
			}
			// si es el elemento seleccionado, hay que setar el background
			if (selectedItem == position) {
				itemView.setBackgroundColor(ctx.getResources().getColor(
						R.color.meit_labels_color));
				itemView.setTag(Boolean.TRUE);
			}
			fillView(itemView, position);
			return itemView;
		}

		/**
		 * Linear scan that compares each entry's user id without regard to case; returns the index
		 * of the first match, or -1 when nothing matches or the list is empty.
		 */
		public int getItemPositionById(String userId) {
			int pos = 0;
			for (Classification classification : classList) {
				if (classification.getUser().getUserId().equalsIgnoreCase(userId))
					return pos;
				pos++;
			}
			return -1;
		}

		/**
		 * Callback for one row's picture download: it decodes the stream into the row's ImageView,
		 * removes the frame's progress bar and hands the stream to the cache under imageUrl.
		 */
		private static class AsyncResultImageLoader extends
				AsyncResult<InputStream> {

			String imageUrl;
			FrameLayout layout;
			ImageView imageView;
			ImagesCache cache;

			public AsyncResultImageLoader(String imageUrl, FrameLayout layout,
					ImageView imageView, ImagesCache cache) {
				this.imageUrl = imageUrl;
				this.layout = layout;
				this.imageView = imageView;
				this.cache = cache;
			}

			/**
			 * The frame comes from the result's tag, which resolveEntryImage sets to this same
			 * layout before starting the request.
			 */
			private FrameLayout getLayout() {
				return (FrameLayout) this.getTag();
			}

			@Override
			public void onFailure(Exception ex) {
				// On failure only the progress bar is removed, and the ImageView keeps whatever it
				// already showed.
				FrameLayout layout = getLayout();
				ClassificationAdapter.removeProgressBar(layout);
			}

			@Override
			public void onSuccess(InputStream result) {
				// A stream that cannot be decoded gives a null drawable here, and setupDrawable
				// then shows the default picture.
				Drawable d = toDrawableObject(null, null, result);
				ClassificationAdapter.setupDrawable(imageView, d);
				ClassificationAdapter.removeProgressBar(layout);
				cache.addStreamToCacheAsync(imageUrl, result);
			}
		}

		public MeitApplication getApplication() {
			return (MeitApplication) ctx.getApplicationContext();
		}
		
		/**
		 * A null drawable falls back to the default profile picture instead of leaving the
		 * previous image in place.
		 */
		public static void setupDrawable(ImageView imageView, Drawable d) {
			if (d != null)
				imageView.setImageDrawable(d);
			else {
				Log.d("ADD_CLASS_IMAGE", "Image drawable is null");
				setDefaultProfileImage(imageView);
			}
		}

		/**
		 * The rank label is position plus one with a trailing dot, so position 0 shows "1.". The
		 * user's Facebook profile value is used as the picture URL.
		 */
		private void fillView(View itemView, int position) {
			TextView textViewClassificationOrder = (TextView) itemView
					.findViewById(R.id.textViewClassEntryOrder);
			TextView textViewClassEntryUserName = (TextView) itemView
					.findViewById(R.id.textViewClassEntryUserName);
			TextView textViewClassEntryUserScore = (TextView) itemView
					.findViewById(R.id.textViewClassEntryUserScore);
			ImageView imageViewClassEntryUserPict = (ImageView) itemView
					.findViewById(R.id.imageViewClassEntryUserPict);
			FrameLayout layout = (FrameLayout) itemView
					.findViewById(R.id.classificationImageFrameLayout);

			Classification classification = classList.get(position);
			textViewClassEntryUserName.setText(classification.getUser()
					.getUserName());
			textViewClassEntryUserScore.setText(Integer
					.toString(classification.getScore()));
			textViewClassificationOrder.setText(Integer.toString(position + 1)
					+ ".");

			MeitApplication app = getApplication();
			String fbProfile = classification.getUser().getFacebookProfile();
			resolveEntryImage(layout, imageViewClassEntryUserPict,
					app.getServiceClient(), fbProfile);
		}

		/**
		 * Handles three cases. A null or empty URL shows the default picture. A URL not in the
		 * cache adds a progress bar and starts an async download. A cached URL is decoded
		 * synchronously from disk, and its stream is closed afterwards.
		 */
		private void resolveEntryImage(FrameLayout layout,
				ImageView imageView, MeitAsyncServiceClient sc, String imageUrl) {
			AsyncResult<InputStream> asyncResult;

			if (imageUrl != null && !imageUrl.isEmpty()) {
				ImagesCache cache = ImagesCache.getImagesCache(imageView
						.getContext());
				if (!cache.contains(imageUrl)) {
					setProgressBar(layout, layout.getContext());
					asyncResult = new AsyncResultImageLoader(imageUrl, layout,
							imageView, cache);
					// This tag lets onFailure find the frame whose progress bar it must remove.
					asyncResult.setTag(layout);
					sc.resolveImageUrl(imageUrl, asyncResult);
				} else {
					InputStream is = cache.getStreamFromDiskCache(imageUrl);
					Drawable d = toDrawableObject(null, null, is);
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					setupDrawable(imageView, d);
					// No bar was added on this path; removeProgressBar then finds no tagged child
					// and only invalidates the frame.
					removeProgressBar(layout);
				}
			} else {
				Log.d("ADD_CLASS_IMAGE", "Image url is empty or null");
				setDefaultProfileImage(imageView);
			}
		}

		/**
		 * The bar carries the PICTURE_PROGRESS tag so that removeProgressBar can find it again by
		 * tag.
		 */
		public static View setProgressBar(FrameLayout layout, Context context) {
			ProgressBar pb = new ProgressBar(context);
			pb.setTag(PICTURE_PROGRESS);
			pb.setIndeterminate(true);
			layout.addView(pb);
			return pb;
		}

		/**
		 * Removes the first child tagged PICTURE_PROGRESS, if there is one, and invalidates the
		 * frame in either case.
		 */
		public static void removeProgressBar(final FrameLayout view) {
			View progressBarView = view.findViewWithTag(PICTURE_PROGRESS);
			if (progressBarView != null)
				view.removeView(progressBarView);
			view.invalidate();
		}

		/**
		 * Only the stream is used; the context and URL parameters play no part in decoding.
		 */
		private static Drawable toDrawableObject(Context ctx, String url,
				InputStream is) {
			return Drawable.createFromStream(is, "src");
		}

		public static void setDefaultProfileImage(ImageView imageView) {
			imageView.setImageResource(R.drawable.profile_empty_pict);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return classList.size() == 0;
		}

		@Override
		public void registerDataSetObserver(
				final DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(
				final DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(final int position) {
			return true;
		}

	}

	/**
	 * Tag value shared by setProgressBar and removeProgressBar to locate the indeterminate bar
	 * inside a picture frame.
	 */
	private static String PICTURE_PROGRESS = "PICTURE_PROGRESS";
	ListView listViewClass;
	Spinner friendsAllSpinner;
	Spinner testsSpinner;

	/**
	 * CLASS_TYPE_ALL and CLASS_TYPE_FRIENDS are the friends spinner's values, CLASS_ME comes from
	 * the "me" image, and CLASS_TYPE_TEST marks test spinner values and is ignored by doAction.
	 */
	public enum CLASS_TYPE_ENUM {
		CLASS_TYPE_ALL, CLASS_TYPE_FRIENDS, CLASS_ME, CLASS_TYPE_TEST
	};

	/**
	 * Test name recorded by the last filter; NONE_TEST selects classifications across all tests.
	 */
	private String testSelected = "";
	protected static final String NONE_TEST = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView because Android requires window
		// features to be set before content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classification);
		listViewClass = (ListView) findViewById(R.id.listViewClass);

		LinearLayout btnHome = (LinearLayout) findViewById(R.id.buttonClassHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vt) {
				goHome(ClassificationActivity.this);
			}
		});

		LinearLayout startTest = (LinearLayout) findViewById(R.id.classStartTestButton);
		startTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after launching the levels screen takes this screen off the back
				// stack.
				startActivity(LevelsActivity.class,
						MeitActivity.ActionTest);
				finish();
			}
		});

		setupClassificationsOptionsButtons();
		setTestSelected(NONE_TEST);

		setupFonts();
	}

	/**
	 * Wires both spinners to spinnerListener and tags the "me" image with CLASS_ME so that its
	 * click runs gotoMe.
	 */
	private void setupClassificationsOptionsButtons() {
		this.testsSpinner = (Spinner) this.findViewById(R.id.actionSpinner);
		initTestsSpinner(testsSpinner);
		this.friendsAllSpinner = (Spinner) this
				.findViewById(R.id.friendsAllSpinner);
		initAllFriendsSpinner(friendsAllSpinner);

		ImageView imageViewGotoMe = (ImageView) this
				.findViewById(R.id.imageViewGotoMe);
		imageViewGotoMe.setTag(CLASS_TYPE_ENUM.CLASS_ME);
		setChangeClassOptionButton(imageViewGotoMe);
	}

	/**
	 * Builds two entries whose tag values are CLASS_TYPE_ENUM constants;
	 * performClassificationFilter casts them back to that type.
	 */
	private void initAllFriendsSpinner(Spinner actionSpinner) {
		List<SpinnerFilterEntry> filters = new ArrayList<SpinnerFilterEntry>();
		filters.add(new SpinnerFilterEntry(getResources().getString(
				R.string.activity_class_all_users),
				CLASS_TYPE_ENUM.CLASS_TYPE_ALL));
		filters.add(new SpinnerFilterEntry(getResources().getString(
				R.string.activity_class_my_fieends),
				CLASS_TYPE_ENUM.CLASS_TYPE_FRIENDS));

		ArrayAdapter<SpinnerFilterEntry> spinnerData = new ArrayAdapter<SpinnerFilterEntry>(
				this, android.R.layout.simple_spinner_item,
				filters.toArray(new SpinnerFilterEntry[] {}));
		actionSpinner.setAdapter(spinnerData);
		actionSpinner.setOnItemSelectedListener(this.spinnerListener);
	}

	/**
	 * Adds one entry per defined test, labelled with the test label followed by the test name,
	 * then a final "all users" entry carrying NONE_TEST. With three tests the spinner holds four
	 * entries and index 3 is preselected; with no tests it holds one entry at index 0. Every tag
	 * value is a TestFilterValueTAG, which performClassificationFilter relies on.
	 */
	private void initTestsSpinner(Spinner actionSpinner) {
		MeitApplication app = getMeitApplication();
		List<TestDefinition> testsDefs = app.getTestsManager().getTests();
		List<SpinnerFilterEntry> filters = new ArrayList<SpinnerFilterEntry>();
		String testPartLabelFmt = getResources().getString(
				R.string.activity_class_test)
				+ " %s";
		for (TestDefinition def : testsDefs) {
			filters.add(new SpinnerFilterEntry(String.format(
					testPartLabelFmt, def.getTestName()),
					new TestFilterValueTAG(def.getTestName())));
		}

		filters.add(new SpinnerFilterEntry(getResources().getString(
				R.string.activity_class_all_users), new TestFilterValueTAG(
				NONE_TEST)));

		ArrayAdapter<SpinnerFilterEntry> spinnerData = new ArrayAdapter<SpinnerFilterEntry>(
				this, android.R.layout.simple_spinner_item,
				filters.toArray(new SpinnerFilterEntry[] {}));
		actionSpinner.setAdapter(spinnerData);
		// set default value - the last entry, all tests
		actionSpinner.setSelection(filters.size() - 1);

		actionSpinner.setOnItemSelectedListener(this.spinnerListener);
	}

	/**
	 * Shared by both spinners; any SpinnerFilterEntry selection re-runs the filter using the
	 * current selection of both spinners, not only the one that changed.
	 */
	AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Object tag = parent.getItemAtPosition(pos);
			if (tag instanceof SpinnerFilterEntry) {
				SpinnerFilterEntry entryTag = (SpinnerFilterEntry) tag;
				entryTag.getTagValue();
				performClassificationFilter();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}
	};

	/**
	 * Spinner item whose label is displayed by ArrayAdapter through toString and whose tag value
	 * carries the filter choice.
	 */
	private class SpinnerFilterEntry {
		String label;
		Object tagValue;

		public SpinnerFilterEntry(String label, Object tagValue) {
			super();
			this.label = label;
			this.tagValue = tagValue;
		}

		@Override
		public String toString() {
			return label;
		}

		public Object getTagValue() {
			return tagValue;
		}
	}

	/**
	 * Value type of the test spinner entries; its type is always CLASS_TYPE_TEST.
	 */
	private class TestFilterValueTAG {
		String testName;
		CLASS_TYPE_ENUM type;

		public TestFilterValueTAG(String testName) {
			super();
			this.testName = testName;
			this.type = CLASS_TYPE_ENUM.CLASS_TYPE_TEST;
		}

		public CLASS_TYPE_ENUM getType() {
			return type;
		}

		public String getTestName() {
			return testName;
		}
	}

	private void setChangeClassOptionButton(View v) {
		v.setOnClickListener(this.clickChangeClassListener);
	}

	/**
	 * A click on any ImageView goes straight to CLASS_ME. Other views tagged with a
	 * CLASS_TYPE_ENUM re-run the spinner filter instead.
	 */
	private View.OnClickListener clickChangeClassListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (v instanceof ImageView)
				doAction(CLASS_TYPE_ENUM.CLASS_ME, "");
			else if (tag instanceof CLASS_TYPE_ENUM) {
				performClassificationFilter();
			}
		}
	};

	/**
	 * Starts from CLASS_TYPE_ALL and an empty test name, which are kept when a spinner has no
	 * selection. For example, the friends entry in one spinner and a test named "A" in the other
	 * give doAction(CLASS_TYPE_FRIENDS, "A").
	 */
	private void performClassificationFilter() {
		CLASS_TYPE_ENUM type = CLASS_TYPE_ENUM.CLASS_TYPE_ALL;
		String testName = "";
		Object tagFriends = this.friendsAllSpinner.getSelectedItem();
		Object tagTests = this.testsSpinner.getSelectedItem();
		if (tagFriends instanceof SpinnerFilterEntry) {
			SpinnerFilterEntry entryTag = (SpinnerFilterEntry) tagFriends;
			type = (CLASS_TYPE_ENUM) entryTag.getTagValue();
		}
		if (tagTests instanceof SpinnerFilterEntry) {
			SpinnerFilterEntry entryTag = (SpinnerFilterEntry) tagTests;
			testName = ((TestFilterValueTAG) entryTag
					.getTagValue()).getTestName();
		}
		setTestSelected(testName);
		doAction(type, testName);
	}

	/**
	 * ALL and FRIENDS start an async load that replaces the adapter on success, CLASS_ME only
	 * moves within the list already shown, and CLASS_TYPE_TEST does nothing.
	 */
	private void doAction(CLASS_TYPE_ENUM type, String testName) {
		switch (type) {
		case CLASS_TYPE_ALL: {
			loadClassification(testName);
			break;
		}
		case CLASS_TYPE_FRIENDS: {
			loadClassificationTestFriends(testName);
			break;
		}
		case CLASS_ME:
			gotoMe();
			break;
		case CLASS_TYPE_TEST: // do nothing
		}
	}

	private void setTestSelected(String testName) {
		this.testSelected = testName;
	}

	@SuppressLint("ResourceAsColor")
	private void setSelectedBgColor(ImageView iv) {
		setBgColor(iv, R.color.meit_info_labels_title_color);
	}

	private void setBgColor(ImageView imageView, int colorRes) {
		setBgColorObj(imageView, ((getResources().getColor(colorRes))));
	}

	private void setBgColorObj(ImageView imageView, int color) {
		imageView.setBackgroundColor(color);
	}

	private String getTestSelected() {
		return this.testSelected;
	}

	/**
	 * Acts only when the list already has a ClassificationAdapter and the current user's social id
	 * matches an entry; otherwise nothing is scrolled or highlighted.
	 */
	private void gotoMe() {
		// buscar mi ID y setar el classiAdapter.setSeledtedItem(id);
		ListAdapter adapter = this.listViewClass.getAdapter();
		int position = -1;
		if (adapter instanceof ClassificationAdapter) {
			String userId = getMeitApplication().getCurrentUser().getSocialId();
			position = ((ClassificationAdapter) adapter)
					.getItemPositionById(userId);
		}
		if (position != -1) {
			listViewClass.smoothScrollToPosition(position);
			((ClassificationAdapter) adapter).setSelectedItem(position);
		}
	}

	/**
	 * Each successful load installs a new adapter, so a row highlighted earlier by gotoMe is no
	 * longer highlighted.
	 */
	private void setupClassificationList(List<Classification> classList) {
		listViewClass.setAdapter(new ClassificationAdapter(classList, this));
	}

	/**
	 * Chooses the request by test name: NONE_TEST asks for all classifications, and any other name
	 * asks for that test's classifications. Failures are only logged, using the exception's class
	 * name when it has no message. Returns the callback that was already handed to the service
	 * client.
	 */
	private AsyncResult<List<Classification>> loadClassification(String ntest) {
		AsyncResult<List<Classification>> result = new ShowProgressAsyncResult<List<Classification>>(
				this) {

			@Override
			public void onOperationFailure(Exception ex) {
				String message = ex.getMessage();
				if (message == null)
					message = ex.getClass().getCanonicalName();
				Log.e("LOADING_SCORES", message);

			}

			@Override
			public void onOperationSuccess(List<Classification> result) {
				setupClassificationList(result);
			}

		};
		if (ntest.equalsIgnoreCase(NONE_TEST))
			this.getMeitApplication().getServiceClient()
					.getClassificationsAsync(result);
		else
			this.getMeitApplication().getServiceClient()
					.getClassificationsForTestAsync(result, ntest);
		return result;
	}

	/**
	 * Needs a Facebook login, checked both by the user's login source and by the session manager's
	 * type; otherwise only a short toast is shown and no request is made. For NONE_TEST it asks
	 * for the friends ranking of test number 1 and records that test's name as the selected test.
	 */
	private AsyncResult<List<Classification>> loadClassificationTestFriends(
			String ntest) {
		AsyncResult<List<Classification>> result = new ShowProgressAsyncResult<List<Classification>>(
				this) {

			@Override
			public void onOperationFailure(Exception ex) {
				String message = ex.getMessage();
				if (message == null)
					message = ex.getClass().getCanonicalName();
				Log.e("LOADING_SCORES", message);
			}

			@Override
			public void onOperationSuccess(List<Classification> result) {
				setupClassificationList(result);
			}

		};
		MeitApplication app = getMeitApplication();
		if (isLoggedInWithFacebook()
				&& app.getSessionManager() instanceof MeitSessionManager.FacebookSessionManager) {
			String facebookToken = app.getCurrentUserData().getUserAccessToken();
			String facebookId = getMeitApplication().getCurrentUser().getSocialId();
			String testName = ntest;
			if (ntest.equalsIgnoreCase(NONE_TEST)) {
				testName = getTestName(1);
			}

			if (!testName.equalsIgnoreCase(ntest)) {
				setTestSelected(testName);
			}
			app.getServiceClient().getClassificationsForFriendsAsync(result,
					testName, facebookToken, facebookId);
		}
		else
			Toast.makeText(this,
					R.string.activity_class_must_be_logged_with_facebook,
					Toast.LENGTH_SHORT).show();

		return result;
	}

	/**
	 * Compares the current user's login source with the Facebook constant, ignoring case.
	 */
	public boolean isLoggedInWithFacebook() {
		return getMeitApplication().getCurrentUser().getLoginFrom()
				.equalsIgnoreCase(MeitSessionManager.SessionManagerFactory.LOGIN_FROM_FACEBOOK);
	}

	@Override
	public MeitApplication getMeitApplication() {
		return (MeitApplication) getApplication();
	}

	public void goHome(Context ctx) {
		this.finish();
	}

	/**
	 * Looks up the test by number through the tests manager and returns its name.
	 */
	private String getTestName(int testNo) {
		MeitApplication app = this.getMeitApplication();
		TestDefinition test = app.getTestsManager().getTest(testNo);
		return test.getTestName();
	}
}
