/*
 * Lists the current user's past test runs, fetched asynchronously from the service client by the
 * user's social id and shown through an adapter created once the list arrives. Each row shows the
 * date part of the timestamp, a formatted duration, the average score to two decimals, a
 * test-number image, and the score coloured by threshold. A progress bar in each row is tinted
 * with that same colour. A failed fetch is only logged, so the list gets no adapter. The buttons
 * either finish the activity to go home or jump to the levels screen.
 */
package com.dravelio.meit;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelio.meit.serviceclient.AsyncResult;
import com.dravelio.meit.serviceclient.MeitServiceClient;
import com.dravelio.meit.serviceclient.MeitServiceClient.TestExecInfo;
import com.dravelio.meit.serviceclient.ShowProgressAsyncResult;
import com.dravelio.meit.util.Utils;

import java.util.List;

public class MyTestsActivity extends MeitActivity {

	ListView listViewMyTests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_tests);
		listViewMyTests = (ListView) findViewById(R.id.listViewClass);
		// The list view must already be looked up at this point, because the success callback sets
		// its adapter.
		loadMyTestsInfoProgress();

		LinearLayout btnHome = (LinearLayout) findViewById(R.id.buttonClassHome);
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goHome(MyTestsActivity.this);
			}
		});

		LinearLayout startTest = (LinearLayout) findViewById(R.id.classStartTestButton);
		startTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyTestsActivity.this.startActivity(LevelsActivity.class,
						ActionTest);
				// Finishing here keeps this list off the back stack, so going back from the levels
				// flow does not return to it.
				MyTestsActivity.this.finish();
			}
		});

		setupFonts();

	}

	/**
	 * A new adapter replaces any earlier one. This is how changed data reaches the list, since the
	 * adapter drops data-set observers.
	 */
	private void setupMyTestsList(List<TestExecInfo> testsInfoList) {
		listViewMyTests.setAdapter(new MyTestsAdapter(testsInfoList, this));
	}

	private AsyncResult<List<TestExecInfo>> loadMyTestsInfoProgress() {
		AsyncResult<List<TestExecInfo>> result = new ShowProgressAsyncResult<List<MeitServiceClient.TestExecInfo>>(
				this) {

			@Override
			public void onOperationFailure(Exception ex) {
				// Falls back to the exception's class name so that something meaningful is logged
				// when getMessage is null.
				String message = ex.getMessage();
				if (message == null) {
					message = ex.getClass().getCanonicalName();
				}
				Log.e("LOADING_SCORES", message);
			}

			@Override
			public void onOperationSuccess(List<TestExecInfo> result) {
				setupMyTestsList(result);
			}
		};

		// A current user is required here, because its social id keys the server query.
		String userSocialId = getMeitApplication().getCurrentUser()
				.getSocialId();
		getMeitApplication().getServiceClient().getTestExecInfo(userSocialId,
				result);
		return result;

	}

	@Override
	public MeitApplication getMeitApplication() {
		return (MeitApplication) getApplication();
	}

	protected static final String NONE_TEST = "";

	/**
	 * Going home means finishing this activity, so the screen beneath it in the back stack shows
	 * again.
	 */
	public void goHome(Context ctx) {
		finish();
	}

	/**
	 * Adapter over a fixed list: item ids are row positions and are not stable, and every row uses
	 * the same single layout type.
	 */
	public static class MyTestsAdapter extends BaseAdapter implements
			ListAdapter {

		List<TestExecInfo> testsInfoList;
		Context ctx;

		public MyTestsAdapter(List<TestExecInfo> testsInfoList, Context ctx) {
			super();
			this.testsInfoList = testsInfoList;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return testsInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return testsInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Only freshly inflated rows get the app font, since recycled rows already carry it;
			// fillView then rewrites every field, so no value from a previous row remains.
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.my_tests_entry, null);

				MeitApplication.setAppFont(itemView);
			}
			fillView(itemView, position);
			return itemView;
		}

		private void fillView(View itemView, int position) {
			ProgressBar pb = (ProgressBar) itemView
					.findViewById(R.id.scoreProgress);

			TextView textViewMyTestDate = (TextView) itemView
					.findViewById(R.id.textViewMyTestDate);
			TextView textViewMyTestCategory = (TextView) itemView
					.findViewById(R.id.textViewMyTestCategory);
			TextView textViewMyTestTime = (TextView) itemView
					.findViewById(R.id.textViewMyTestTime);
			TextView textViewMyTestMeanScore = (TextView) itemView
					.findViewById(R.id.textViewMyTestMeanScore);
			ImageView imageViewMyTestsTestNumber = (ImageView) itemView
					.findViewById(R.id.imageViewMyTestsTestNumber);
			TextView textViewMyTestsScore = (TextView) itemView
					.findViewById(R.id.textViewMyTestsScore);

			TestExecInfo execInfo = testsInfoList.get(position);
			String date;
			try {
				// Shows only the text before the first space. If the date is null the exception is
				// printed and the date view is cleared.
				String[] dateParts = execInfo.getDate().split(" ");
				date = dateParts[0];
				textViewMyTestDate.setText(date);
			} catch (Exception e) {
				e.printStackTrace();
				textViewMyTestDate.setText("");
			}

			textViewMyTestCategory.setText(R.string.percepcion);
			if (execInfo.getTime() != null) {
				// Rounds the duration to whole seconds, e.g. 75.6 becomes 76, before Utils formats
				// it with the localized hour, minute and second labels.
				long timeInSecs = Math.round(execInfo.getTime());
				String hoursStr = ctx.getResources().getString(
						R.string.activity_mytests_hours);
				String minsStr = ctx.getResources().getString(
						R.string.activity_mytests_mins);
				String secsStr = ctx.getResources().getString(
						R.string.activity_mytests_secs);
				String timeStr = Utils.formatTimeSecsToHoursMinSecs(timeInSecs,
						hoursStr, minsStr, secsStr);
				textViewMyTestTime.setText(timeStr);
			} else {
				textViewMyTestTime.setText("--");
			}
			textViewMyTestMeanScore.setText(ctx.getResources().getString(
					R.string.activity_mytests_average_score)
					+ " "
					+ Double.toString(twoDecimalPlaces(execInfo.getAverage())));

			int resId = getImageResource(execInfo.getTestNumber());
			imageViewMyTestsTestNumber.setImageResource(resId);
			int testScore = execInfo.getResult();
			textViewMyTestsScore.setText(Integer.toString(testScore));
			textViewMyTestsScore.setTextColor(ctx.getResources().getColor(
					getColorResourceForScore(testScore)));

			// Each row gets its own drawable, so its level and colour are its own.
			Drawable customDrawable = ctx.getResources().getDrawable(
					R.drawable.custom_progress);
			if (customDrawable != null)
				pb.setProgressDrawable(customDrawable);
			if (customDrawable instanceof LayerDrawable) {
				// Only layer index 1 of the custom progress drawable is tinted; if that layer is
				// not a ClipDrawable, the bar keeps the drawable's own colours.
				Drawable d = ((LayerDrawable) customDrawable).getDrawable(1);
				setupProgressDrawable(testScore, d);
			}

			// Scales the score against 130 into a percentage: 65 gives 50 and 104 gives 80. A
			// score above 130 gives more than 100, which the bar clamps to its maximum.
			int percentage = (int) Math.round(testScore / 130d * 100);
			pb.setProgress(percentage);

		}

		private void setupProgressDrawable(int testScore, Drawable d) {
			if (d instanceof ClipDrawable) {
				int color = ctx.getResources().getColor(
						getColorResourceForScore(testScore));
				((ClipDrawable) d).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}

		}

		/**
		 * Scores of 100 or more use the high colour, 95 to 99 the mean colour, and anything lower,
		 * including negatives, the low colour; e.g. 97 gives the mean colour.
		 */
		private int getColorResourceForScore(int score) {
			int color = R.color.meit_low_score_text_color;
			if (score >= 100)
				color = R.color.meit_high_score_text_color;
			else if (score < 100 && score >= 95)
				color = R.color.meit_mean_score_text_color;
			return color;
		}

		/**
		 * Rounds to hundredths through Math.round on the value times 100, e.g. 3.146 becomes
		 * 314.6, then 315, then 3.15.
		 */
		private Double twoDecimalPlaces(double number) {
			return (double) Math.round(100 * number) / 100;
		}

		/**
		 * Only "2", in any letter case, selects the second image; null, "1" or any other value
		 * such as "3" falls back to the first.
		 */
		private int getImageResource(String testNumber) {
			int res = R.drawable.testn1;
			if (testNumber != null && !testNumber.equalsIgnoreCase("1")) {
				if (testNumber.equalsIgnoreCase("2"))
					res = R.drawable.testn2;
			}
			return res;
		}

		@Override
		public boolean isEmpty() {
			return testsInfoList.size() == 0;
		}

		/**
		 * Because observers are dropped, notifyDataSetChanged reaches no list; new data is shown
		 * by setting a new adapter, as setupMyTestsList does.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Nothing to do here
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Nothing to do here
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public MeitApplication getApplication() {
			return (MeitApplication) ctx.getApplicationContext();
		}

		private static String PICTURE_PROGRESS = "PICTURE_PROGRESS";

		/**
		 * Adds an indeterminate spinner tagged so that removeProgressBar can find it later; the
		 * spinner is also returned to the caller.
		 */
		public static View setProgressBar(FrameLayout layout, Context context) {
			ProgressBar pb = new ProgressBar(context);
			pb.setTag(PICTURE_PROGRESS);
			pb.setIndeterminate(true);
			layout.addView(pb);
			return pb;
		}

		/**
		 * findViewWithTag returns only the first match, so each call removes one spinner; two
		 * setProgressBar calls need two removals.
		 */
		public static void removeProgressBar(FrameLayout fl) {
			View view = fl.findViewWithTag(PICTURE_PROGRESS);
			if (view != null)
				fl.removeView(view);
			fl.invalidate();
		}
	}

}
