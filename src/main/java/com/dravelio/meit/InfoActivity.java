/*
 * Presents three swipeable information pages with a circle indicator, a home button that closes
 * the screen and a button that opens the levels screen for a test. Each page is a new InfoFragment
 * whose arguments carry an action string under INFO_ACTION_KEY, chosen by page position. The pager
 * must be created before the indicator because setupIndicator binds the indicator to mPager.
 */
package com.dravelio.meit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dravelio.meit.fragments.InfoFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class InfoActivity extends MeitActivity {

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
    private CirclePageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);
		
		LinearLayout btnHome = (LinearLayout) findViewById(R.id.buttonInfoHome);
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vt) {
				InfoActivity.this.finish();
			}
		});

		LinearLayout startTestInfoButton = (LinearLayout) findViewById(R.id.startTestInfoButton);
		setupStartTestInfoButton(startTestInfoButton);

		setupFonts();
		setupViewPager();
		setupIndicator();
	}

	private void setupIndicator() {
	    indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setFillColor(getResources().getColor(R.color.meit_blue_bkg));
        indicator.setCentered(true);
        indicator.setAutoRadius(true);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setViewPager(mPager);
        indicator.setPageColor(getResources().getColor(R.color.meit_indicator_not_current_page_color1));
        indicator.setReactOnTouch(false);
        indicator.setShowTextInCircle(false);
	}
	
	private void setupViewPager() {
		mPager = (ViewPager) findViewById(R.id.infopager);
		mPagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
	}

	private void setupStartTestInfoButton(LinearLayout startTestInfoButton) {
		startTestInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vt) {
				// Unlike the home button, this does not finish the info screen, so it remains
				// beneath the levels screen.
				startActivity(LevelsActivity.class,
						MeitActivity.ActionTest);
			}
		});
	}

	/**
	 * Builds page fragments on demand through getItem; NUM_PAGES fixes the count at three,
	 * matching positions 0 to 2 in the switch.
	 */
	private class InfoPagerAdapter extends FragmentStatePagerAdapter {

		private static final int NUM_PAGES = 3;

		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			InfoFragment fragment = new InfoFragment();
			Bundle bundle = new Bundle();
			// A position outside 0 to 2 would leave this empty string as the page's action.
			String action = "";
			switch (position) {
			case 0:
				action = MeitActivity.ActionWhats;
				break;
			case 1:
				action = MeitActivity.ActionHow;
				break;
			case 2:
				action = MeitActivity.ActionImportance;
				break;
			}
			bundle.putString(MeitActivity.INFO_ACTION_KEY, action);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

	}
}
