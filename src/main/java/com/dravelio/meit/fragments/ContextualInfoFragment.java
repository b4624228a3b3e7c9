package com.dravelio.meit.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravelio.meit.R;

public class ContextualInfoFragment extends DialogFragment {

	public static String MESSAGE_RESOURCE_KEY = "MESSAGE_RESOURCE_KEY";
	public static String LAYOUT_RESOURCE_KEY = "LAYOUT_RESOURCE_KEY";
	/**
	 * This value ends with a space. Readers and writers must both use the constant, not a typed
	 * literal.
	 */
	public static String IMAGES_RESOURCE_KEY = "IMAGES_RESOURCE_KEY ";

	int[] imageResources;
	int layoutResource;
	int messageResource;

	public ContextualInfoFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The system recreates this fragment, e.g. on rotation, without calling setArguments, so
		// the values are read again from the kept arguments.
		if (savedInstanceState != null) {
			this.messageResource = getArguments().getInt(MESSAGE_RESOURCE_KEY);
			this.layoutResource = getArguments().getInt(LAYOUT_RESOURCE_KEY);
			this.imageResources = getArguments().getIntArray(IMAGES_RESOURCE_KEY);
		}

		View resultView = inflater.inflate(layoutResource, null);
		TextView textView = (TextView) resultView.findViewById(R.id.textViewInfo);
		Button btn = (Button) resultView.findViewById(R.id.buttonOK);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				dismiss();

			}
		});

		getDialog().setTitle(R.string.ctx_help_title);
		String messageString = getResources().getString(this.messageResource);
		String imagePlacer = "%i%";
		// resultString has every placeholder replaced by one space, which carries its image. Each
		// loop pass replaces only the first one in messageString, so every found position is also
		// an index into resultString.
		String resultString = messageString.replaceAll(imagePlacer, " ");

		int initialPos = 0;
		int i = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder(resultString);

		// each placeholder is replaced and an image span is set at its position
		while (messageString.indexOf(imagePlacer, initialPos) != -1) {
			int position = messageString.indexOf(imagePlacer,initialPos);
			messageString = messageString.replaceFirst(imagePlacer, " ");
			Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),this.imageResources[i]);
			ssb.setSpan(new ImageSpan(getActivity(), imageBitmap),position,position+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			initialPos  = position+1;
			i++;
		}
		textView.setText(ssb,TextView.BufferType.SPANNABLE);
		return resultView;

	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Values are read as soon as arguments are set, so args must not be null. A missing int
		// key reads as 0.
		this.messageResource = args.getInt(MESSAGE_RESOURCE_KEY);
		this.layoutResource  = args.getInt(LAYOUT_RESOURCE_KEY);
		if(args.containsKey(IMAGES_RESOURCE_KEY)){
			imageResources  = args.getIntArray(IMAGES_RESOURCE_KEY);
		}
		
	}

}
