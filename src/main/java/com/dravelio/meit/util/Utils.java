package com.dravelio.meit.util;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for stream copying, time formatting and filling ":name" placeholders in URL
 * templates.
 */
public class Utils {
	/**
	 * Iterates over al buffer lines and its content
	 * @param rd The buffer of lines
	 * @return A string with all lines from the buffer
	 * @throws IOException
	 */
	public static String stringFromBuffer(BufferedReader rd) throws IOException {
		String line;
		String result = "";

		// Every line gets a '\n' appended, the last one included, and any "\r\n" endings come back
		// as '\n'. An empty reader yields "". The reader is not closed here.
		while ((line = rd.readLine()) != null) {
			result += line + '\n';
		}

		return result;
	}

	/**
	 * Writes the inputstream to the outputStream.
	 * It needs an OutputStream as a parameter, and its closure are resposability of the caller.
	 * @param is inputStream
	 * @param os outputStream 
	 * @throws IOException
	 */
	public static void inputStreamToOutputStream(InputStream is,
			OutputStream os) throws IOException {
		int count;
		// Copies in chunks of at most 8000 bytes until end of stream. Neither stream is closed,
		// but os is flushed once all bytes are written.
		ByteBuffer bb = ByteBuffer.allocate(8000);

		do {
			count = is.read(bb.array());
			if (count != -1) {
				os.write(bb.array(), 0, count);
			}
		} while (count != -1);

		os.flush();
	}

	/**
	 * Writes the inputstream to the outputStream.
	 * It needs an OutputStream as a parameter, and its closure are resposability of the caller.
	 * @param reader reader
	 * @param os outputStream 
	 * @throws IOException
	 */
	public static void inputStreamToOutputStream(Reader reader, OutputStream os)
			throws IOException {
		int count;
		// Copies in chunks of at most 8000 chars until end of stream, written as UTF-8.
		char[] buffer = new char[8000];
		Writer writer = new OutputStreamWriter(os, "UTF-8");

		do {
			count = reader.read(buffer);
			if (count != -1) {
				writer.write(buffer, 0, count);
			}
		} while (count != -1);

		writer.flush();
	}

	/**
	 * Creates a byte array, writes the content to it, and needs the inputstream as a parameter.
	 * The closuse of the InputStream is its resposability.
	 * @param is inputStream
	 * @return bytes from the provided inputstream
	 */
	public static byte[] inputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		
		// The finally block closes the input even when a read throws, so the caller must not reuse
		// the stream afterwards. An empty stream gives an empty array.
		try{
			int nRead;
			byte[] data = new byte[16384];

			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			
			buffer.flush();
		}
		finally{
			is.close();
		}
		
		return buffer.toByteArray();
	}
	
	/**
	 * Formats a time to hours, minutes and seconds. Leading units equal to 0 are not shown.
	 * Examples of result '2 horas, 49 minutos, 23 segundos', '23 minutos, 2 segundos', involving
	 * '<num> horas', '<num> minutos' and '<num> segundos'
	 * @param seconds  seconds
	 * @param hoursStr how to format hours in the string
	 * @param minsStr how to format minutes in the string
	 * @param secsStr how to format seconds in the string
	 * @return '2Horas, 49Minutos, 23Segundos'
	 */
	public static String formatTimeSecsToHoursMinSecs(long seconds, String hoursStr, String minsStr, String secsStr){
		// The value is scaled to milliseconds, so the same formatting rules apply.
		return formatTimeMillisToHoursMinSecs(seconds * 1000, hoursStr, minsStr, secsStr);
	}
	
	/**
	 * Formats a time to hours, minutes and seconds. Leading units equal to 0 are not shown.
	 * Examples of result '2 horas, 49 minutos, 23 segundos', '23 minutos, 2 segundos'
	 * @param milliseconds miliseconds
	 * @param hoursStr how to format hours in the string
	 * @param minsStr how to format minutes in the string
	 * @param secsStr how to format seconds in the string
	 * @return "2 horas, 49 minutos, 23 segundos"
	 */
	public static String formatTimeMillisToHoursMinSecs(long milliseconds, String hoursStr, String minsStr, String secsStr){
		String format = "";
		List<Integer> args = new ArrayList<Integer>();
		
		// Example: 10163000 ms is 10163 s, which is 2 h (7200 s), 49 min (2940 s) and 23 s. Hours
		// are taken modulo 24, so whole days are dropped: 25 h prints as 1 hour.
		int seconds = (int) (milliseconds / 1000) % 60 ;
		int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
		int hours   = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
		
		// Only leading zero units are hidden. Once hours is shown, zero minutes and seconds are
		// shown too, e.g. "1 h, 0 min, 5 s".
		if(hours > 0){
			// Unit strings are appended straight after the number with no space, so any separator
			// must be part of them. They become part of the format pattern, so a '%' inside them
			// is read as a format directive.
			format = "%d" + hoursStr + ", %d" + minsStr + ", %d" + secsStr;
			args.add(hours);
			args.add(minutes);
			args.add(seconds);
		}
		else{
			if(minutes > 0){
				format = "%d" + minsStr + ", %d" + secsStr;
				args.add(minutes);
				args.add(seconds);
			}
			else{
				if(seconds > 0){
					// When all three units are zero, format stays "" and the result is an empty
					// string.
					format = "%d" + secsStr;
					args.add(seconds);
				}
			}
		}

		return String.format(format, args.toArray());
	}

	/**
	 * Fills a URL template whose placeholders are written as ":name". Values set through
	 * setParamValue replace those placeholders in getEvaluatedURL.
	 */
	public static class URLRestParamEncoder{
		String url;
		List<Pair<String,String>> params;
		
		public URLRestParamEncoder(String url){
			this.url = url;
			params = new ArrayList<Pair<String,String>>();
		}
		
		/**
		 * Ensures the original url contains the parameter, otherwise throws a runtimeExceptionm
		 * If the param was previously set  its value is updated.
		 * @param param
		 * @param value
		 */
		public void setParamValue(String param, String value){
			// This is a plain substring check, so "id" is accepted if the template only contains
			// ":idx".
			if(!urlContainsParam(param)){
				throw new RuntimeException("The url doesnt contain such param");
			}
			addOrUpdateParam(param, value);
		}
		
		public Pair<String, String> containsParamObj(String param){
			for(Pair<String, String> pair:params){
				// Names are matched ignoring case here, whereas the template check and the
				// replacement are case sensitive.
				if (pair.first.equalsIgnoreCase(param))
					return pair;
			}
			
			return null;
		}

		public boolean containsParam(String param){
			return containsParamObj(param) != null;
		}

		private boolean addOrUpdateParam(String param, String value){
			boolean updated = false;
			Pair<String, String> paramObj = containsParamObj(param);
			if (paramObj == null){
				params.add(new Pair<String, String>(param, value));
			}
			else{ //updates it
				// An updated parameter is removed and added again, so it moves to the end of the
				// list and is substituted last.
				params.remove(paramObj);
				params.add(new Pair<String, String>(param, value));
				updated = true;
			}
			
			return updated;
		}
		
		private boolean urlContainsParam(String param){
			return url.contains(":" + param);
		}
		
		public String getEvaluatedURL(){
			String tempUrl = url;

			for(Pair<String, String> pair:params){
				String paramName = ":" + pair.first;
				String paramVal = pair.second;
				
				// Each placeholder is replaced everywhere, in list order. If one name is a prefix
				// of another, such as ":id" and ":idx", the shorter one replaced first also
				// rewrites part of the longer placeholder.
				tempUrl = tempUrl.replace(paramName, paramVal);
			}
			
			if(stillContainsParams(tempUrl)){
				throw new RuntimeException("The url still contains parameters no evalueted");
			}
			
			return tempUrl;
		}
		
		private boolean stillContainsParams(String url){
			// The scheme and the host (with any port) are skipped, so only a placeholder's ':' counts.
			return url.replaceFirst("^[a-z]+://[^/]*", "").contains(":");
		}
		
	}
}
