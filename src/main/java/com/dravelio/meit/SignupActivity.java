/*
 * Sign-up screen that collects name, email, password, an age bracket, a gender and an optional
 * profile picture, then hands them to the application's sign-up call. A click on the sign-up
 * button validates the fields, builds a SignupInfo with the picture as Base64 text, selects the
 * non-Facebook session manager and calls doSignup. The result comes back through signupEvent,
 * which is registered with the application while the activity is resumed. The picture comes from
 * the camera or the gallery through a small choice dialog. onActivityResult stores its URI in
 * selectedImage and shows a scaled, rotated preview.
 */
package com.dravelio.meit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.util.Constants;
import com.dravelio.meit.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SignupActivity extends MeitFragmentActivity {

	/**
	 * Upper bound in pixels used only when decoding the preview bitmap; the uploaded picture is
	 * encoded from the original bytes, not from this preview.
	 */
	static int MAX_IMAGE_DIMENSION = 200;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int PICK_PICTURE = 2;

	/**
	 * Positions of the two entries in the source dialog; they must follow the order of
	 * getSourcesTexts, which puts the camera first and the gallery second.
	 */
	private static final int TAKE_PICTURE_INDEX = 0;
	private static final int PICK_PICTURE_INDEX = 1;

	Button buttonSignup;
	ImageView imageViewSignupProfilePicture;
	EditText editTextSignupName;
	EditText editTextSignupEmailAddress;
	EditText editTextSignupPassword;
	Spinner spinnerSignupAge;
	Spinner spinnerSignupGender;

	/**
	 * Receives the sign-up outcome from the application: success hides the progress bar and moves
	 * on to the menu, and failure goes to handleError.
	 */
	MeitApplication.OnLoginEvents signupEvent = new MeitApplication.SignupEventAdapter() {
		public void onSignup(UserInfo user) {
			SignupActivity.this.hideProgressBar();
			gotoMenuActivity();
		}

		public void onSignupError(Object error) {
			handleError(error);
		};
	};

	/**
	 * Stays null until a camera or gallery result arrives; while it is null, getPictureEncoded
	 * sends the bundled default icon instead.
	 */
	Uri selectedImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		imageViewSignupProfilePicture = (ImageView) findViewById(R.id.imageViewSignupProfilePicture);
		editTextSignupName = (EditText) findViewById(R.id.editTextSignupName);

		editTextSignupPassword = (EditText) findViewById(R.id.editTextSignupPassword);
		editTextSignupEmailAddress = (EditText) findViewById(R.id.editTextSignupEmailAddress);
		spinnerSignupAge = (Spinner) findViewById(R.id.spinnerSignupAge);
		buttonSignup = (Button) findViewById(R.id.buttonSignup);
		spinnerSignupGender = (Spinner) findViewById(R.id.spinnerSignupGender);
		fillComponents();
		setupFonts();
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here means a result that arrives while the activity is paused is not
		// delivered to this screen.
		getMeitApplication().removeOnLoginEvents(signupEvent);
	};

	@Override
	protected void onResume() {
		super.onResume();
		MeitApplication app = getMeitApplication();
		app.addOnLoginEvents(signupEvent);
	};

	/**
	 * Builds a toast message from the error. A server exception is mapped to a localized string
	 * and a non-Exception object uses its toString. Any other Exception leaves the message empty,
	 * so only the prefix is shown.
	 */
	private void handleError(Object error) {
		hideProgressBar();
		String errorMsg = "";
		if (error instanceof Exception) {
			Exception errorEx = (Exception) error;
			if (Constants.ServerErrors.isServerException(errorEx)) {
				errorMsg = Constants.ServerErrors.getErrorMessageString(errorEx, this);
			}
		} else {
			errorMsg = error.toString();
		}
		Toast.makeText(this, "Error occurred: " + (errorMsg),
				Toast.LENGTH_LONG).show();
	}

	private void fillComponents() {
		// Each entry shows its range label in the spinner through toString, while getAge sends its
		// base value ("0", "18" or "39").
		SpinnerAgeEntry[] stringAges = { new SpinnerAgeEntry("<18", "0"),
				new SpinnerAgeEntry("18 - 39", "18"),
				new SpinnerAgeEntry(">39", "39"), };

		ArrayAdapter<SpinnerAgeEntry> spinnerData = new ArrayAdapter<SpinnerAgeEntry>(
				this, android.R.layout.simple_spinner_item, stringAges);
		spinnerSignupAge.setAdapter(spinnerData);

		// The first argument is the value sent to the server and the second is the localized label
		// the spinner displays.
		SpinnerGenderEntry[] stringGender = {
				new SpinnerGenderEntry("male",
						getResources().getString(R.string.signup_meit_gender_male)),
				new SpinnerGenderEntry("female",
						getResources().getString(R.string.signup_meit_gender_female)), };

		ArrayAdapter<SpinnerGenderEntry> spinnerGenderData = new ArrayAdapter<SpinnerGenderEntry>(
				this, android.R.layout.simple_spinner_item, stringGender);
		spinnerSignupGender.setAdapter(spinnerGenderData);

		MeitApplication app = getMeitApplication();
		app.addOnLoginEvents(signupEvent);

		buttonSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					SignupInfo signupInfo = getSignupInfo();
					Log.d("SIGN_UP_INFO", signupInfo.toString());
					showProgressBar();
					// The session manager must be chosen before doSignup so the application uses
					// the plain (false) rather than the Facebook variant.
					setSessionManager(false);
					MeitApplication app = getMeitApplication();
					app.doSignup(signupInfo);
				}
			}

		});

		imageViewSignupProfilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog reads and writes selectedPictureMethod on this activity, so the last
				// choice is kept between openings.
				PictureSourceDialogFragment fragment = new PictureSourceDialogFragment();
				fragment.show(getSupportFragmentManager(), "");

			}
		});
	}

	private void setSessionManager(boolean facebook) {
		Context ctx = getMeitApplication();
		if (facebook) {
			getMeitApplication().setSessionManager(
					MeitSessionManager.SessionManagerFactory
							.getFacebookSessionManager(ctx));

		} else {
			getMeitApplication()
					.setSessionManager(
							MeitSessionManager.SessionManagerFactory
									.getMeitSessionManager(ctx));

		}
	}

	final void takePicture() {
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full photo to this file, and
		// onActivityResult reads it back from the same URI.
		takePicture.putExtra(MediaStore.EXTRA_OUTPUT, getCameraPictureUri());
		startActivityForResult(takePicture, TAKE_PICTURE);
	}

	/**
	 * The file the camera writes the photo to. Given an output, the camera returns no data, so the
	 * photo is read back from here.
	 */
	private Uri getCameraPictureUri() {
		return Uri.fromFile(new File(
				getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signup_picture.jpg"));
	}

	final void pickPicture() {
		Intent pickPicture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPicture, PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A canceled or unknown result leaves selectedImage unchanged, so the check below then
		// redraws whatever picture was chosen before.
		switch (requestCode) {
		case TAKE_PICTURE:
			Log.d("TAKE_PICTURE",
					"Picture taken "
							+ (resultCode == RESULT_OK ? "(OK)" : "(Canceled)"));
			if (resultCode == RESULT_OK) {
				selectedImage = getCameraPictureUri();
			}
			break;
		case PICK_PICTURE:
			Log.d("PICK_PICTURE",
					"Picture taken "
							+ (resultCode == RESULT_OK ? "(OK)" : "(Canceled)"));
			if (resultCode == RESULT_OK) {
				selectedImage = imageReturnedIntent.getData();
			}
			break;
		}

		if (selectedImage != null) {
			Log.d("SETTING_PICTURE", selectedImage.toString());
			// The URI is shown first so that, if the scaled decode below throws, the full image
			// still appears.
			imageViewSignupProfilePicture.setImageURI(selectedImage);
			try {
				Bitmap bm = getCorrectlyOrientedImage(this,
						selectedImage);
				imageViewSignupProfilePicture.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads all inputs at click time; the age and gender spinners always have a selection because
	 * their adapters are never empty.
	 */
	private SignupInfo getSignupInfo() {
		SignupInfo info = new SignupInfo();
		String email = editTextSignupEmailAddress.getText().toString();
		String name = editTextSignupName.getText().toString();
		String picture = getPictureEncoded();
		String pass = editTextSignupPassword.getText().toString();
		String gender = getGender();
		String age = getAge();
		
		info.setAge(age);
		info.setEmail(email);
		info.setName(name);
		info.setGender(gender);
		info.setPassword(pass);
		info.setPicture(picture);
		
		return info;
	}

	/**
	 * On a read failure the user is warned and an empty string is sent, so sign-up still goes
	 * ahead without a picture.
	 */
	private String getPictureEncoded() {
		String result = null;
		try {
			if (selectedImage != null) {
				result = encodePictBase64(selectedImage);
			} else {
				result = encodePictBase64(
						R.drawable.com_facebook_profile_default_icon);
			}
		} catch (IOException e) {
			Toast.makeText(this,
					getResources().getString(R.string.signup_meit_error_picture_encoding), Toast.LENGTH_LONG)
					.show();
			result = "";
		}
		return result;
	}

	/**
	 * Returns null for a null URI; callers only pass non-null values.
	 */
	private String encodePictBase64(Uri imageUri) throws IOException {
		String result = null;
		if (imageUri != null) {
			InputStream is = getContentResolver().openInputStream(imageUri);
			result = encodePictBase64(is);
		}
		return result;
	}

	private String encodePictBase64(int resource) throws IOException {
		InputStream is = getResources().openRawResource(resource);
		return encodePictBase64(is);
	}

	/**
	 * Base64.DEFAULT inserts a line break every 76 characters, so the server side must accept
	 * wrapped text.
	 */
	private String encodePictBase64(InputStream is) throws IOException {
		return Base64.encodeToString(
				Utils.inputStreamToByteArray(is), Base64.DEFAULT);
	}

	// Decodes the image scaled down to MAX_IMAGE_DIMENSION and rotated
	// according to the orientation stored by the media provider.
	public static Bitmap getCorrectlyOrientedImage(Context context,
			Uri photoUri) throws IOException {
		// First pass with inJustDecodeBounds decodes no pixels and only fills outWidth and
		// outHeight. The stream is consumed, so it is closed and opened again below.
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, dbo);
		is.close();

		// An orientation of -1, returned when the provider cannot answer, falls through to the
		// unrotated branch like 0.
		int orientation = getOrientation(context, photoUri);
		int rotatedWidth;
		int rotatedHeight;
		// For a quarter turn the stored width and height swap, so the bound check uses the size
		// the image will have after rotation.
		if (orientation != 90 && orientation != 270) {
			rotatedWidth = dbo.outWidth;
			rotatedHeight = dbo.outHeight;
		} else {
			rotatedWidth = dbo.outHeight;
			rotatedHeight = dbo.outWidth;
		}

		is = context.getContentResolver().openInputStream(photoUri);
		Bitmap srcBitmap;
		if (rotatedWidth <= MAX_IMAGE_DIMENSION
				&& rotatedHeight <= MAX_IMAGE_DIMENSION) {
			srcBitmap = BitmapFactory.decodeStream(is);
		} else {
			// Example: a 1600x1200 photo gives ratios 8 and 6, so inSampleSize 8 decodes to
			// 200x150. BitmapFactory rounds the sample size down to a power of two, so 1000x700
			// (ratio 5) decodes at 4 to 250x175, which is only roughly within the bound.
			float widthRatio = (float) rotatedWidth / MAX_IMAGE_DIMENSION;
			float heightRatio = (float) rotatedHeight / MAX_IMAGE_DIMENSION;
			float maxRatio = Math.max(widthRatio, heightRatio);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (int) maxRatio;
			srcBitmap = BitmapFactory.decodeStream(is, null, options);
		}
		is.close();

		// Rotation is applied only for positive angles; the true flag filters the rotated pixels.
		if (orientation > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
					srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		}
		return srcBitmap;
	}

	/**
	 * Reads the "orientation" column of the media provider. It returns -1 unless the query yields
	 * exactly one row, e.g. for a file URI, which no provider answers.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		// Queries the URI as a content provider row; the projection asks only for the orientation
		// column, so getInt(0) reads it.
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { "orientation" }, null, null, null);
		if (cursor == null)
			return -1;
		int result;
		if (cursor.getCount() != 1) {
			result = -1;
		} else {
			cursor.moveToFirst();
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Casting works because the spinner adapter holds only SpinnerAgeEntry objects.
	 */
	private String getAge() {
		SpinnerAgeEntry age = (SpinnerAgeEntry) spinnerSignupAge
				.getSelectedItem();
		return age.getBase();
	}

	private String getGender() {
		SpinnerGenderEntry gender = (SpinnerGenderEntry) spinnerSignupGender
				.getSelectedItem();
		return gender.getGender();
	}

	/**
	 * Spinner item pairing a displayed range with the lower-bound value that is sent to the
	 * server.
	 */
	private static class SpinnerAgeEntry {
		private String range;
		private String base;

		public SpinnerAgeEntry(String range, String base) {
			this.range = range;
			setBase(base);
		}

		@Override
		public String toString() {
			return range;
		}

		public String getBase() {
			return base;
		}

		public void setBase(String base) {
			this.base = base;
		}
	}

	/**
	 * Spinner item pairing the server gender key with its displayed, localized label.
	 */
	private static class SpinnerGenderEntry {
		private String gender;
		private String label;

		public SpinnerGenderEntry(String gender, String label) {
			this.gender = gender;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		public String getGender() {
			return gender;
		}
	}

	/**
	 * The order here defines TAKE_PICTURE_INDEX (0) and PICK_PICTURE_INDEX (1).
	 */
	private CharSequence[] getSourcesTexts() {
		CharSequence[] items = { 
				getResources().getString(R.string.signup_meit_pick_picture_from_camara),
				getResources().getString(R.string.signup_meit_pick_picture_from_gallery)};
		return items;
	}

	/**
	 * The dialog casts its host to SignupActivity, so it can only be shown from this activity.
	 * Tapping a choice stores its index at once through choiceListener. OK then starts the gallery
	 * or camera for the stored index, and Cancel does nothing.
	 */
	public static class PictureSourceDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final SignupActivity signupActivity = (SignupActivity) getActivity();
			CharSequence[] items = signupActivity.getSourcesTexts();
			DialogInterface.OnClickListener choiceListener = signupActivity
					.getChoiceListener();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.signup_meit_pick_picture_source)
					.setSingleChoiceItems(items,
							signupActivity.getSelectedPictMethod(), choiceListener)
					.setPositiveButton(R.string.signup_meit_pick_picture_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (signupActivity.getSelectedPictMethod() == PICK_PICTURE_INDEX) {
										signupActivity.pickPicture();
									} else if (signupActivity
											.getSelectedPictMethod() == TAKE_PICTURE_INDEX) {
										signupActivity.takePicture();
									}

								}
							})
					.setNegativeButton(R.string.signup_meit_pick_picture_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User cancelled the dialog
								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * The gallery is preselected, so pressing OK without touching the list opens the gallery.
	 */
	private int selectedPictureMethod = PICK_PICTURE_INDEX;

	/**
	 * Single-choice listener; which is the tapped position, matching the index constants.
	 */
	private DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setSelectedPictMethod(which);

		}
	};

	public int getSelectedPictMethod() {
		return selectedPictureMethod;
	}

	public void setSelectedPictMethod(int selected) {
		this.selectedPictureMethod = selected;
	}

	public DialogInterface.OnClickListener getChoiceListener() {
		return choiceListener;
	}

	/**
	 * True when the field has no text.
	 */
	private boolean isNullOrEmpty(EditText edt) {
		return edt.getText() == null
				|| edt.getText().toString().isEmpty();
	}

	/**
	 * Checks name, then email presence and format, then password, stopping at the first failure so
	 * that only one toast is shown.
	 */
	private boolean validate() {
		boolean result = true;
		if (isNullOrEmpty(editTextSignupName)) {
			Toast.makeText(this, R.string.signup_meit_error_supply_name,
					Toast.LENGTH_LONG).show();
			result = false;
		} else if (isNullOrEmpty(editTextSignupEmailAddress)
				|| !isValidEmail(editTextSignupEmailAddress.getText())) {
			Toast.makeText(this, R.string.signup_meit_error_supply_email,
					Toast.LENGTH_LONG).show();
			result = false;
		} else if (isNullOrEmpty(editTextSignupPassword)) {
			Toast.makeText(this, R.string.signup_meit_error_supply_pass,
					Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	/**
	 * Returns false for null and otherwise requires a full match of the platform email pattern.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target)
				.matches();
	}

	/**
	 * The lookup tolerates a layout without a progressBar view by doing nothing.
	 */
	private void showProgressBar(boolean visible) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void showProgressBar() {
		showProgressBar(true);
	}

	private void hideProgressBar() {
		showProgressBar(false);
	}

}
