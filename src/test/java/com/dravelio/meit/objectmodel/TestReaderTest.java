/*
 * Feeds TestReader small plist texts and checks how dict elements become numbered test steps and
 * how an array of strings fills the initial info.
 */
package com.dravelio.meit.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravelio.meit.MeitTestCase;

import org.junit.Test;

public class TestReaderTest extends MeitTestCase {

	@Test
	public void eachDictIsAStepWhoseStringsPairWithTheLastKey() throws Exception {
		// The tags come in two cases, so element names are expected to match without case. Both
		// strings of the first dict follow the key opcion; the later "Happy" wins, and the step
		// still counts only two properties.
		TestDefinition test = TestReader.parseDocument("<plist><array>"
				+ "<dict><key>tipo</key><string>2opciones</string><key>opcion</key><string>Sad</string>"
				+ "<string>Happy</string></dict>"
				+ "<DICT><KEY>tipo</KEY><STRING>grafica</STRING></DICT></array></plist>");
		assertEquals(2, test.getStepCount());
		assertEquals("2opciones", test.getStep(0).getTestType());
		assertEquals("Happy", test.getStep(0).getProperty("opcion"));
		assertEquals(2, test.getStep(0).getPropertyCount());
		assertEquals(1, test.getStep(1).getOrder());
		assertEquals("grafica", test.getStep(1).getTestType());

		// A dict that is not inside an array gives no step.
		assertEquals(0, TestReader.parseDocument("<plist><string>x</string><dict><key>tipo</key>"
				+ "<string>grafica</string></dict></plist>").getStepCount());
	}

	@Test
	public void aStepWithoutTypeHasNoneEachTimeItIsRead() throws Exception {
		TestStep step = TestReader.parseDocument("<plist><array><dict><key>texto</key><string>x</string>"
				+ "</dict></array></plist>").getStep(0);
		// Printing the step twice must leave its type unset.
		assertEquals(step.toString(), step.toString());
		assertNull(step.getTestType());
	}

	@Test
	public void initialInfoTakesWhatImportanceAndHowInOrder() {
		TestReader.InfoInitial info = TestReader.readInfoInitialDocument(
				"<plist><array><string>what</string><string>why</string><string>how</string>"
						+ "<string>more</string></array></plist>");
		assertEquals("what", info.getWhats());
		assertEquals("why", info.getImportance());
		assertEquals("how", info.getHow());
		// With a single string and no array, a field with nothing to read is null rather than an
		// error.
		assertNull(TestReader.readInfoInitialDocument("<plist><string>what</string></plist>").getHow());
	}
}
