/*
 * Loads each test definition listed in the tests string-array resource from the app's assets,
 * once, inside a lazily created single instance. Each test that parses is named by its position
 * among the loaded tests, "1", "2" and so on. The same name therefore works for getTestByName and,
 * as a number, for getTest, which makes getTest one-based, so getTest(0) returns null.
 */
package com.dravelio.meit.objectmodel;

import android.content.Context;
import android.content.res.Resources;

import com.dravelio.meit.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestManager{
	private static TestManager instance;
	private Map<String,TestDefinition> tests = new HashMap<String, TestDefinition>();
	private Context ctx;
	private TestManager(Context ctx) {
		this.ctx = ctx;
		loadTests();
	}

	public TestDefinition getTest(int ordinal) {
		return tests.get(Integer.toString(ordinal));
	}

	public void addTest(TestDefinition testDefinition) {
		// The key is one more than the current count: with two tests stored, the next is named
		// "3". No entries are removed, so put returns null and the name is set.
		String testName = Integer.toString(tests.size()+1);
		if(tests.put(testName, testDefinition) == null)
			testDefinition.setTestName(testName);
	}

	private void loadTests() {
		String[]testAssetFilenames = getResources().getStringArray(R.array.tests);
		for (String testAssetFilename : testAssetFilenames) 
			loadTest(testAssetFilename);
	}

	private Resources getResources() {	
		return ctx.getResources();
	}

	private void loadTest(String testAssetFileName) {
		try {
			// The stream is closed in finally whether or not parsing succeeds. A failed file adds
			// nothing, so the next test that loads takes the next free number.
			InputStream is = getResources().getAssets().open(testAssetFileName);
			try {
				TestDefinition loadedTest = TestReader.parseDocument(is);		
				addTest(loadedTest);
			} finally {
				is.close();
			}
		}catch(Exception e) {
			// A test asset that cannot be read or parsed is skipped.
		}
	}

	public int getTestCount() {
		return tests.size();
	}

	public TestDefinition getTestByName(String name) {
		return tests.get(name);
	}

	public List <TestDefinition>getTests() {
		// A copy in HashMap order, which need not follow the numbering.
		return new ArrayList<TestDefinition>(tests.values());
	}

	public static TestManager getTestManager(Context ctx) {
		// The first caller's Context is kept; contexts given on later calls are ignored.
		if(instance == null) 
			instance = new TestManager(ctx);

		return instance;
	}

}
