package com.dravelio.meit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dravelio.meit.objectmodel.MeitSessionManager.BaseSessionManager;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class SignupActivityTest extends MeitTestCase {

	/**
	 * The media provider's orientation of a picked picture: turned by 90 degrees. Its scan of a
	 * camera's output file gives back the file's URI.
	 */
	public static class PictureProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			// Nothing to set up; returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			// The arg is taken as a file path, and the reply carries that file's URI under
			// EXTRA_STREAM.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// The row holds one value, so the projection must have exactly one column or addRow
			// throws IllegalArgumentException; every query, whatever the URI or selection, answers
			// 90.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 90 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG, the format the tests write.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns no URI, and delete and update change no
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void fill(SignupActivity signup, String name, String email, String password) {
		((EditText) signup.findViewById(R.id.editTextSignupName)).setText(name);
		((EditText) signup.findViewById(R.id.editTextSignupEmailAddress)).setText(email);
		((EditText) signup.findViewById(R.id.editTextSignupPassword)).setText(password);
	}

	private void signUpAndAwaitMenu(SignupActivity signup) {
		signup.findViewById(R.id.buttonSignup).performClick();
		// Sign-up finishes asynchronously; peek leaves the intent in place for the assertion below
		// to take.
		await(() -> shadowOf(signup).peekNextStartedActivity() != null);
		assertEquals(MenuActivity.class.getName(),
				shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The picture the stand-in stored for the user, at the URL ranking rows give.
	 */
	private static byte[] storedPicture(UserInfo user) throws IOException {
		return Utils.inputStreamToByteArray(
				new URL("http://service.example/pictures/" + user.getSocialId()).openStream());
	}

	@Test
	public void signupFromLoginLinkStoresUserWithDefaultPictureAndOpensMenu() throws IOException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.logintextViewSignup).performClick();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		fill(signup, "Ana", "ana@example.com", "secret");
		((Spinner) signup.findViewById(R.id.spinnerSignupAge)).setSelection(2);
		((Spinner) signup.findViewById(R.id.spinnerSignupGender)).setSelection(1);

		signUpAndAwaitMenu(signup);

		// The stored user is the signed-up one, marked as a MEIT login.
		UserInfo user = BaseSessionManager.getUserInfo(app());
		assertEquals("Ana", user.getName());
		assertEquals(SignupInfo.LOGIN_FROM_MEIT, user.getLoginFrom());
		// With no picture chosen, the bytes sent equal the default profile icon resource byte for
		// byte.
		assertArrayEquals(Utils.inputStreamToByteArray(app().getResources()
				.openRawResource(R.drawable.com_facebook_profile_default_icon)), storedPicture(user));
	}

	@Test
	public void pickedPictureIsShownTurnedAndSent() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 2 image; the provider's 90 turns it, so the view should show 2 by 4.
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://pictures/1");
		// Under the picked URI's authority, the provider answers the orientation query with 90.
		Robolectric.buildContentProvider(PictureProvider.class).create("pictures");
		// The resolver serves the PNG bytes for the picked URI; the supplier gives a fresh stream
		// each time the URI is opened.
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked,
				() -> new ByteArrayInputStream(png.toByteArray()));
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();

		// -1 leaves the dialog's default choice, which here starts the picker.
		Intent pick = chooseSource(signup, -1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(signup).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(picked));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) signup
				.findViewById(R.id.imageViewSignupProfilePicture)).getDrawable();
		// Width 2 and height 4: the picture is shown turned by 90 degrees.
		assertEquals(2, shown.getBitmap().getWidth());
		assertEquals(4, shown.getBitmap().getHeight());

		fill(signup, "Ana", "ana@example.com", "secret");
		signUpAndAwaitMenu(signup);

		// The stored bytes equal the original PNG, so the turn only affects what is shown.
		assertArrayEquals(png.toByteArray(),
				storedPicture(BaseSessionManager.getUserInfo(app())));
	}

	/**
	 * Opens the picture-source dialog, clicks the item unless it is -1, presses OK and returns the
	 * intent started.
	 */
	private static Intent chooseSource(SignupActivity signup, int item) {
		signup.findViewById(R.id.imageViewSignupProfilePicture).performClick();
		// The dialog is shown through the main looper; idling first makes it the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item != -1) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling again lets the chosen source's activity start before it is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(signup).getNextStartedActivity();
	}

	@Test
	public void cameraPhotoIsShownAndSentAndTheCameraStaysChosen() throws IOException {
		// Registered under the media authority, so the screen's media-store calls reach the
		// provider.
		Robolectric.buildContentProvider(PictureProvider.class).create("media");
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// Item 0 is the camera.
		Intent capture = chooseSource(signup, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera writes the photo to the file asked for and returns no data.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", png);
		Files.write(new File(output.getPath()).toPath(), png.toByteArray());
		// RESULT_OK with null data, as from the camera, so the screen must find the photo through
		// the output URI it asked for.
		shadowOf(signup).receiveResult(capture, Activity.RESULT_OK, null);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) signup
				.findViewById(R.id.imageViewSignupProfilePicture)).getDrawable();
		// The width stays 120, as written.
		assertEquals(120, shown.getBitmap().getWidth());

		// Opened again, the dialog shows the camera checked, and OK starts the camera.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chooseSource(signup, -1).getAction());
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		fill(signup, "Ana", "ana@example.com", "secret");
		signUpAndAwaitMenu(signup);
		assertArrayEquals(png.toByteArray(),
				storedPicture(BaseSessionManager.getUserInfo(app())));
	}

	@Test
	public void eachMissingFieldAndAUsedEmailGiveTheirMessages() {
		// Signs up first so the email is in use, then logs out so no user is stored at the start.
		signUp("ana@example.com", "secret");
		app().logOut();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();

		fill(signup, "", "bo@example.com", "secret");
		signup.findViewById(R.id.buttonSignup).performClick();
		assertEquals(signup.getString(R.string.signup_meit_error_supply_name),
				ShadowToast.getTextOfLatestToast());
		// An email with no dot after the at sign is rejected.
		fill(signup, "Bo", "bo@example", "secret");
		signup.findViewById(R.id.buttonSignup).performClick();
		assertEquals(signup.getString(R.string.signup_meit_error_supply_email),
				ShadowToast.getTextOfLatestToast());
		fill(signup, "Bo", "bo@example.com", "");
		signup.findViewById(R.id.buttonSignup).performClick();
		assertEquals(signup.getString(R.string.signup_meit_error_supply_pass),
				ShadowToast.getTextOfLatestToast());

		// All fields are valid but the email is taken: the service's error comes back after the
		// request returns, prefixed with "Error occurred: ", hence the wait.
		fill(signup, "Bo", "ana@example.com", "other");
		signup.findViewById(R.id.buttonSignup).performClick();
		String expected = "Error occurred: " + signup.getString(R.string.error_user_already_exists);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal no menu is started and no user is stored.
		assertNull(shadowOf(signup).getNextStartedActivity());
		assertNull(BaseSessionManager.getUserInfo(app()));
	}
}
