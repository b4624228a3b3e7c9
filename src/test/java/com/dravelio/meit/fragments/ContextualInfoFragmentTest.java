/*
 * Shows the help dialog in a host whose resources substitute a short message, then inspects the
 * dialog's text. The placeholder must become one image span, and the fragment manager must restore
 * the dialog with the same text after the host is recreated.
 */
package com.dravelio.meit.fragments;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dravelio.meit.MainTestActivityTest;
import com.dravelio.meit.MeitTestCase;
import com.dravelio.meit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The contextual help dialog: its message with the images in place of the placeholders.
 */
public class ContextualInfoFragmentTest extends MeitTestCase {

	/** A host whose help message ends with an image placeholder. */
	public static class Host extends FragmentActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built once and cached, so every caller sees the same overridden Resources.
			if (resources == null) {
				Resources res = super.getResources();
				resources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only the message read through getString(int) is replaced; the
						// placeholder "%i%" sits at the very end to test that edge.
						return id == R.string.stepchart_ctx_help ? "Tap %i%" : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	private static ActivityController<Host> showHelp() {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Bundle args = new Bundle();
		args.putInt(ContextualInfoFragment.MESSAGE_RESOURCE_KEY, R.string.stepchart_ctx_help);
		args.putInt(ContextualInfoFragment.LAYOUT_RESOURCE_KEY, R.layout.contextual_info_fragment);
		args.putIntArray(ContextualInfoFragment.IMAGES_RESOURCE_KEY, new int[] { R.drawable.refresh });
		ContextualInfoFragment help = new ContextualInfoFragment();
		help.setArguments(args);
		help.show(controller.get().getSupportFragmentManager(), "HELP");
		// Idling lets the show transaction commit, so the dialog and its views exist.
		MainTestActivityTest.idle();
		return controller;
	}

	private static Spanned message(Host host) {
		// Found by the tag it was shown with; after recreation this is the restored fragment.
		DialogFragment help = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("HELP");
		return (Spanned) ((TextView) help.getDialog().findViewById(R.id.textViewInfo)).getText();
	}

	@Test
	public void placeholderAtTheEndShowsItsImage() {
		Spanned text = message(showHelp().get());
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The span starts at 4, just after "Tap ".
		assertEquals(4, text.getSpanStart(images[0]));
	}

	@Test
	public void helpIsShownAgainAfterRotation() {
		Host host = showHelp().recreate().get();
		MainTestActivityTest.idle();
		// Five characters: "Tap " plus one character carrying the image in place of the
		// three-character placeholder.
		assertEquals("Tap  ", message(host).toString());
	}
}
