/*
 * Represents one image step of an ImagesWizard as a wizard page. It holds its position, drawable
 * resource and name, and builds an ImageViewFragment that carries the resource and name as
 * arguments. It always allows leaving, and its enter, leave and position callbacks only log.
 */
package com.dravelio.meit.fragments;

import android.os.Bundle;
import android.util.Log;

import com.dravelio.meit.components.Wizard;
import com.dravelio.meit.components.WizardPage;

public class ImagePage implements WizardPage {

	ImageViewFragment fragment = null;
	private ImagesWizard wizard;
	private int pos;
	private int imageResource;
	private String imageResourceName;

	public ImagePage(ImagesWizard wizard, int pos, int imageResource, String imageName) {
		this.wizard = wizard;
		this.pos = pos;
		this.imageResource = imageResource;
		this.imageResourceName = imageName;
	}

	@Override
	public void onLeavePage() {
		Log.d("IMAGE_PAGE", "Leaving image page (" + imageResourceName + ")" + Integer.toString(pos));
	}

	@Override
	public void onEnterPage() {
		Log.d("IMAGE_PAGE", "Entering image page (" + imageResourceName + ")" + Integer.toString(pos));
	}

	@Override
	public Wizard getWizard() {
		return wizard;
	}

	@Override
	public String getPageTitle() {
		return "";
	}

	@Override
	public int getPagePosition() {
		Log.d("IMAGE_PAGE", "Getting image page pos (" + imageResourceName + ")" + Integer.toString(pos));
		return pos;
	}

	@Override
	public Object getPageFragment() {
		// The fragment is made on the first request and then reused, so every later call returns
		// the same instance with the same arguments.
		if (fragment == null) {
			fragment = new ImageViewFragment();
			Bundle imageBundle = new Bundle();
			imageBundle.putInt(ImageViewFragment.IMAGE_RESOURCE, imageResource);
			imageBundle.putString(ImageViewFragment.IMAGE_RESOURCE_NAME, imageResourceName);
			fragment.setArguments(imageBundle);
		}
		return fragment;
	}

	@Override
	public boolean canLeave() {

		// No check ever blocks moving away from an image page.
		return true;
	}

}
