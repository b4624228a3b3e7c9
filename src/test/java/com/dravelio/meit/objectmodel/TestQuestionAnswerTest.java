/*
 * Checks the field names and values an answer builds from its items, as seen in its text form, and
 * that a parcel round trip keeps them.
 */
package com.dravelio.meit.objectmodel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.dravelio.meit.MeitTestCase;

import org.junit.Test;

public class TestQuestionAnswerTest extends MeitTestCase {

	private static TestQuestionAnswer.AnswerItem item(String value, int question, String suffix, int itemNo) {
		return new TestQuestionAnswer.AnswerItem(value, new TestQuestionAnswer.QuestionItem(question, suffix, itemNo));
	}

	@Test
	public void fieldsAreNamedByQuestionItemAndSuffixAndKeepOneValueEach() {
		TestQuestionAnswer answer = new TestQuestionAnswer();
		answer.addItem(new TestQuestionAnswer.AnswerItem("1", new TestQuestionAnswer.QuestionItem(3, -1)));
		answer.addItem(item("5", 3, "", 1));
		answer.addItem(item("2", 3, "final", 1));
		answer.addItem(item("7", 3, "", 1));
		// An equal field (suffix compared without case) replaces the earlier value and goes last.
		answer.addItem(item("4", 3, "FINAL", 1));
		answer.setTime(2500);
		// Traced: QuestionItem(3, -1) is field p3 with no item number. "7" replaces "5" in p3-1,
		// and "4" replaces "2" in p3-1final and shows the suffix FINAL.
		assertEquals("Answer(items: [p3:1, p3-1:7, p3-1FINAL:4], time: 2500 )", answer.toString());

		// A recreated page gets the same fields back.
		Parcel parcel = Parcel.obtain();
		answer.writeToParcel(parcel, 0);
		// Rewinds so that createFromParcel reads from the start of what was written.
		parcel.setDataPosition(0);
		assertEquals(answer.toString(), TestQuestionAnswer.CREATOR.createFromParcel(parcel).toString());
	}
}
