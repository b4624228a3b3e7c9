/*
 * Turns XML text into the app's test model with an XmlPullParser. Each stream overload reads the
 * whole stream into a UTF-8 string through getTextInStream and hands it to the matching string
 * overload, which walks the parser events once. Dict/key/string elements become TestStep
 * properties inside a TestDefinition, every string element becomes a label, or the first three
 * string elements fill an InfoInitial. The string parsers catch any Exception, print it, and
 * return whatever was built before the failure.
 */
package com.dravelio.meit.objectmodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TestReader {

    /**
     * Reads until the Reader reports end of stream with -1, appending up to 64K chars per call; a
     * read of 0 chars adds nothing and the loop continues. The bytes are decoded as UTF-8
     * regardless of any encoding declared inside the XML, since decoding happens before parsing.
     */
    public static String getTextInStream(InputStream inputStream) throws IOException {
        char[] chunk = new char[64*1024];
        StringBuilder builder = new StringBuilder();
        Reader r = new InputStreamReader(inputStream, "UTF-8");
        int charsRead = 0;
        do {
            charsRead = r.read(chunk, 0, chunk.length);
            if (charsRead > 0) {
                builder.append(chunk, 0 ,charsRead);
            }
        }
        while (charsRead >= 0);
        return builder.toString();
    }


    public static TestDefinition parseDocument(InputStream stream) throws XmlPullParserException, IOException {
    	String xmlString = "";
    	try {
    		xmlString = getTextInStream(stream);
    	}
    	catch (IOException e) {
    	}
    	return parseDocument(xmlString);
    }

    /**
     * Expects steps as dict elements holding key and string children. A dict start tag begins a
     * fresh TestStep, key text becomes the current key, and each string text is stored under the
     * most recent key, so a string with no new key before it overwrites the previous value. The
     * step is added when its dict closes, and tag names are matched ignoring case.
     */
    public static TestDefinition parseDocument(String xmlString) throws XmlPullParserException, IOException {

        TestDefinition result = new TestDefinition();
    	try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		XmlPullParser xpp = factory.newPullParser();
    		xpp.setInput( new StringReader(xmlString) );
    		// Supplies replacement text for this named entity so the parser can expand it without
    		// a DTD declaring it.
    		xpp.defineEntityReplacementText("iacute", "`");
    		System.out.println(xmlString);

    		int eventType = xpp.getEventType();
    		TestStep entry = null;
    		String entry_Element = "dict";
    		String entry_Key = "key";
    		String entry_String = "string";
    		String currentKey = "";
    		String currentValue = "";
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_DOCUMENT) {
    				
    			} else if(eventType == XmlPullParser.START_TAG) {
    				
    				if (xpp.getName().equalsIgnoreCase(entry_Element)) {
    					entry = new TestStep();
    				} else if(xpp.getName().equalsIgnoreCase(entry_Key)) {
    					// nextText leaves the parser on the element's END_TAG, so the next() below
    					// moves past it and this loop never sees that END_TAG.
    					currentKey = xpp.nextText();
    				} else if (xpp.getName().equalsIgnoreCase(entry_String)) {
    					currentValue = xpp.nextText();
    					// entry is only set by a dict start tag; a string before any dict throws
    					// here, and the catch below returns the steps gathered so far.
    					entry.addProperty(currentKey, currentValue);
    				}
    			} else if(eventType == XmlPullParser.END_TAG) {
    				if (xpp.getName().equalsIgnoreCase(entry_Element)){
    					if (entry != null) {
    						result.addStep(entry);
    					}
    				}
    			} 
    			eventType = xpp.next();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return result;
    }
    
    public static LabelsDefinition readLabelsDocument(InputStream labelsDocStream) throws XmlPullParserException, IOException {
    	String xmlString = "";
    	try {
    		xmlString = getTextInStream(labelsDocStream);
    	}
    	catch (IOException e) {
    		
    	}
		return readLabelsDocument(xmlString);
    }

	/**
	 * Collects the text of every string element as a label, in document order and including empty
	 * ones; all other tags are skipped.
	 */
	public static LabelsDefinition readLabelsDocument(String labelsDoc) {
        LabelsDefinition result = new LabelsDefinition();
    	try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		XmlPullParser xpp = factory.newPullParser();
	        xpp.setInput(new StringReader(labelsDoc) );
	        xpp.defineEntityReplacementText("iacute", "`");
    		int eventType = xpp.getEventType();
    		String entry_String = "string";
    		String currentValue = "";
	        while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_DOCUMENT) {
    				
    			} else if(eventType == XmlPullParser.START_TAG) {
    				if (xpp.getName().equalsIgnoreCase(entry_String)) {
    					currentValue = xpp.nextText();
    					result.addLabel(currentValue);
    				}
    			} else if(eventType == XmlPullParser.END_TAG) {
    			} 
    			eventType = xpp.next();
    		}    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return result;
	}
	
	public static class InfoInitial {
		private String how;
		private String importance;
		private String whats;
		
		public String getHow() {
			return how;
		}
		public void setHow(String how) {
			this.how = how;
		}
		public String getWhats() {
			return whats;
		}
		public void setWhats(String whats) {
			this.whats = whats;
		}
		public String getImportance() {
			return importance;
		}
		public void setImportance(String importance) {
			this.importance = importance;
		}
	}

	/**
	 * Assigns string element texts by position: the first to whats, the second to importance, the
	 * third to how. Later ones are counted but ignored, and missing ones leave the fields null.
	 * For strings A, B, C, D the result is whats=A, importance=B, how=C.
	 */
	public static InfoInitial readInfoInitialDocument(String infoDoc) {
        InfoInitial result = new InfoInitial();
    	try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		XmlPullParser xpp = factory.newPullParser();
	        xpp.setInput(new StringReader(infoDoc) );
	        xpp.defineEntityReplacementText("iacute", "`");
    		int eventType = xpp.getEventType();
    		String entry_String = "string";
    		String currentValue = "";
			int index = 0;
	        while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_DOCUMENT) {
    				
    			} else if(eventType == XmlPullParser.START_TAG) {
    				if (xpp.getName().equalsIgnoreCase(entry_String)) {
    					currentValue = xpp.nextText();
    					
						switch (index) {
						case 0:
							result.setWhats(currentValue);
							break;

						case 1:
							result.setImportance(currentValue);
							break;
							
						case 2:
							result.setHow(currentValue);
							break;
							
						default:
							break;
						}
						++index;
    				}
    			} else if(eventType == XmlPullParser.END_TAG) {
    			} 
    			eventType = xpp.next();
    		}    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return result;
	}
	

	public static InfoInitial readInfoInitialDocument(InputStream inputStream) {
    	String infoString = "";
    	try {
    		infoString = getTextInStream(inputStream);
    	}
    	catch (IOException e) {
    		
    	}
    	return readInfoInitialDocument(infoString);
	}

}
