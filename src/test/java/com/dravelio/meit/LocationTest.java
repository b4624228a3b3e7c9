/*
 * Robolectric tests of location handling. fix builds a Location at longitude -3.7 with the given
 * provider, latitude, time and accuracy. The first test feeds fixes through the shadow
 * LocationManager before and during a run of test 2. It then drives that test to the results
 * screen and reads what StandInService received. The second test calls isBetterLocation directly
 * on cases of age, accuracy and provider, against a current GPS fix with accuracy 30.
 */
package com.dravelio.meit;

import static com.dravelio.meit.MainTestActivityTest.next;
import static com.dravelio.meit.MainTestActivityTest.startTest;
import static com.dravelio.meit.MainTestActivityTest.touchChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import webservice.StandInService;

/**
 * Location fixes taken while a test runs (MainTestActivity resumed) and sent with its answers.
 */
public class LocationTest extends MeitTestCase {

	private static Location fix(String provider, double latitude, long time, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(-3.7);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void fixTakenWhileTestRunsIsSentWithTheAnswers() {
		signUp("ana@mail.example", "secret");

		ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		long now = System.currentTimeMillis();
		// Taken before the test screen listens, so dropped.
		gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, 10, now, 5));
		MainTestActivity activity = startTest("2");
		// This fix comes while the test screen is running, so it is the one sent later.
		gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.4, now, 5));
		MainTestActivityTest.idle();

		// Steps through test 2: a press and a release on the chart, index 1 of the dialog's list
		// picked, then on to the end.
		next(activity);
		touchChart(activity, MotionEvent.ACTION_DOWN, 5, 2);
		next(activity);
		touchChart(activity, MotionEvent.ACTION_UP, 5, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		next(activity);
		next(activity);
		// The answers go out once the results screen is set up; the wait below lets that
		// background call finish.
		Robolectric.buildActivity(ResultsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		await(() -> !StandInService.results.isEmpty());

		StandInService.Result sent = StandInService.results.get(0);
		assertEquals(40.4, sent.latitude, 1e-9);
		assertEquals(-3.7, sent.longitude, 1e-9);
		assertEquals("2", sent.nTest);
		assertEquals(app().getCurrentUser().getSocialId(), sent.socialId);
	}

	@Test
	public void betterLocationWeighsAgeAccuracyAndProvider() {
		MeitApplication app = app();
		String gps = LocationManager.GPS_PROVIDER;
		String net = LocationManager.NETWORK_PROVIDER;
		long t = 10_000_000L;
		long threeMinutes = 3 * 60 * 1000;
		Location current = fix(gps, 1, t, 30);

		// With no current fix, any new fix counts as better.
		assertTrue(app.isBetterLocation(current, null));
		// More than two minutes newer wins even when far less accurate; older loses even when sharper.
		assertTrue(app.isBetterLocation(fix(net, 2, t + threeMinutes, 1000), current));
		assertFalse(app.isBetterLocation(fix(gps, 2, t - threeMinutes, 1), current));
		// Within two minutes: more accurate wins even when older.
		assertTrue(app.isBetterLocation(fix(net, 2, t - 60_000, 10), current));
		// Same accuracy of 30 and 60000 ms older: neither rule applies, so it is not better.
		assertFalse(app.isBetterLocation(fix(gps, 2, t - 60_000, 30), current));
		// Newer and not less accurate wins.
		assertTrue(app.isBetterLocation(fix(net, 2, t + 1000, 30), current));
		// Newer but less accurate wins only from the same provider and by no more than 200 m.
		assertTrue(app.isBetterLocation(fix(gps, 2, t + 1000, 130), current));
		// Same numbers from the network provider: the provider differs, so it loses.
		assertFalse(app.isBetterLocation(fix(net, 2, t + 1000, 130), current));
		// 250 is 220 worse than 30, past the 200 limit, so even the same provider loses.
		assertFalse(app.isBetterLocation(fix(gps, 2, t + 1000, 250), current));
	}
}
