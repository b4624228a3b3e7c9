/*
 * Shows one titled paragraph of app information, choosing which paragraph from the action string
 * passed in its arguments. setArguments stores the action. onCreateView inflates the layout, fills
 * the title and text from the application object for that action, and then applies the app font to
 * the view tree.
 */
package com.dravelio.meit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelio.meit.MeitActivity;
import com.dravelio.meit.MeitApplication;
import com.dravelio.meit.R;

public class InfoFragment extends Fragment {

	private TextView textViewTitle;
	private TextView textViewParagraph1;
	String action = null;

	public InfoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.info_paragraphs_fragment, null);
		textViewTitle = (TextView) resultView.findViewById(R.id.textViewTitle);
		textViewParagraph1 = (TextView) resultView.findViewById(R.id.textViewParagraph1);
		fillData();
		setupFonts(resultView);
		return resultView;
	}

	public void setupFonts(View resultView) {
		// Looks first for a content view inside the inflated layout. If none is found, the root is
		// used when it is a ViewGroup; otherwise the font is left unchanged.
		ViewGroup vgroup = (ViewGroup) resultView.findViewById(android.R.id.content);
		if (vgroup == null && resultView instanceof ViewGroup) {
			vgroup = (ViewGroup) resultView;
		}
		if (vgroup != null) {
			MeitApplication.setAppFont(vgroup);
		}
	}

	@Override
	public void setArguments(Bundle args) {
		action = args.getString(MeitActivity.INFO_ACTION_KEY);
		super.setArguments(args);
	}

	private void fillData() {
		// With no action, or with one that matches none of the three names ignoring case, the
		// title and paragraph keep the layout's own text.
		if (action != null) {
			if (action.equalsIgnoreCase(MeitActivity.ActionHow)) {
				String how = getMeitApplication().getHow();
				textViewParagraph1.setText(how);
				textViewTitle.setText(R.string.info3label);
			} else if (action.equalsIgnoreCase(MeitActivity.ActionImportance)) {
				String importance = getMeitApplication().getImportance();
				textViewTitle.setText(R.string.info2label);
				textViewParagraph1.setText(importance);
			} else if (action.equalsIgnoreCase(MeitActivity.ActionWhats)) {
				String whats = getMeitApplication().getWhats();
				textViewTitle.setText(R.string.info1label);
				textViewParagraph1.setText(whats);
			}
		}
	}

	private MeitApplication getMeitApplication() {
		// Valid only while the fragment is attached, as it is during onCreateView, where fillData
		// calls it.
		return ((MeitApplication) getActivity().getApplication());
	}
}
