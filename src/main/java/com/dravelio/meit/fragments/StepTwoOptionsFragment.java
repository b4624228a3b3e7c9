/*
 * Lets the user drag two text labels onto two images and scores the pairing. onCreateView fills
 * the labels and images from the step's first two choices and image options, then attaches a touch
 * listener to each label. While a label is dragged, changeLabelPosition records an answer and a
 * pairing in currentAssignment whenever the label overlaps an image. On release the other label
 * snaps onto the remaining image, and setupUserInterface rebuilds both positions from a saved
 * answer.
 */
package com.dravelio.meit.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelio.meit.R;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TwoChoiceTestStep;

public class StepTwoOptionsFragment extends StepBaseFragment {
	/**
	 * Answers are stored as strings: "3" marks the right pairing and "0" the wrong one.
	 * setupUserInterface reads a restored answer by comparing it with ANSWER_RIGHT.
	 */
	private static String ANSWER_RIGHT = Integer.toString(3);
	private static String ANSWER_WRONG = Integer.toString(0);

	TextView buttonOption1;
	TextView buttonOption2;
	
	ImageView imageViewTop;
	ImageView imageViewBottom;
	
	/**
	 * Last pairing detected during a drag. It stays null until a label first overlaps an image,
	 * and it is rebuilt from the saved answer on restore.
	 */
	AssignedLabel currentAssignment;
	View resultView;
	
	/**
	 * Offset between the raw touch point and the dragged label's left and top margins. It is
	 * captured on ACTION_DOWN so the label keeps its grab point while moving.
	 */
	private int xDelta;
	private int yDelta;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		resultView = inflater.inflate(R.layout.step_twooptions_fragment, null);
		// The step must hold at least two choices and two image options, or the get(0) and get(1)
		// calls below throw.
		TwoChoiceTestStep step = (TwoChoiceTestStep)getStepAdapter();
		
		//option1
		buttonOption1 = (TextView) resultView.findViewById(R.id.textTwoOptionsLabel1);
		String option1Text = step.getChoices().get(0).getChoiceText();
		buttonOption1.setText(option1Text);
		buttonOption1.bringToFront();
		
		//option 2
		buttonOption2 = (TextView) resultView.findViewById(R.id.textTwoOptionsLabel2);
		String option2Text = step.getChoices().get(1).getChoiceText();
		buttonOption2.setText(option2Text);
		buttonOption2.bringToFront();
		
		//Images
		this.imageViewTop = (ImageView)resultView.findViewById(R.id.imageOption1);
		this.imageViewBottom = (ImageView)resultView.findViewById(R.id.imageOption2);
		
		String imageIdentifier = step.getImageOptions().get(0).getImage();
		setupImage(imageViewTop, imageIdentifier);
		
		imageIdentifier = step.getImageOptions().get(1).getImage();
		setupImage(imageViewBottom, imageIdentifier);
		
		setupMotionEvents();
		setupFonts (resultView);
		
		return this.resultView;
	}

	private void setupMotionEvents() {
		this.buttonOption1.setOnTouchListener(new OnTouchListener());
		this.buttonOption2.setOnTouchListener(new OnTouchListener());
	}

	/**
	 * Moves the label by rewriting its left and top margins in place; the view must already carry
	 * RelativeLayout.LayoutParams or the cast fails.
	 */
	private void setViewToXY(View view, int coordX, int coordY ){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.leftMargin=coordX;
		layoutParams.topMargin=coordY;
		layoutParams.rightMargin=-250;
		layoutParams.bottomMargin=-250;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * The top image is tested first, so a label overlapping both images counts as being on the top
	 * one. Option 1 on the bottom image or option 2 on the top image scores right, and the other
	 * two pairings score wrong. No overlap leaves both the answer and the pairing unchanged.
	 */
	private void changeLabelPosition(View view){
        Rect rectViewTop = new Rect();
        Rect rectViewBottom = new Rect();
        Rect labelRect = new Rect();
        
        imageViewTop.getGlobalVisibleRect(rectViewTop);
        imageViewBottom.getGlobalVisibleRect(rectViewBottom);
        
        String right = ANSWER_RIGHT; //"3";
        String wrong = ANSWER_WRONG; //"0";
        view.getGlobalVisibleRect(labelRect);
        
        if (rectViewTop.intersect(labelRect)){
            if (view.equals(buttonOption1)){
                Log.d("BUTTON MOVE","(wrong)option1 moved to image1");
                this.setAnswerValue(wrong);
                this.currentAssignment = AssignedLabel.TOP_LABEL_TOPIMG;
            }
            else{
                Log.d("BUTTON MOVE","(right)option2 moved to image1");
                this.setAnswerValue(right);
                this.currentAssignment = AssignedLabel.BOT_LABEL_TOP_IMG;
            }
        }
        else if (rectViewBottom.intersect(labelRect)){
            if (view.equals(buttonOption1)){
                Log.d("BUTTON MOVE","(right)option1 moved to image2");
                this.setAnswerValue(right);
                this.currentAssignment = AssignedLabel.TOP_LABEL_BOTTIMG;
            }
            else{
                this.currentAssignment = AssignedLabel.BOT_LABEL_BOT_IMG;
                Log.d("BUTTON MOVE","(wrong)option2 moved to image2");
                this.setAnswerValue(wrong);
            }
        }
    }
	
	@Override
	protected void setupUserInterface(boolean instanceSaved) {
		
		// Only a saved instance with a stored answer is restored; otherwise the labels stay at
		// their layout positions.
		if (instanceSaved){
        	TestQuestionAnswer.AnswerItem answerItem = getUniqueAnswerItem();
        	
        	if (answerItem != null){
        		String value = answerItem.getAnswerValue();
        		
        		boolean isRightAnswer =  value.equalsIgnoreCase(ANSWER_RIGHT);
				this.currentAssignment = getAssignment(isRightAnswer);
				doMoveAnimation(this.currentAssignment);
				doMoveAnimation(currentAssignment.getOpposite());
        	}
		}
		
	}

	/**
	 * Rebuilds a pairing that matches changeLabelPosition. Right maps to option 2 on the top
	 * image, whose opposite puts option 1 on the bottom. Wrong maps to option 1 on the top image,
	 * whose opposite puts option 2 on the bottom.
	 */
	private AssignedLabel getAssignment(boolean isRightAnswer) {
		AssignedLabel assignment;
		if (isRightAnswer == false){
			assignment =  AssignedLabel.TOP_LABEL_TOPIMG;
		}
		else{
			assignment =  AssignedLabel.BOT_LABEL_TOP_IMG;
		}
		return assignment;
	}
	
	private enum AssignedLabel{
		TOP_LABEL_TOPIMG,
		TOP_LABEL_BOTTIMG,
		BOT_LABEL_BOT_IMG,
		BOT_LABEL_TOP_IMG ;
		
		/**
		 * Swaps both the label and the image, so the result places the other label on the other
		 * image; applying it twice gives back the starting value.
		 */
		public AssignedLabel getOpposite(){
			AssignedLabel label;
			
			switch (this) {
			case TOP_LABEL_TOPIMG:
				label = BOT_LABEL_BOT_IMG;
				break;
			case TOP_LABEL_BOTTIMG:
				label =  BOT_LABEL_TOP_IMG ;
				break;
			case BOT_LABEL_BOT_IMG:
				label = TOP_LABEL_TOPIMG;
				break;
			case BOT_LABEL_TOP_IMG:
				label =  TOP_LABEL_BOTTIMG;
				break;
			default:
				throw new RuntimeException( "Case not considered in AssignedLabel getOpposite funtion");
			}
			return label;
		}
	}
	

	/**
	 * Runs on release. The dropped label stays where it is and only the other label is snapped,
	 * using the last pairing seen. Does nothing before any overlap.
	 */
	private void doAnimationAssignment() {
		
		if (this.currentAssignment != null){
			doMoveAnimation(currentAssignment.getOpposite());
		}
	}

	
	private void doMoveAnimation(AssignedLabel assign) {
		
		switch (assign) {
		case TOP_LABEL_TOPIMG:
			setToTopLeft(buttonOption1, this.imageViewTop);
			break;
		case TOP_LABEL_BOTTIMG:
			setToTopLeft(buttonOption1, this.imageViewBottom);
			break;
		case BOT_LABEL_BOT_IMG:
			setToTopLeft(buttonOption2, this.imageViewBottom);
			break;
		case BOT_LABEL_TOP_IMG:
			setToTopLeft(buttonOption2, this.imageViewTop);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Replaces the label's layout params with new ones sized from dimension resources and aligned
	 * to the image's left and top edges. Drag margins are dropped and the label sits at the
	 * image's top-left corner; failures are only printed.
	 */
	private void setToTopLeft(View button, ImageView imageView) {
		try {
			
			int w = getResources().getDimensionPixelOffset(R.dimen.twooptions_label_width);
			int h = getResources().getDimensionPixelOffset(R.dimen.twooptions_label_height);
			
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams (
					(ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(w, h));
			
			params.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
			params.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
			
			button.setLayoutParams(params);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void setupImage(ImageView imageView, String imageIdentifier) {
		
		int resource = this.getImageResource(imageIdentifier);
		imageView.setImageResource(resource);
		
	}
    
	private class OnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int X = (int) event.getRawX();
	        final int Y = (int) event.getRawY();
	        // ACTION_MASK strips the pointer index, so secondary-pointer events fall into their
	        // own cases and are ignored. Example: DOWN at raw x 300 with leftMargin 100 gives
	        // xDelta 200, and a MOVE to 350 sets leftMargin 150.
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	            xDelta = X - lParams.leftMargin;
	            yDelta = Y - lParams.topMargin;
	            break;
	        case MotionEvent.ACTION_UP:
	        	doAnimationAssignment();
	        	break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            break;
	        case MotionEvent.ACTION_MOVE:
	            StepTwoOptionsFragment.this.setViewToXY(view, X - xDelta, Y - yDelta);
	            StepTwoOptionsFragment.this.changeLabelPosition(view);
	            break;
	        }

	        resultView.invalidate();
	        // Consuming every event keeps MOVE and UP events coming to this listener after DOWN.
	        return true;
		}
		
	}
}
