/*
 * Presents a chart step as a 10 by 10 emotion grid and records the touched cell as two answer
 * items, column as item 1 and row as item 2. onCreateView picks one of three selection listeners
 * from the step. Variable charts store the cell and show its label at once, and plain charts store
 * it without a label. Neighbourhood charts store the cell provisionally on touch release and open
 * ChoicesDialogFragment with the labels of that cell and its neighbours; picking one stores its
 * cell under the final suffix through setValuesAndLabel, which also re-enables the next button.
 * The showingDialog flag, cleared only by setOrUpdateNextButtonState, keeps a second dialog from
 * opening while one is up.
 */
package com.dravelio.meit.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelio.meit.MainTestActivity;
import com.dravelio.meit.MeitApplication;
import com.dravelio.meit.R;
import com.dravelio.meit.components.StateSelector;
import com.dravelio.meit.components.TextProgressBarDelegate;
import com.dravelio.meit.objectmodel.ChartTestStep;
import com.dravelio.meit.objectmodel.LabelsDefinition;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;

import java.util.ArrayList;
import java.util.List;

public class StepGraphicFragment extends StepBaseFragment {

	/**
	 * Passed as the suffix to setAnswerValue for a cell picked in the choices dialog; the
	 * provisional cell written on touch release uses the overload without a suffix.
	 */
	static String FINAL_ANSWER = "final";

	/**
	 * Dialog listing the labels around one grid cell; it needs setIndexes, setLabelsDefinition and
	 * setFragment before it is shown, and a pick is forwarded to the step fragment.
	 */
	public static class ChoicesDialogFragment extends DialogFragment {
		LabelsDefinition labels;
		Fragment fragment;

		/**
		 * Stays -1 until setIndexes is called; onSaveInstanceState keeps both so a recreated
		 * dialog rebuilds the same list.
		 */
		private int row = -1;
		private int col = -1;
		private static final String ROW_KEY = "CHOICES_ROW";
		private static final String COL_KEY = "CHOICES_COL";

		@SuppressLint("DefaultLocale")
		public List<String> getChoices() {
			// Walks the 3 by 3 block centred on (row, col) row by row, skipping cells off the
			// grid, and includes the centre cell itself. For row 0, col 0 only (0,0), (0,1), (1,0)
			// and (1,1) remain, positions 0, 1, 10 and 11, giving four labels; an inner cell gives
			// nine.
			List<String> choices = new ArrayList<String>();
			// obtain all elements with a distance of one from the
			// c,r position...

			for (int r = row - 1; r <= row + 1; r++)
				for (int c = col - 1; c <= col + 1; c++) {
					if (r <= 9 && r >= 0 && c <= 9 && c >= 0) {
						int position = getPosition(r, c);
						String label = labels.getLabelAt(position);
						// The upper-cased text is what the click handler later passes to
						// getLabelPosition.
						choices.add(label.toUpperCase());
					}
				}
			return choices;
		}

		public void setLabelsDefinition(LabelsDefinition labels) {
			this.labels = labels;
		}

		public void setIndexes(int row, int col) {
			this.row = row;
			this.col = col;
		}

		/**
		 * The fragment is also kept as the target fragment, which the fragment manager restores
		 * when it recreates this dialog.
		 */
		public void setFragment(Fragment fragment) {
			this.fragment = fragment;
			setTargetFragment(fragment, 0);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(ROW_KEY, row);
			outState.putInt(COL_KEY, col);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A dialog recreated by the system, e.g. on rotation, gets its cell, labels and step
			// fragment back here.
			if (savedInstanceState != null) {
				setIndexes(savedInstanceState.getInt(ROW_KEY), savedInstanceState.getInt(COL_KEY));
				setLabelsDefinition(((MeitApplication) getActivity().getApplication()).getLabelsDefinition());
				setFragment(getTargetFragment());
			}
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The list is final so the click listener indexes the same labels the dialog shows;
			// which is the index into that list.
			final List<String> choices = getChoices();
			builder.setItems(choices.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String text = choices.get(which);
					// The picked label is mapped back to a grid position and split into row and
					// column, e.g. position 37 gives row 3, column 7.
					int position = labels.getLabelPosition(text);
					int col = getPositionColumn(position);
					int row = getPositionRow(position);
					Fragment fragment = ChoicesDialogFragment.this.fragment;
					// setValuesAndLabel with the final suffix stores the cell, shows the label and
					// re-enables the next button, which also clears showingDialog.
					if (fragment != null && ( fragment instanceof StepGraphicFragment ) ){
						((StepGraphicFragment)fragment).setValuesAndLabel(row, col, FINAL_ANSWER, true);
					}
				}
			});
			builder.setCancelable(true);
			builder.setTitle(R.string.str_select_aprox_emotion_dialog_title);
			// Cancel here and the back key in onCancel both re-enable the next button that
			// showDialog disabled and clear showingDialog, so another touch can open a new dialog.
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// enable button state.
					StepGraphicFragment fragment = getStepFragment();
					if (fragment != null)
						fragment.setOrUpdateNextButtonState(true);

				}
			});
			// Create the AlertDialog object and return it
			return builder.create();
		}

		/**
		 * DialogFragment makes itself its dialog's cancel listener, so the back key comes here.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// enable button state.
			StepGraphicFragment fragment = getStepFragment();
			if (fragment != null)
				fragment.setOrUpdateNextButtonState(true);
		}

		/**
		 * Null when no fragment was set or it is not a StepGraphicFragment, so callers check
		 * before using it.
		 */
		public StepGraphicFragment getStepFragment() {
			return ( fragment != null && ( fragment instanceof StepGraphicFragment ) ) ? (StepGraphicFragment)fragment : null;
		}
	}

	/**
	 * Side length of the square grid; the three position helpers below convert between a row-major
	 * position and its row and column with it.
	 */
	private static final int GRID_SIZE = 10;


	GestureDetector detector;

	StateSelector selector;

	LabelsDefinition labelsDefinition;

	//
	// Set while the choices dialog is shown, to avoid
	// double dialog calls.
	//
	boolean showingDialog;

	/**
	 * Row-major layout: row 3, col 7 gives 3*10+7 = 37, and back, 37/10 = 3 and 37%10 = 7. Cells
	 * inside the grid have positions 0 to 99.
	 */
	public static int getPositionRow(int pos) {
		return (pos / GRID_SIZE);
	}

	public static int getPositionColumn(int pos) {
		return (pos % GRID_SIZE);
	}

	public static int getPosition(int row, int col) {
		return (row * GRID_SIZE + col);
	}

	TextView textEmotion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View resultView = inflater.inflate(R.layout.step_grafic_fragment, null);

		textEmotion = (TextView)resultView.findViewById(R.id.textViewEmotion);

		// The step adapter is cast to ChartTestStep, so this fragment only works for chart steps;
		// its emotion value is shown until a selection or the variable case replaces it.
		ChartTestStep step = (ChartTestStep) getStepAdapter();
		ChartTestStep.EmotionInfo info = step.getEmotionInfo();

		textEmotion.setText(info.getEmotionValue());
		//
		// the selection component
		//
		selector = (StateSelector)resultView.findViewById(R.id.selectorComponent);

		MeitApplication app = (MeitApplication) getActivity().getApplication();
		labelsDefinition = app.getLabelsDefinition();

		// Only one listener is installed, and the variable check comes first, so it wins when a
		// step also reports neighbourhood choice.
		if ( step.isVariable() ){
			//
			// This is the variable chart. The actual selected
			// emotion is the element shown.
			//
			//
			textEmotion.setText(R.string.tuestado);
			selector.setSelectionListener(new StateSelector.OnSelectionChanged() {
				@Override
				public void onSelectionChanged(StateSelector component,
						int row, int col, Point selPoint, MotionEvent event) {
					// Every selection change stores the cell without a suffix and shows its label.
					setValuesAndLabel(row, col, true);
				}
			});
		}else if (step.isNeighborhoodChoosable()) {

		// Defers the choice to a dialog opened on touch release; see SelectionListener.
		selector.setSelectionListener(new SelectionListener());

		}else{
			//
			// Plain selection, without choosing among the
			// neighbouring emotions.
			//
			selector.setSelectionListener(new StateSelector.OnSelectionChanged() {
				@Override
				public void onSelectionChanged(StateSelector component,
						int row, int col, Point selPoint, MotionEvent event) {
					// Stores the cell but leaves textEmotion as set above.
					setValuesAndLabel(row, col, false);
				}
			});
		}

		// These run before setupUserInterface, which may call setValuesAndLabel on a restored
		// answer and so needs textEmotion and labelsDefinition already set.
		prepareSelector(selector);
		setupFonts(resultView);
		setupUserInterface(savedInstanceState != null);

		return resultView;
	}

	
	private ChartTestStep getChartTestStep(){
		return (ChartTestStep)getStepAdapter();
	}

	public void showContextHelpInfo() {
		// The key combines this class name and the current test name, so the contextual help is
		// keyed per class and per test.
		String ctx_help_key = String.format("CTX_HELP_%s_test_%s", this.getClass().getName(), getCurrentTestName());
		boolean delete = false;
		if( delete ){
			SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor ed = prefs.edit();
			ed.remove(ctx_help_key);
			ed.commit();
		}
		showContextualHelpInfo(R.string.stepchart_ctx_help, R.layout.contextual_info_fragment, null, ctx_help_key);
	}

	/**
	 * Text item for the low and high end labels; it leaves the paint as the delegate set it.
	 */
	private class TextItemLoHi implements TextProgressBarDelegate.TextItem {
		private String stringToShow;

		public TextItemLoHi(String stringToShow) {
			this.stringToShow = stringToShow;
		}

		@Override
		public String getText() {
			return stringToShow;
		}

		@Override
		public void setupPaint(Paint paint) {
			// do nothing at all...
		}
	}

	/**
	 * Text item for the axis name in the middle, drawn in the app text colour.
	 */
	private class TextItemMiddleText implements TextProgressBarDelegate.TextItem {
		private String stringToShow;

		public TextItemMiddleText(String stringToShow) {
			this.stringToShow = stringToShow;
		}

		@Override
		public String getText() {
			return stringToShow;
		}

		@Override
		public void setupPaint(Paint paint) {
			//
			// Show the text with a different color than the default ones.
			//
			int textColor = getResources().getColor(R.color.meit_text_color);
			paint.setColor(textColor);
		}

	}

	/**
	 * Each list is cleared first so repeated calls do not stack labels. Items go in the order
	 * high, name, low on the vertical bar and low, name, high on the horizontal bar.
	 */
	public void prepareSelector(StateSelector selector) {
		// prepare the text to show in position in the controls.
		// vertical selector first.

		TextProgressBarDelegate delegateV = selector.getVerticalProgressBar().getDelegate();
		delegateV.getTexts().clear();
		delegateV.getTexts().add(new TextItemLoHi(getResources().getString(R.string.str_activation_high)));
		delegateV.getTexts().add(new TextItemMiddleText(getResources().getString(R.string.str_activation)));
		delegateV.getTexts().add(new TextItemLoHi(getResources().getString(R.string.str_activation_low)));

		TextProgressBarDelegate delegateH = selector.getHorizontalProgressBar().getDelegate();
		delegateH.getTexts().clear();
		delegateH.getTexts().add(new TextItemLoHi(getResources().getString(R.string.str_sensation_low)));
		delegateH.getTexts().add(new TextItemMiddleText(getResources().getString(R.string.str_sensation)));
		delegateH.getTexts().add(new TextItemLoHi(getResources().getString(R.string.str_sensation_high)));

	}

	/**
	 * Does nothing before onCreateView has set selector.
	 */
	public void initSelectorPosition() {
		if (selector != null) {
			selector.setThumbDefaultPosition();
		}
	}

	/**
	 * Listener for neighbourhood charts; it keeps the last cell reported so the release event
	 * opens the dialog for the cell under the finger when it lifts.
	 */
	private class SelectionListener implements StateSelector.OnSelectionChanged {

		int lastRow = -1;
		int lastCol = -1;
		ChoicesDialogFragment dialog;
		private String choicesDialogTag = "ChoicesDialog";

		public SelectionListener() {
		}

		@Override
		public void onSelectionChanged(StateSelector component, int row,
				int col, Point selPoint, MotionEvent event) {
			lastRow = row;
			lastCol = col;

			// Other events only update lastRow and lastCol; only ACTION_UP opens the dialog.
			if (event.getAction() == MotionEvent.ACTION_UP)
				showDialog();
		}

		private void showDialog() {
			int row = lastRow;
			int col = lastCol;
			// showingDialog stays true until a label is picked or the dialog is cancelled, so a
			// second release meanwhile opens nothing.
			if (!showingDialog) {

				lastRow = row;
				lastCol = col;

				// disable the next navigation button while showing our dialog.
				setOrUpdateNextButtonState(false);
				// Set after that call, which clears it.
				showingDialog = true;
				// Show the dialog
				FragmentManager manager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				// An older dialog under the same tag is removed in the same transaction that adds
				// the new one, and the transaction goes on the back stack.
				Fragment prev = manager.findFragmentByTag(choicesDialogTag);
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				dialog = new ChoicesDialogFragment();

				
				// set the "temp" values in the answers...
				//
				setAnswerValue(Integer.valueOf(1), col);
				setAnswerValue(Integer.valueOf(2), row);

				dialog.setIndexes(row, col);
				dialog.setLabelsDefinition(labelsDefinition);
				// setFragment also makes this fragment the target, which is how a recreated dialog
				// finds it again.
				dialog.setFragment(StepGraphicFragment.this);
				dialog.show(ft, choicesDialogTag);
				Log.d("DIALOG_SHOWN", "dialog is being show");
			}
		}

	}

	/**
	 * Stores without a suffix.
	 */
	private void setValuesAndLabel(int row, int col, boolean includeLabel) {
		setValuesAndLabel(row, col, "", includeLabel);
	}

	/**
	 * Stores col as answer item 1 and row as item 2 under the given suffix, optionally shows the
	 * label at row*10+col, re-enables the next button, clearing showingDialog, then requests the
	 * context help. Row and column are expected to lie in 0 to 9.
	 */
	final void setValuesAndLabel(int row, int col, String subfix, boolean includeLabel) {

		int pos = getPosition(row, col);
		
		if (includeLabel) {
			String label = labelsDefinition.getLabelAt(pos);
			textEmotion.setText(label.toUpperCase());
		}

		setAnswerValue(Integer.valueOf(1), subfix, col);
		setAnswerValue(Integer.valueOf(2), subfix, row);

		setOrUpdateNextButtonState(true);
		
		//
		// Ensure help info is shown.
		//
		showContextHelpInfo();
	}

	/**
	 * The button changes only when hosted by MainTestActivity, but showingDialog is cleared in
	 * every case, which is what lets the next dialog open.
	 */
	final void setOrUpdateNextButtonState(boolean activate) {
		Activity act = getActivity();
		if (act instanceof MainTestActivity) {
			((MainTestActivity) act).disableEnableNextButton(activate);
		}
		this.showingDialog = false;
	}

	@Override
	protected void setupUserInterface(boolean instanceSaved) {
		// On recreation the cell is read back from answer items 1 and 2, the ones stored without a
		// suffix; the label is shown again only for variable charts. If either reader returns -1,
		// nothing is restored.
		if (instanceSaved) {
			int col = getColFromAnswers();
			int row = getRowFromAnswers();			
			boolean includeLabels = getChartTestStep().isVariable();
			if ( col != -1 && row != -1 )
				setValuesAndLabel(row, col, includeLabels);
		}
	}

	private int getColFromAnswers() {
		TestQuestionAnswer.AnswerItem answerItemCol = getAnswerItemForItemNumber(1);
		int col = -1;
		// Any exception, such as a missing item or non-numeric text, leaves col at -1.
		try{
			col = Integer.parseInt( answerItemCol.getAnswerValue() );
		}catch( Exception ex ){
			//
			// place holder. Depending of the
			// scenario this throws different exceptions.
		}
		return col;
	}

	private int getRowFromAnswers() {
		TestQuestionAnswer.AnswerItem answerItemRow = getAnswerItemForItemNumber(2);
		int row = -1;
		// Same rule as getColFromAnswers, for answer item 2.
		try{
			row = Integer.parseInt( answerItemRow.getAnswerValue() );
		}catch( Exception ex ){
			//
			// place holder. Depending of the
			// scenario this throws different exceptions.
		}
		return row;
	}

}
