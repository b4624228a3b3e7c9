/*
 * Shows one drawable in an image view, taking the resource id and a name from its arguments; the
 * name appears only in the lifecycle log lines. setArguments must run before onCreateView, because
 * the fields it fills decide which image is shown. A tap on the image shows a long toast.
 */
package com.dravelio.meit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravelio.meit.R;

public class ImageViewFragment extends Fragment {

	public static String IMAGE_RESOURCE = "IMAGE_RESOURCE";
	public static String IMAGE_RESOURCE_NAME = "IMAGE_RESOURCE_NAME";
	/**
	 * -1 marks that no resource was given, and it stays -1 only if setArguments is never called.
	 */
	private int imageResource = -1;
	private String imageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("IMAGE_FRAG", "creating fragment " + imageName);
		View resultView = inflater.inflate(R.layout.image_layout_fragment, null);
		ImageView imageView = (ImageView) resultView.findViewById(R.id.imageView);
		// Any value other than -1 is passed straight to setImageResource.
		if (imageResource != -1) {
			imageView.setImageResource(imageResource);
		} else {
			// Without a resource, the fallback drawable is stored and shown.
			imageResource = R.drawable.man;
			imageView.setImageResource(imageResource);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(ImageViewFragment.this.getActivity(), "Clicking on Image", Toast.LENGTH_LONG).show();
			}
		});
		return resultView;

	}

	@Override
	public void setArguments(Bundle args) {
		// super runs first so the fragment keeps the bundle as well as copying its values into the
		// fields below.
		super.setArguments(args);
		// getInt gives 0 when IMAGE_RESOURCE is absent.
		imageResource = args.getInt(IMAGE_RESOURCE);
		imageName = args.getString(IMAGE_RESOURCE_NAME);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("IMAGE_FRAG", "attaching fragment " + imageName);
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		Log.d("IMAGE_FRAG", "destring fragment view " + imageName);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d("IMAGE_FRAG", "dettaching fragment " + imageName);
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d("IMAGE_FRAG", "hidden changed to " + Boolean.toString(hidden) + " in " + imageName);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		Log.d("IMAGE_FRAG", "destroying fragment " + imageName);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Log.d("IMAGE_FRAG", "onStart() fragment " + imageName);
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The log line is written only for a page that becomes visible and whose name contains
		// "p2".
		if (isVisibleToUser && imageName.contains("p2")) {
			Log.d("IMAGE_FRAG", "setting hint in" + imageName);
		}
	}

}
