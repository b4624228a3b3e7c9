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
import android.os.Looper;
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
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class SignupActivityTest extends MeitTestCase {

	/**
	 * The media provider's orientation of a picked picture: turned by 90 degrees.
	 */
	public static class PictureProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 90 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

		UserInfo user = BaseSessionManager.getUserInfo(app());
		assertEquals("Ana", user.getName());
		assertEquals(SignupInfo.LOGIN_FROM_MEIT, user.getLoginFrom());
		assertArrayEquals(Utils.inputStreamToByteArray(app().getResources()
				.openRawResource(R.drawable.com_facebook_profile_default_icon)), storedPicture(user));
	}

	@Test
	public void pickedPictureIsShownTurnedAndSent() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://pictures/1");
		Robolectric.buildContentProvider(PictureProvider.class).create("pictures");
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked,
				() -> new ByteArrayInputStream(png.toByteArray()));
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();

		signup.findViewById(R.id.imageViewSignupProfilePicture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(signup).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(signup).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(picked));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) signup
				.findViewById(R.id.imageViewSignupProfilePicture)).getDrawable();
		assertEquals(2, shown.getBitmap().getWidth());
		assertEquals(4, shown.getBitmap().getHeight());

		fill(signup, "Ana", "ana@example.com", "secret");
		signUpAndAwaitMenu(signup);

		assertArrayEquals(png.toByteArray(),
				storedPicture(BaseSessionManager.getUserInfo(app())));
	}

	@Test
	public void eachMissingFieldAndAUsedEmailGiveTheirMessages() {
		signUp("ana@example.com", "secret");
		app().logOut();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();

		fill(signup, "", "bo@example.com", "secret");
		signup.findViewById(R.id.buttonSignup).performClick();
		assertEquals(signup.getString(R.string.signup_meit_error_supply_name),
				ShadowToast.getTextOfLatestToast());
		fill(signup, "Bo", "bo@example", "secret");
		signup.findViewById(R.id.buttonSignup).performClick();
		assertEquals(signup.getString(R.string.signup_meit_error_supply_email),
				ShadowToast.getTextOfLatestToast());
		fill(signup, "Bo", "bo@example.com", "");
		signup.findViewById(R.id.buttonSignup).performClick();
		assertEquals(signup.getString(R.string.signup_meit_error_supply_pass),
				ShadowToast.getTextOfLatestToast());

		fill(signup, "Bo", "ana@example.com", "other");
		signup.findViewById(R.id.buttonSignup).performClick();
		String expected = "Error occurred: " + signup.getString(R.string.error_user_already_exists);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signup).getNextStartedActivity());
		assertNull(BaseSessionManager.getUserInfo(app()));
	}
}
