/*
 * Models the answer to one test question as a list of answer items plus a time value; each item
 * pairs a value with the question item it answers. All three classes are Parcelable, and each
 * CREATOR reads fields back in the order its writeToParcel wrote them. A question item is
 * identified by a "p"-prefixed question number, an item number and a suffix. addItem uses that
 * equality to keep one answer per question item.
 */
package com.dravelio.meit.objectmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TestQuestionAnswer implements Parcelable {

	public static class AnswerItem implements Parcelable {
		private String answerValue;
		private QuestionItem question;

		public AnswerItem(String answerValue,QuestionItem question) {
			this.answerValue = answerValue;
			setQuestion(question);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Value first, then the question item; createFromParcel reads them in this order.
			dest.writeString(answerValue);
			dest.writeParcelable(question, flags);
		}

		public String getAnswerValue() {
			return answerValue;
		}

		public void setAnswerValue(String answerValue) {
			this.answerValue = answerValue;
		}

		public QuestionItem getQuestionItem() {
			return question;
		}

		public void setQuestion(QuestionItem question) {
			this.question = question;
		}

		public static final Parcelable.Creator<AnswerItem> CREATOR
		= new Parcelable.Creator<AnswerItem>() {

			@Override
			public AnswerItem[] newArray(int size) {
				return new AnswerItem[size];
			}

			@Override
			public AnswerItem createFromParcel(Parcel source) {
				String answerValue = source.readString();
				// QuestionItem's class loader is passed so the nested Parcelable can be rebuilt.
				QuestionItem question = source.readParcelable(QuestionItem.class.getClassLoader());

				return new AnswerItem(answerValue, question);
			}
		};

		@Override
		public String toString() {
			String result;
			// For example, question item p3-2 with the value "yes" prints "p3-2:yes".
			if(question != null)
				result = question.toString() + ":" + answerValue;
			else 
				result = "<Answer not filled>";
			return result;
		}
	}

	private List <AnswerItem> items;
	private long time;

	public TestQuestionAnswer() {
		setItems(new ArrayList<TestQuestionAnswer.AnswerItem>());
	}

	@Override
	public String toString() {
		return String.format("Answer(items: %s, time: %s )", items,Long.toString(time));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// time is written before the items, matching the read order in CREATOR.
		parcel.writeLong(time);
		parcel.writeParcelableArray(items.toArray(new AnswerItem[0]), flags);
	}

	public List<AnswerItem> getItems() {
		return items;
	}

	public void setItems(List<AnswerItem> items) {
		this.items = items;
	}

	public void addItem(AnswerItem item) {
		AnswerItem deleteItem = null;
		// Scans the whole list and keeps the last entry whose question item equals the new one.
		// Removing it means answering the same item twice replaces the earlier answer and moves it
		// to the end. Every listed item must have a non-null question item.
		for (AnswerItem tempItem : items) {
			if(tempItem.getQuestionItem().equals(item.getQuestionItem())) {
				deleteItem = tempItem;
			}
		}

		if(deleteItem != null)
			items.remove(deleteItem);

		Log.d("RES_ADD", item.toString());

		items.add(item);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public static final Parcelable.Creator<TestQuestionAnswer> CREATOR
	= new Parcelable.Creator<TestQuestionAnswer>() {

		@Override
		public TestQuestionAnswer[] newArray(int size) {
			return new TestQuestionAnswer[size];
		}

		@Override
		public TestQuestionAnswer createFromParcel(Parcel source) {

			long time = source.readLong();
			// The parcel returns a Parcelable[], so each element is cast on its own
			Parcelable [] items = source.readParcelableArray(AnswerItem.class.getClassLoader());
			TestQuestionAnswer qa = new TestQuestionAnswer();

			List <AnswerItem> answerItems = new ArrayList<TestQuestionAnswer.AnswerItem>();
			for (Parcelable item : items)
				answerItems.add((AnswerItem) item);

			qa.setItems(answerItems);
			qa.setTime(time);
			return qa;
		}
	};

	public static class QuestionItem implements Parcelable  {
		private String question;
		private int itemNo;
		private int number;
		/**
		 * Starts empty so equals and toString never need a null check.
		 */
		private String subfix = "";

		public QuestionItem(int questionNumber,int itemNo) {
			setQuestionNumber(questionNumber,"");
			setItemNo(itemNo);
		}

		public QuestionItem(int questionNumber,String subfix,int itemNo) {
			setQuestionNumber(questionNumber, subfix);
			setItemNo(itemNo);
		}

		public void setQuestionNumber(int number,String subfix) {
			// The text is "p" plus the number, e.g. number 4 gives "p4".
			this.question = String.format("p%s",Integer.toString(number));
			setNumber(number);
			this.subfix = subfix;
		}

		public void setItemNumber(int number) {
			this.itemNo = number;

		}

		public int getItemNo() {
			return itemNo;
		}

		public void setItemNo(int itemNo) {
			this.itemNo = itemNo;
		}

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
		}

		@Override
		public String toString() {
			String s = question;
			// An itemNo of -1 leaves out the item part: number 3, item 2 and suffix "b" print
			// "p3-2b", while item -1 prints "p3b".
			if(itemNo != -1)
				s += "-" + Integer.toString(itemNo);
			return s + subfix;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if(o instanceof QuestionItem) {
				QuestionItem qi = (QuestionItem)o;
				// Equal when the item numbers match and the question text and suffix match
				// ignoring case; number is compared only through the question text.
				result = qi.itemNo == this.itemNo && 
						this.question.equalsIgnoreCase(qi.question) &&
						qi.subfix.equalsIgnoreCase(this.subfix);
			}else 
				result = super.equals(o);

			return result;
		}

		public int getNumber() {
			return number;
		
}

		public void setNumber(int number) {
			this.number = number;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The question text is not written; the creator rebuilds it from number, so text set
			// through setQuestion comes back as "p" plus the number.
			dest.writeInt(itemNo);
			dest.writeInt(number);
			dest.writeString(subfix);
		}
		
		public static final Parcelable.Creator<QuestionItem> CREATOR
		= new Parcelable.Creator<QuestionItem>() {

			@Override
			public QuestionItem[] newArray(int size) {
				return new QuestionItem[size];
			}

			@Override
			public QuestionItem createFromParcel(Parcel source) {
				int itemNo = source.readInt();
				int number = source.readInt();
				String subfix = source.readString();
			
				// The values read are passed in the constructor's order: number, suffix, itemNo.
				return new QuestionItem(number, subfix,itemNo);
			}
		};


	}
}
