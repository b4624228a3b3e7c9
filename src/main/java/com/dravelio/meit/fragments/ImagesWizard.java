/*
 * Builds an image wizard from two parallel lists, turning each image id into an ImagePage at its
 * list index, with the name at that same index.
 */
package com.dravelio.meit.fragments;

import com.dravelio.meit.components.BaseWizard;

import java.util.List;

public class ImagesWizard extends BaseWizard {

	private List<Integer> images;
	private List<String> imagesNames;

	public ImagesWizard(List<Integer> images, List<String> imagesNames) {
		this.images = images;
		this.imagesNames = imagesNames;
		createPages();
	}

	private void createPages() {
		int pagePosition = 0;
		for (Integer image : images) {
			// Needs a name for every image, because a shorter names list makes get throw.
			String imageName = imagesNames.get(pagePosition);
			addPage(new ImagePage(this, pagePosition, image, imageName));
			pagePosition++;
		}

	}
}
