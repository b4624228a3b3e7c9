/*
 * Talks to the remote test service over HTTP. It builds request URLs from fixed base addresses and
 * colon-prefixed path templates, sends GET or JSON POST requests, and turns the JSON or plist
 * replies into model objects. Each public query follows the same path: a private URL builder, then
 * executeGet or executePost, which report progress through the inherited handler, then a private
 * streaming Jackson parser that walks tokens and fills one record per JSON object. Outgoing bodies
 * for answers, login and signup are written with a JsonGenerator into a string before posting.
 * Login and signup share one reply parser that turns an error key into MeitError.
 */
package com.dravelio.meit.serviceclient;

import android.os.Build;
import android.util.Log;

import com.dravelio.meit.MeitApplication;
import com.dravelio.meit.objectmodel.Classification;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.TestAnswers;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TestReader;
import com.dravelio.meit.objectmodel.TestResult;
import com.dravelio.meit.objectmodel.UserData;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.util.Utils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The handler passed to every progress notification is inherited from AbstractServiceClient.
 */
public class MeitServiceClient extends AbstractServiceClient {
	
	private static final String FB_ID_URL_PARAM = "facebookID";
	private static final String FB_TOKEN_URL_PARAM = "authTokenFB";

	static public String SERVICE_URL_V15 = "http://service.example/apis/meit/v15/";	
	static public String SERVICE_URL = "http://service.example/apis/meit/v14/";
	
	static public String classificationUrl = "http://service.example/apps/meit_api/classification";
	public static String infoInitial_ES = "http://service.example/apps/meit/infoInicial_es.plist";
	public static String infoInitial_EN = "http://service.example/apps/meit/infoInicial_en.plist";
	
	/**
	 * Derived templates are computed once, when the class initializes, from the value SERVICE_URL
	 * has at that moment, so assigning SERVICE_URL later does not change them. Segments starting
	 * with a colon are named placeholders that Utils.URLRestParamEncoder fills in.
	 */
	static public String classificationForTestUrl = SERVICE_URL + "classificationAll/:n_test";
	/**
	 * The token is the last path segment, which executeGet relies on when it masks everything
	 * after the test and id segments in its log line.
	 */
	static public String classificationForTestFriendsUrl = SERVICE_URL + "classificationFriends/:n_test/:" + FB_ID_URL_PARAM + "/:" + FB_TOKEN_URL_PARAM;
	static public String testsInfoURL = SERVICE_URL + "tests/info/:social-id";
	static public String maxResultsInfoURL = "http://service.example/apps/meit_api/maxResult/:social-id";
	
	static String resultsURL = "http://service.example/apis/meit/v13/tests";
	
	/**
	 * Picks the Spanish plist for any locale whose language equals ES ignoring case, such as es_MX
	 * or es_ES; every other language falls back to the English document.
	 */
	private String getInfoInicialURL(Locale locale){
		String result;
		result = infoInitial_EN;
		if(sameLocale(locale,ES)){
			result = infoInitial_ES;
		}
		logD("TO_DOWN", result);
		return result;
	}
	
	/**
	 * Returns the raw response body unread; whoever receives it is responsible for consuming and
	 * closing it.
	 */
	public InputStream getInfoInicial(Locale locale) throws IOException {
		String infoURL;
		InputStream result;
		
		infoURL = getInfoInicialURL(locale);
		result = executeGet(infoURL);
		return result;
	}
	
	/**
	 * Compared case-insensitively against Locale.getLanguage() by sameLocale.
	 */
	public static String ES = "es";
	
	/**
	 * Downloads and parses in one step, so network and parse failures both surface as exceptions
	 * from this call.
	 */
	public TestReader.InfoInitial getInfoInitial(Locale locale) throws IOException{
		InputStream is = getInfoInicial(locale);
		return TestReader.readInfoInitialDocument(is);
	}
	
	/**
	 * JSON keys of one entry in the per-test history reply; three different time keys all feed the
	 * single time value of TestExecInfo.
	 */
	public static String ID_FIELD = "id";
	public static String DATE_FIELD = "date";
	public static String RESULT_FIELD = "result";
	public static String TIMET1_FIELD = "timeT1";
	public static String TIMET2_FIELD = "timeT2";
	public static String TIMET_T = "timeT";	
	public static String AVERAGE_FIELD = "average";
	
    /**
     * One entry of the user's test history. time holds whichever of timeT1, timeT2 or timeT
     * arrived last with a non-empty value; result stays 0 and the boxed fields stay null when
     * their keys are absent.
     */
    public static class TestExecInfo{
    	private String id;
    	private String date;
    	private int result;
		private String testNumber;		
		private Double time;
		private Double average;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public int getResult() {
			return result;
		}
		public void setResult(int result) {
			this.result = result;
		}
		
		public String getTestNumber() {
			return testNumber;
		}
		public void setTestNumber(String testNumber) {
			this.testNumber = testNumber;
		}		
		public Double getTime() {
			return time;
		}
		public void setTime(Double time) {
			this.time = time;
		}		
		public Double getAverage() {
			return average;
		}
		public void setAverage(Double average) {
			this.average = average;
		}		
    }
    
    static private String SOCIAL_ID_PARAM ="social-id";
    static private String MAX_RESULT_FIELD ="maxResult";
    static private String TEST_NUMBER_FIELD  ="test_number";
	public static String N_TEST_URL_PARAM = "n_test";
    
	/**
	 * Fills the :social-id placeholder of testsInfoURL with the given user id.
	 */
	private String getTestExecInfoUrl(String userId) {
		String url = testsInfoURL;
		Utils.URLRestParamEncoder encoder = new Utils.URLRestParamEncoder(url);
		encoder.setParamValue(SOCIAL_ID_PARAM, userId);
		return encoder.getEvaluatedURL();
	}
	
	/**
	 * Expects the reply to be a JSON array of objects; the parser closes the response stream when
	 * it finishes.
	 */
	public List<TestExecInfo> getTestsExecInfo(String userId) throws IOException{
		List<TestExecInfo> result;		
		String url;
		InputStream resultStream;
		
		url = getTestExecInfoUrl(userId);
		resultStream = executeGet(url);
		
		result = parseTestExecInfoResponse(resultStream);
		return result; 		
	}

	/**
	 * Streams tokens instead of binding to classes: each START_OBJECT opens a new record and
	 * commits the previous one, and the last record is committed after the loop, so records come
	 * out in array order. For example
	 * [{"test_number":"2","result":"7"},{"test_number":"5","timeT2":"3.5"}] yields test 2 with
	 * result 7, then test 5 with time 3.5. An empty array yields an empty list.
	 */
	private List<TestExecInfo> parseTestExecInfoResponse(InputStream iStream) throws IOException, JsonParseException {		 
		List<TestExecInfo> result = new ArrayList<TestExecInfo>();		
		JsonFactory jsonFactory = new JsonFactory();
		JsonParser jp = jsonFactory.createParser(iStream); 
		TestExecInfo currentTestExecInfo = null;
				
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			logD("TOKEN_CURRENT", jp.getCurrentToken().toString());
			JsonToken currToken = jp.getCurrentToken(); 
	    	// Array start and object end carry no data; records are committed on the next
	    	// START_OBJECT rather than on END_OBJECT.
	    	if(currToken == JsonToken.START_ARRAY ||
	    	   currToken == JsonToken.END_OBJECT){
	    		//Do nothing
	    	}else if(jp.getCurrentToken() == JsonToken.START_OBJECT){
	    		if(currentTestExecInfo != null){
	    			result.add(currentTestExecInfo);
	    		}
	    		currentTestExecInfo = new TestExecInfo();
	    	}else{    	         
				String fieldname = jp.getCurrentName();
				logD("TOKEN_FIELD", jp.getCurrentToken().toString() + " -> " + fieldname);	 				
				// Only FIELD_NAME tokens carry data; the nextToken call below moves onto the
				// value, so the value is consumed here and the outer loop resumes at the next key
				// or END_OBJECT.
				if (currToken == JsonToken.FIELD_NAME) {		
	
					logD("TOKEN_VALUE", jp.nextToken().toString());
					// getValueAsString returns text for numeric tokens as well as strings, so both
					// "7" and 7 are handled the same way in the branches below.
					if(fieldname.equals(TEST_NUMBER_FIELD)){
						String value = jp.getValueAsString();
						currentTestExecInfo.setTestNumber(value);
					}else
					if(fieldname.equals(AVERAGE_FIELD)){
						String value = jp.getValueAsString();
						// Non-numeric text throws NumberFormatException, which is not caught here
						// and ends the whole parse.
						currentTestExecInfo.setAverage(Double.parseDouble(value));					
					}else
					if(fieldname.equals(ID_FIELD)){
						String value = jp.getValueAsString();
						currentTestExecInfo.setId(value);					
					}else
					if(fieldname.equals(DATE_FIELD)){
						String value = jp.getValueAsString();
						currentTestExecInfo.setDate(value);					
					}else
					if(fieldname.equals(RESULT_FIELD)){
						String value = jp.getValueAsString();
						currentTestExecInfo.setResult(Integer.parseInt(value));					
					}else
					if(fieldname.equals(TIMET1_FIELD)){
						String value = jp.getValueAsString();
						if(!value.isEmpty()){
							currentTestExecInfo.setTime(Double.valueOf(value));
						}
					}else
					if(fieldname.equals(TIMET2_FIELD)){
						String value = jp.getValueAsString();
						if(!value.isEmpty()){
							currentTestExecInfo.setTime(Double.valueOf(value));
						}
					}else
					if(fieldname.equals(TIMET_T)){
						String value = jp.getValueAsString();
						if(!value.isEmpty()){
							currentTestExecInfo.setTime(Double.valueOf(value));
						}
					}else
					{
						// Unknown keys are logged and skipped, whereas the max-result and ranking
						// parsers throw on them.
						Log.e("RESPONSE_PARSING","Unrecognized field '"+fieldname+"'!");
					}
				}
	    	}
		}
		
		// Commits the record still open when the array ends; without this the final object would
		// be lost.
		if(currentTestExecInfo != null){
			result.add(currentTestExecInfo);
		}
		
		// Jackson closes its source on close by default, which also releases the HTTP response
		// body.
		jp.close(); // ensure resources get cleaned up timely
		
		return result;
	}
	
	/**
	 * One test's best result; the parser creates each record with 0 and an empty test number, so
	 * absent keys keep those defaults.
	 */
	static public class TestMaxScoresInfo{
		private int maxResult;
		private String testNumber;		
		public TestMaxScoresInfo(int maxResult, String testNumber){
			setMaxResult(maxResult);
			setTestNumber(testNumber);
		}
		public int getMaxResult() {
			return maxResult;
		}
		public void setMaxResult(int maxResult) {
			this.maxResult = maxResult;
		}
		public String getTestNumber() {
			return testNumber;
		}
		public void setTestNumber(String testNumber) {
			this.testNumber = testNumber;
		}
	}
	
	private String getMaxResultsInfoUrl(String userId) {
		String url = maxResultsInfoURL;
		Utils.URLRestParamEncoder encoder = new Utils.URLRestParamEncoder(url);
		encoder.setParamValue(SOCIAL_ID_PARAM, userId);
		return encoder.getEvaluatedURL();
	}	
	
	/**
	 * Same GET-then-parse flow as getTestsExecInfo, against maxResultsInfoURL with :social-id
	 * filled in.
	 */
	public List<TestMaxScoresInfo> getMaxResultsInfo(String userId) throws IOException{
		List<TestMaxScoresInfo> result;		
		String url;
		InputStream resultStream;

		url = getMaxResultsInfoUrl(userId);
		resultStream = executeGet(url);
		
		result = parseMaxResultsTestInfoResponse(resultStream);
		return result; 		
	}

	/**
	 * Same token walk as parseTestExecInfoResponse; for example
	 * [{"test_number":"3","maxResult":40}] gives one entry with test "3" and maximum 40. Any key
	 * other than test_number or maxResult aborts with IllegalStateException and no list is
	 * returned.
	 */
	private List<TestMaxScoresInfo> parseMaxResultsTestInfoResponse(InputStream iStream) throws IOException, JsonParseException {		 
		JsonFactory jsonFactory = new JsonFactory();
		JsonParser jp = jsonFactory.createParser(iStream);
		  
		TestMaxScoresInfo currentScoreInfo = null;
		List<TestMaxScoresInfo> result = new ArrayList<TestMaxScoresInfo>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			logD("TOKEN_CURRENT", jp.getCurrentToken().toString());
			JsonToken currToken = jp.getCurrentToken(); 
	    	if(currToken == JsonToken.START_ARRAY ||
	    	   currToken == JsonToken.END_OBJECT){
	    		//Do nothing
	    	}else if(jp.getCurrentToken() == JsonToken.START_OBJECT){
	    		if(currentScoreInfo != null){
	    			result.add(currentScoreInfo);
	    		} 
	    		currentScoreInfo = new TestMaxScoresInfo(0, "");
	    	}else{    	         
				String fieldname = jp.getCurrentName();
				logD("TOKEN_FIELD", jp.getCurrentToken().toString() + " -> " + fieldname);	 				
				if (currToken == JsonToken.FIELD_NAME) {		
	
					logD("TOKEN_VALUE", jp.nextToken().toString());
					if(fieldname.equals(TEST_NUMBER_FIELD)){
						String value = jp.getValueAsString();
						currentScoreInfo.setTestNumber(value);
					}else
					if(fieldname.equals(MAX_RESULT_FIELD)){
						String value = jp.getValueAsString();
						// A JSON null value makes getValueAsString return null, and
						// Integer.parseInt then throws NumberFormatException.
						currentScoreInfo.setMaxResult(Integer.parseInt(value));					
					}else{
						throw new IllegalStateException("Unrecognized field '"+fieldname+"'!");
					}
				}
	    	}
		}
		
		if(currentScoreInfo != null){
			result.add(currentScoreInfo);
		}
		
		jp.close(); // ensure resources get cleaned up timely
		
		return result;
	}
	
	private String getClassificationURL(){
		return classificationUrl;
	}
	
	/**
	 * Make a HTTP Get request and return the associated inputstream content,
	 * fully read into memory, or null if the request fails.
	 */
	public InputStream resolveImageURL(URI url){
        HttpGet httpget = new HttpGet( url);
        HttpClient httpClient = new DefaultHttpClient();
        // The body is copied into memory because the finally block shuts down the connection
        // manager, after which the live content stream could no longer be read; the
        // ByteArrayInputStream over the copy outlives the client.
        try {
                HttpResponse response = httpClient.execute(httpget);
                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                  int i;
                  while((i = is.read())!=-1)
                        out.write(i);
                  return new ByteArrayInputStream(out.toByteArray());
          } catch (ClientProtocolException e) {
                e.printStackTrace();
          } catch (IOException e) {
                e.printStackTrace();
          } finally {
                // Runs on success and on failure alike; each call uses its own DefaultHttpClient
                // and discards it here.
                httpClient.getConnectionManager().shutdown();
          }
          return null;
	}
	
	/**
	 * Fetches the overall ranking as a raw stream; getClassificationObjs parses it.
	 */
	public InputStream getClassification() throws IOException {
		
		String classificationURL;		
		InputStream result;
		classificationURL = getClassificationURL();
		result = executeGet(classificationURL);
		return result;
	}
	
	/**
	 * Fills :n_test, so test "4" gives SERVICE_URL followed by classificationAll/4.
	 */
	private String getClassificationForTestUrl(String test) {

		String url = classificationForTestUrl;
		Utils.URLRestParamEncoder encoder = new Utils.URLRestParamEncoder(url);		
		encoder.setParamValue(N_TEST_URL_PARAM, test);
		return encoder.getEvaluatedURL();
	}
	
	public InputStream getClassificationForTest(String test) throws IOException {

		String url;
		InputStream result;
		
		url = getClassificationForTestUrl(test);
		result = executeGet(url);
		return result;
	}	
	
	public InputStream getClassificationForFriends(String test, String facebookToken, String facebookId) throws IOException {

		String url;
		InputStream result;
		
		url = getClassificationForTestFriendsUrl(test, facebookToken, facebookId);
		result = executeGet(url);
		return result;
	}	
	
	/**
	 * Binds the test number, token and id to the placeholders of the same names in
	 * classificationForTestFriendsUrl.
	 */
	private String getClassificationForTestFriendsUrl(String test, String facebookToken, String facebookId) {

		String url = classificationForTestFriendsUrl;
		Utils.URLRestParamEncoder encoder = new Utils.URLRestParamEncoder(url);		
		encoder.setParamValue(N_TEST_URL_PARAM, test);
		encoder.setParamValue(FB_TOKEN_URL_PARAM, facebookToken);
		encoder.setParamValue(FB_ID_URL_PARAM, facebookId);
		return encoder.getEvaluatedURL();
	}
	
	/**
	 * Keys of one ranking entry; both id and social_id write the user id, so whichever appears
	 * later in an object wins.
	 */
	static private String ID = "id";
	static private String NAME = "name";
	static private String RESULT = "result";
	static private String PICTURE = "picture";
	static private String FACEBOOK_ID = "social_id";
	
	/**
	 * The three ranking queries share parseClassificationResponse and differ only in the URL they
	 * fetch.
	 */
	public List<Classification> getClassificationObjs() throws JsonParseException, IOException{
		InputStream iStream;
		List<Classification> result;
		
		iStream = getClassification();
		
		result = parseClassificationResponse(iStream);
		
		return result;		
	}
	
	public List<Classification> getClassificationForTestObjs(String test) throws JsonParseException, IOException {		
		InputStream iStream;
		List<Classification> result;
		
		iStream = getClassificationForTest(test);
		
		result = parseClassificationResponse(iStream);
		
		return result;		
	}
	
	public List<Classification> getClassificationForFriendsObjs(String test, String facebookToken, String facebookId) throws JsonParseException, IOException {		
		InputStream iStream;
		List<Classification> result;
		
		iStream = getClassificationForFriends(test, facebookToken, facebookId);
		
		result = parseClassificationResponse(iStream);
		
		return result;		
	}
	
	/**
	 * Builds one Classification with a fresh UserData per array element, stores it in a map keyed
	 * by its position, and returns the map's values as a new list. Scores start at 0 and stay
	 * there when result is missing or JSON null. For example
	 * [{"name":"A","result":"12","picture":"p"}] gives one entry with name A, score 12 and profile
	 * p.
	 */
	private List<Classification> parseClassificationResponse(InputStream iStream) throws IOException, JsonParseException {
		
		JsonFactory jsonFactory = new JsonFactory();
		JsonParser jp = jsonFactory.createParser(iStream);
		 
		Map<Integer, Classification> result = new HashMap<Integer, Classification>();
		
		Classification currentClassification = null;		
		int index = 0;
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			logD("TOKEN_CURRENT", jp.getCurrentToken().toString());
			JsonToken currToken = jp.getCurrentToken(); 
	    	if(currToken == JsonToken.START_ARRAY ||
	    	   currToken == JsonToken.END_OBJECT){
	    		//Do nothing
	    	}else if(jp.getCurrentToken() == JsonToken.START_OBJECT){
	    		// index advances after every object, so each array element gets its own entry.
	    		if(!result.containsKey(index)){
	    			UserData newUser = new UserData();
	    			currentClassification = new Classification(newUser, 0); 
	    			result.put(index, currentClassification); 
	    			
	    			index++;
	    		}else{
	    			currentClassification = result.get(index);
	    		}
	    	}else{    	         
				String fieldname = jp.getCurrentName();
				logD("TOKEN_FIELD", jp.getCurrentToken().toString() + " -> " + fieldname);	 				
				if (currToken == JsonToken.FIELD_NAME) {
					// Fails with NullPointerException if a key appears before any object has
					// started, since currentClassification is still null then.
					UserData user = currentClassification.getUser();
	
					logD("TOKEN_VALUE", jp.nextToken().toString());
					if(fieldname.equals(ID)){
						String value = jp.getValueAsString();
						user.setUserId(value);
					}else
					if(fieldname.equals(NAME)){
						String value = jp.getValueAsString();
						user.setUserName(value);					
					}else
					if(fieldname.equals(RESULT)){
						String value = jp.getValueAsString();
						// Guards a JSON null result, for which getValueAsString returns null and
						// Integer.parseInt would throw.
						if(value != null){
							currentClassification.setScore(Integer.parseInt(value));
						}
					}else
					if(fieldname.equals(FACEBOOK_ID)){ 
						String value = jp.getValueAsString();
						user.setUserId(value);
					}else
					if(fieldname.equals(PICTURE)){ 
						String value = jp.getValueAsString();
						user.setFacebookProfile(value);
					}else
					{
						// Any unknown key aborts the whole ranking with IllegalStateException.
						throw new IllegalStateException("Unrecognized field '"+fieldname+"'!");
					}
				}
	    	}

		}
		// Also closes the response stream, because Jackson closes its source by default.
		jp.close(); // ensure resources get cleaned up timely

		return new ArrayList<Classification>(result.values());
	}
	
	/**
	 * Compares only the language part, ignoring case and country, so es_AR against "es" is true;
	 * phoneLocale must be non-null.
	 */
	static public boolean sameLocale(Locale phoneLocale, String language){
		String phoneLanguage = phoneLocale.getLanguage();
		return phoneLanguage.equalsIgnoreCase(language); 
	}
	
	
	public static String infoTest_ES = "http://service.example/apps/meit/preguntastest_es.plist";
	public static String infoTest_EN = "http://service.example/apps/meit/preguntastest_en.plist";
	
	/**
	 * Same Spanish-or-English choice as getInfoInicialURL, applied to the question list.
	 */
	private String getTestDefinitionURL(Locale locale) {
		String result;
		result = infoTest_EN;
		if(sameLocale(locale,ES)){
			result = infoTest_ES;
		}
		logD("TO_DOWN", result);
		return result;
	}
	
	public InputStream getTestDefinition(Locale locale) throws IOException {
		InputStream result;
		String testDefinitionURL;
		
		testDefinitionURL = getTestDefinitionURL(locale);
		
		result = executeGet(testDefinitionURL);
		return result;
	}
	
	/**
	 * TestReader.parseDocument reads the plist, which is why XmlPullParserException is declared
	 * alongside IOException.
	 */
	public TestDefinition getTestDefinitionObj(Locale locale) throws IOException, XmlPullParserException{
		TestDefinition result;
		InputStream is = getTestDefinition(locale);
		result = TestReader.parseDocument(is);
		return result;
	}
	
	/**
	 * Posts an already encoded JSON body to resultsURL and returns the unread reply stream.
	 */
	public InputStream getResults(String content) throws IOException {
		return executePost(resultsURL, content);
	}
	
    /**
     * Decodes the stream as UTF-8 in chunks of 65536 chars until read returns -1; a zero-length
     * read simply loops again. Closing the reader also closes is, so the stream cannot be reused
     * afterwards.
     */
    public static  String getTextInStream(InputStream is) throws IOException {
        final int bufferSize = 65536;          
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is,Charset.forName("UTF-8"));
        for (;;) {
            int charsRead = in.read(buffer, 0, buffer.length);
            if (charsRead > 0) {
                out.append(buffer, 0, charsRead);
            }
            else if (charsRead < 0)
                break;
        }
        in.close();
        return out.toString();
    }	
	
	/**
	 * Encodes the answers, posts them and parses the score from the reply; a null answers object
	 * throws RuntimeException before any request is made.
	 */
	public TestResult getResultObj(TestAnswers answers) throws IOException{
		TestResult result;
		String content;
		
		content = encodeAnswers(answers);
		logD("ANSWERS_JSON", content);

		result = getResultObj(content);		
		return result;
	}

	/**
	 * Keys of the result request and reply; resultado and id_test are read back from the reply by
	 * getResultFromJson.
	 */
	public static String idTestField = "id_test";
	public static String resultField = "resultado";
	public static String nTestField = "nTest";
	public static String osField = "os";
	public static String phoneModelField = "phone_model";	
	public static String appearField = "appear";	
	public static String locationLatField = "latitude"; 
	public static String locationLonField = "longitude";
	public static String socialIdField = "social_id";
	
	/**
	 * Sends an empty string instead of JSON null, so the server always receives a string for these
	 * keys.
	 */
	private String emptyForNull(String text){
		return (text == null)? "" : text;
	}	
	
	/**
	 * Builds one flat JSON object: first one numeric key per answer item, named by the question
	 * item's toString and valued from the answer text, then user, location, test, visibility and
	 * device keys, then one time key per question.
	 */
	private String encodeAnswers(TestAnswers answers) throws IOException{
		String result;
		
		logD("ENCODING", "Starting to encode answers");		
		
		if(answers == null){
			throw new RuntimeException("Answers are expected in order to encode something");
		}
		UserInfo user = answers.getUser(); 
		List<TestQuestionAnswer> testAnswers =  answers.getAnswers();
		JsonFactory f = new JsonFactory();
		
	     Writer writer = new StringWriter();
	     JsonGenerator g = f.createGenerator(writer);
	     
	     g.writeStartObject();
	     for(TestQuestionAnswer ans : testAnswers){
	    	 List<TestQuestionAnswer.AnswerItem> items = ans.getItems();
	    	 for(TestQuestionAnswer.AnswerItem item: items){
	    		 String value = item.getAnswerValue();
	    		 String field = item.getQuestionItem().toString();
	    		 // Answer values must be integer text; anything else throws NumberFormatException
	    		 // and nothing is posted.
	    		 int val = Integer.parseInt(value);
	    		 g.writeNumberField(field, val);	    		 
	    	 }
	     }
	     
	     g.writeStringField(socialIdField, emptyForNull(user.getSocialId()));
	     
	     // Coordinates are sent only when a location was captured; otherwise neither key appears.
	     if(answers.getLocation() != null){
		     g.writeNumberField(locationLatField, answers.getLocation().getLatitude());
		     g.writeNumberField(locationLonField, answers.getLocation().getLongitude());
	     }
	     
	     g.writeStringField(nTestField, answers.getTestId());
	     // appear is 1 for ALWAYS, 0 for NEVER, and left out entirely for any other configuration.
	     if(answers.getClassConfig() == MeitApplication.ClassificationConfig.ALWAYS){
	    	 g.writeNumberField(appearField, 1);
	     }else
	     if(answers.getClassConfig() == MeitApplication.ClassificationConfig.NEVER){
	    	 g.writeNumberField(appearField, 0);
	     }
	     g.writeStringField(phoneModelField, getPhoneInfo());
	     g.writeStringField(osField, getPhoneOs());
	     
	     
	     // Second pass over the same answers: only the first item's question number names the time
	     // key, and answers with no items get no time key.
	     for(TestQuestionAnswer ans : testAnswers){
	    	 List<TestQuestionAnswer.AnswerItem> items = ans.getItems();
	    	 
	    	 if(items.size() > 0){
	    		 TestQuestionAnswer.AnswerItem answerItem = items.get(0);
	    		 int nPregunta = answerItem.getQuestionItem().getNumber();
	    		 
	    		 
	    		 // Time is divided by 1000 and written as a string, so an answer to question 3
	    		 // with time 2500 adds "t3":"2.5".
	    		 g.writeStringField("t" + Integer.toString(nPregunta), Double.toString(ans.getTime() / 1000.) );
	    	 } 
	     }     
	     
	     g.writeEndObject();	 
	     // Closing the generator flushes its buffered output into the StringWriter; reading writer
	     // before this could miss the closing brace.
	     g.close();
	     result = writer.toString();
		
		logD("ENCODING", "Encoded reques: " + result);		
		return result;
	}
	
	/**
	 * Combines Build.VERSION.RELEASE and SDK_INT into one value of the form Android <release>; SDK
	 * <level>.
	 */
	private String getPhoneOs(){
		String result;		
		String myVersion = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		result = "Android " + myVersion + "; SDK " + Integer.toString(sdkVersion);
		return result;
	}
	
	/**
	 * Joins manufacturer, model and product with semicolons into a single field.
	 */
	private String getPhoneInfo(){
		String result;
		String sep = ";";
		
		result = Build.MANUFACTURER + sep + Build.MODEL + sep + Build.PRODUCT; 
		return result;
	}
	
	/**
	 * Reads the whole reply into a string first, so the HTTP stream is closed by getTextInStream
	 * and the parser works on text.
	 */
	public TestResult getResultObj(String content) throws IOException {
		TestResult result = null;		

		InputStream iStream = getResults(content);
		
		String resultStr = MeitServiceClient.getTextInStream(iStream);
		result = getResultFromJson(resultStr);
		return result; 		
	}

	/**
	 * Reads keys until the first END_OBJECT; only resultado and id_test are kept and every other
	 * key is ignored. For example {"resultado":"85","id_test":"9"} gives score 85 and test id "9".
	 */
	private TestResult getResultFromJson(String resultStr) throws JsonParseException, IOException {
		TestResult result = new TestResult();
		
		JsonFactory jsonFactory = new JsonFactory();
		JsonParser jp = jsonFactory.createParser(resultStr);
		  
		while (jp.nextToken() != JsonToken.END_OBJECT) {

			logD("TOKEN_CURRENT", jp.getCurrentToken().toString());
			JsonToken currToken = jp.getCurrentToken(); 
	    	// Structural tokens are skipped; the outer object's closing brace ends the loop in the
	    	// while condition.
	    	if(currToken == JsonToken.START_ARRAY ||
	    	   currToken == JsonToken.END_OBJECT ||
	    	   jp.getCurrentToken() == JsonToken.START_OBJECT){
	    		//Do nothing
	    	}else{    	         
				String fieldname = jp.getCurrentName();
				logD("TOKEN_FIELD", jp.getCurrentToken().toString() + " -> " + fieldname);	 				
				if (currToken == JsonToken.FIELD_NAME) {		
	
					logD("TOKEN_VALUE", jp.nextToken().toString());
					if(fieldname.equals(resultField)){
						String value = jp.getValueAsString();
						result.setScore(Integer.parseInt(value));
					}
					if(fieldname.equals(idTestField)){
						String value = jp.getValueAsString();
						result.setTestId(value);					
					}
				}
	    	}
		}
		jp.close(); 
		
		return result;
	}
	
	
	/**
	 * Sends one GET with a new DefaultHttpClient and returns the live entity stream; the caller
	 * must read and close it, as makeAppearInClassification does. The four progress messages go
	 * out in request order through the inherited handler.
	 */
	public InputStream executeGet(String url) throws IOException {
		InputStream result;
		
        ProgressHandler.Utils.notifyProgress(handler, "Preparing request..", null, 1);
        // The friends ranking URL ends with the user's Facebook token, which stays out of the log.
        android.util.Log.i("REQUESTING",url.replaceFirst("(/classificationFriends/[^/]*/[^/]*/).*", "$1..."));
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        
        ProgressHandler.Utils.notifyProgress(handler, "Starting to invoke service..", null, 1);
        HttpResponse response = httpClient.execute(httpGet);
        
        ProgressHandler.Utils.notifyProgress(handler, "Handling response..", null, 1);
        // The returned content is still tied to the response's connection, so nothing here closes
        // the client.
        result = response.getEntity().getContent();
        
        ProgressHandler.Utils.notifyProgress(handler, "Parsing service response..", null, 1);        
        
        return result;		
	}
	
	/**
	 * Sends bodyContent as a JSON POST and returns the live reply stream, with the same progress
	 * messages and caller duties as executeGet.
	 */
	public InputStream executePost(String url, String bodyContent) throws IOException {
		InputStream result;
		InputStream stream;
		
		// Bytes use the platform default charset, and the entity length below comes from this byte
		// count, so the declared length matches what is sent.
		byte[] bytes = bodyContent.getBytes();
			stream = new ByteArrayInputStream(bytes);			
		
        ProgressHandler.Utils.notifyProgress(handler, "Preparing request..", null, 1);
        HttpClient httpClient = new DefaultHttpClient();        
        android.util.Log.i("REQUESTING",url);
        HttpPost httpPost = new HttpPost(url);
        String contentType = "application/json";
        httpPost.addHeader("Content-Type", contentType);
        HttpEntity entity = new InputStreamEntity(stream, bytes.length);
        
        httpPost.setEntity(entity);
        
        ProgressHandler.Utils.notifyProgress(handler, "Starting to invoke service..", null, 1);
      
        HttpResponse response = httpClient.execute(httpPost);
        
        ProgressHandler.Utils.notifyProgress(handler, "Handling response..", null, 1);
        result = response.getEntity().getContent();
        
        ProgressHandler.Utils.notifyProgress(handler, "Parsing service response..", null, 1);        
        
        return result;		
	}
	
	/**
	 * Login goes over HTTPS, as does signup below.
	 */
	static String login_url = "https://service.example/apps/meit_api/users/login";	
	
	static private String userLoginField = "email";
	static private String userPassField = "password";
	
	/**
	 * Builds an object with email and password keys, sending null arguments as empty strings.
	 */
	private String encodeLogin(String user, String pass) throws IOException{
		String result;
		
		logD("ENCODING", "Starting to encode answers");		
		
		JsonFactory f = new JsonFactory();
		
	     Writer writer = new StringWriter();
	     JsonGenerator g = f.createGenerator(writer);
	     
		 g.writeStartObject();
		 
		 g.writeStringField(userLoginField, emptyForNull(user));
		 g.writeStringField(userPassField, emptyForNull(pass));
		 
	     g.writeEndObject();	 
	     g.close();
	     result = writer.toString();
	     
		logD("ENCODING", "Encoded reques: " + result);		
		return result;
	}
	
	/**
	 * Posts the credentials and parses the reply into a UserInfo; a reply carrying an error key
	 * throws MeitError with that key's text instead.
	 */
	public UserInfo doLogin(String user, String pass) throws IOException, MeitError {
		UserInfo result;
		
		String loginEncodedBody = encodeLogin(user,pass);
		
		InputStream resultStream = executePost(login_url, loginEncodedBody);		
		String resultStr = MeitServiceClient.getTextInStream(resultStream);
		result = getLoginResultFromJson(resultStr);
		return result;
	}
	
	/**
	 * Non-static inner class, so each instance is bound to a MeitServiceClient; it carries the
	 * server's error text both as the exception message and in error.
	 */
	class MeitError extends Exception{
		
		private static final long serialVersionUID = 1L;
		String error;
		public MeitError(String error){
			super(error);
			this.error = error;				
		}

		public String getError() {
			return error;
		}
	}
	
	static private String userResultId = "id"; 
	static private String userResultSocial = "social_id";
	static private String userResultName = "name";
	static private String userResultLoginFrom ="loginFrom";
	
	/**
	 * Walks the top-level object until its closing brace, setting id, social_id, name and
	 * loginFrom on a new UserInfo and ignoring other keys. checkForError runs before the key
	 * checks, so an error key aborts with MeitError even after earlier keys were read.
	 */
	private UserInfo getLoginResultFromJson(String resultStr) throws JsonParseException, IOException, MeitError {
		UserInfo result = new UserInfo();
			

			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createParser(resultStr);
			  
			while (jp.nextToken() != JsonToken.END_OBJECT) {
	
				logD("TOKEN_CURRENT", jp.getCurrentToken().toString());
				JsonToken currToken = jp.getCurrentToken(); 
		    	if(currToken == JsonToken.START_ARRAY ||
		    	   currToken == JsonToken.END_OBJECT ||
		    	   jp.getCurrentToken() == JsonToken.START_OBJECT){
		    		//Do nothing
		    	}else{    	         
					String fieldname = jp.getCurrentName();
					logD("TOKEN_FIELD", jp.getCurrentToken().toString() + " -> " + fieldname);	 				
					if (currToken == JsonToken.FIELD_NAME) {		
		
						logD("TOKEN_VALUE", jp.nextToken().toString());
						checkForError(jp, fieldname);
						if(fieldname.equals(userResultId)){
							String value = jp.getValueAsString();
							result.setId(value);
						}else
						if(fieldname.equals(userResultSocial)){
							String value = jp.getValueAsString();
							result.setSocialId(value);
						}else
						if(fieldname.equals(userResultName)){
							String value = jp.getValueAsString();
							result.setName(value);
						}else
						if(fieldname.equals(userResultLoginFrom)){
							String value = jp.getValueAsString();
							result.setLoginFrom(value);
						}	
					}
		    	}
			}
			jp.close(); 
			
			return result;		
	}
	
	static private String signup_url = "https://service.example/apps/meit_api/users";
	/**
	 * Signup replies have the same shape as login replies, so the login parser, including its
	 * error check, is reused.
	 */
	public UserInfo doSignup(SignupInfo signupInfo) throws IOException, MeitError {
		UserInfo result;
			
		String signupContent = encodeSignup(signupInfo);
		
		InputStream is = executePost(signup_url, signupContent);
		String resultStr = MeitServiceClient.getTextInStream(is);
		
		result = getLoginResultFromJson(resultStr);
		return result;		
	}
	
	static private String appear_url = "http://service.example/apps/meit_api/tests/update/";
	
	/**
	 * Appends the test id directly to appear_url and fires a GET; the reply body is closed without
	 * being read, and failures surface as IOException.
	 */
	public void makeAppearInClassification(String testId) throws IOException{
		String url;
		
		url = appear_url + testId;
		executeGet(url).close();
	}
	
	static private String errorField ="error";

	/**
	 * Must be called after the parser has moved onto the value token, because it reads the error
	 * text with getValueAsString.
	 */
	private void checkForError(JsonParser jp, String fieldname) throws IOException, JsonParseException, MeitError {
		if(fieldname.equals(errorField)){
			String value = jp.getValueAsString();
			throw new MeitError(value);
		}
	}

	/**
	 * Always writes name, email, gender, password, picture and loginFrom; birthday and facebookId
	 * only when isLoginWithFacebook, and age only when isLoginWithMeit. The two flags are checked
	 * independently, so both groups can appear together.
	 */
	private String encodeSignup(SignupInfo signupInfo) throws IOException {
		String result;
		
		logD("ENCODING", "Starting to encode signup data");		
		
		JsonFactory f = new JsonFactory();
		
	     Writer writer = new StringWriter();
	     JsonGenerator g = f.createGenerator(writer);
	     
		 g.writeStartObject();
		 
		 g.writeStringField(SignupInfo.nameField, emptyForNull(signupInfo.getName()));
		 g.writeStringField(SignupInfo.emailField, emptyForNull(signupInfo.getEmail()));
		 g.writeStringField(SignupInfo.genderField, emptyForNull(signupInfo.getGender()));
		 g.writeStringField(SignupInfo.passwordField, emptyForNull(signupInfo.getPassword()));
		 g.writeStringField(SignupInfo.pictureField, emptyForNull(signupInfo.getPicture()));
		 if(signupInfo.isLoginWithFacebook()){
			 g.writeStringField(SignupInfo.birthdayField, emptyForNull(signupInfo.getBirthday()));
			 g.writeStringField(SignupInfo.facebookIdField, emptyForNull(signupInfo.getFacebookId()));
		 } 
		 if(signupInfo.isLoginWithMeit()){
			 g.writeStringField(SignupInfo.ageField, emptyForNull(signupInfo.getAge()));
		 } 
		 g.writeStringField(SignupInfo.loginFromField, emptyForNull(signupInfo.getLoginFrom()));
	     g.writeEndObject();	 
	     g.close();
	     result = writer.toString();
	     
		logD("ENCODING", "Encoded reques: " + result);		
		return result;		 
	}	
	
	/**
	 * The body is empty, so every logD call in this class discards its message.
	 */
	private void logD(String tag, String message){
	}
}
