/*
 * Static helpers shared across the code: reflection on beans and getters, finding and loading
 * properties files, closing streams and JDBC resources without raising errors, character and
 * string tests, splitting and joining strings, and telling which server hosts the JVM from system
 * properties. The least obvious part is the chunking. splitStringIntoChunks cuts text into pieces
 * of at most a given number of UTF-8 bytes, and buildStringFromChunks joins them back, from either
 * a list or a map keyed 0 to n-1. The byte-array pair puts Base64 over the same chunking, so
 * binary data is stored as ASCII strings and rebuilt in the same order. The private constructor
 * means the class is used only through its static methods.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexInternalException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.pojos.JavaBeanAttribute;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FlexCommonUtils {

	private static final String CLZ_NAM = FlexCommonUtils.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	/**
	 * These character bounds are held as ints so each char widens before comparison. isLetter and
	 * isDigit use them to accept only the ASCII ranges a-z, A-Z and 0-9, not other Unicode letters
	 * or digits.
	 */
	private static final int LOWER_A = 'a';
	private static final int LOWER_Z = 'z';
	private static final int CAPITAL_A = 'A';
	private static final int CAPITAL_Z = 'Z';
	private static final int UNDERSCORE = '_';
	private static final int SPACE = ' ';
	private static final int DOT = '.';
	private static final int COLON = ':';
	private static final int DASH = '-';
	private static final int AT = '@';
	private static final int ASCII_ZERO = '0';
	private static final int ASCII_NINE = '9';
	
	/**
	 * This charset is used by the chunking methods, which measure and rebuild chunks as UTF-8
	 * bytes.
	 */
	private static final String UTF8_CHAR_SET  =  "UTF-8";
	private static final String DEFAULT_CHAR_SET =  "ISO-8859-1";

	private FlexCommonUtils() { }

	/**
	 * Builds one attribute for each public no-argument method whose name starts with get,
	 * including inherited ones, since getMethods returns those too. The name is what follows get,
	 * so getName gives Name with its capital kept. The setter and getter helpers below rely on
	 * that when they prepend set or get. Methods starting with is are not picked up.
	 */
	public static List<JavaBeanAttribute> deriveAttributes(Class pClazz) {
		List<JavaBeanAttribute> atts = new ArrayList<JavaBeanAttribute>();
		Method[] publicMethods = pClazz.getMethods();
		for (Method method : publicMethods) {
			if (method.getName().startsWith("get") && !method.getName().equals("getClass")) {
				Class[] params = method.getParameterTypes();
				// only getter methods without any parameter
				if (params != null && params.length != 0) { continue; }
				Class returnType = method.getReturnType();

				JavaBeanAttribute att = new JavaBeanAttribute();
				att.setAttributeName(method.getName().substring(3)); // ignoring 'get'
				att.setAttributeType(returnType);
				atts.add(att);
			}
		}
		return atts;
	}

	/**
	 * Looks up the setter by its exact parameter type, the getter's return type. For an int
	 * attribute the setter must take int, and reflection unboxes an Integer value to pass it.
	 */
	public static void setJavaBeanAttributeValue(Object pObject, JavaBeanAttribute pAtt, Object pValue) {
		Class[] paramTypes = new Class[1];
		paramTypes[0] = pAtt.getAttributeType();
		String methodName = "set" + pAtt.getAttributeName();
		FlexCommonUtils.invokeMethod(pObject, methodName, paramTypes, pValue);
	}

	public static Object getJavaBeanAttributeValue(Object pObject, JavaBeanAttribute pAtt) {
		String methodName  = "get" + pAtt.getAttributeName();
		// The getter is looked up as a no-argument method.
		return FlexCommonUtils.invokeMethod(pObject, methodName, null, null);
	}

	public static Object invokeMethod(Object pObject, String pMethodName) {
		return invokeMethod(pObject, pMethodName, null/*paramTypes*/, null);
	}

	/**
	 * A null pParamTypes makes the lookup find only a no-argument method. Any lookup or invocation
	 * failure, including an exception thrown by the target method itself, reaches the caller as a
	 * FlexInternalException.
	 */
	public static Object invokeMethod(Object pObject, String pMethodName, Class[] pParamTypes, Object... pParams) {
		Object value = null;
		try {
			Class clazz = pObject.getClass();
			Method method = _findMethod(clazz, pMethodName, pParamTypes);
			value = method.invoke(pObject, pParams);
		}
		catch (Exception e) {
			String msg = "Exception calling method " + pMethodName + " on " + pObject + " of type " + pObject.getClass();
			throw new FlexInternalException (msg, e);
		}
		return value;
	}

	/**
	 * getMethod finds public methods, including inherited ones. The fallback getDeclaredMethod
	 * searches only clazz itself, so a non-public method declared in a superclass is not found,
	 * and NoSuchMethodException goes up to invokeMethod.
	 */
	private static Method _findMethod(Class clazz, String pMethodName, Class[] pParamTypes) throws NoSuchMethodException {
		// First try public method, if fails try for non-public method
		Method method = null;
		try {
			method = clazz.getMethod(pMethodName, pParamTypes);
		}
		catch (Exception se) {
			method = clazz.getDeclaredMethod(pMethodName, pParamTypes);
			// Set the accessible flag to true for non public methods
			method.setAccessible(true);
		}
		return method;
	}

	/**
	 * Follows a dotted chain of no-argument public methods. For example, getAddress.getCity calls
	 * getAddress() on pObject and then getCity() on its result. The first null in the chain stops
	 * the walk and is returned.
	 */
	public static Object getValue(Object pObject, String pGetMethodName) {
		Object value = pObject;
		String [] methodNames = pGetMethodName.split("\\.");
		for (String methodName : methodNames) {
			value = getValue0(value, methodName);
			if (value == null) {
				break;
			}
		}
		return value;
	}

	private static Object getValue0(Object pObject, String pGetMethodName) {
		try {
			Method method = pObject.getClass().getMethod(pGetMethodName);
			return method.invoke(pObject);
		}
		catch (Exception e) {
			String msg = "Exception calling method " + pGetMethodName + " on " + pObject;
			throw new FlexInternalException(msg, e);
		}
	}

	public static Object createInstance(Class pClazz) {
		try {
			return pClazz.newInstance();
		}
		catch (Exception e) {
			String msg = "Unable to create instance of " + pClazz;
			throw new FlexInternalException(msg, e);
		}
	}

	public static Object createInstance(String pClazzName) {
		try {
			Class clazz = Class.forName(pClazzName);
			return clazz.newInstance();
		}
		catch (Exception e) {
			String msg = "Unable to create instance of " + pClazzName;
			throw new FlexInternalException(msg, e);
		}
	}

	public static Class loadClass(String pClazzName) {
		try {
			return Class.forName(pClazzName);
		}
		catch (Exception e) {
			String msg = "Unable to load class with name - " + pClazzName;
			throw new FlexInternalException(msg, e);
		}
	}

	/**
	 * Tries pFileName first as a file path and then as a classpath resource. The stream is closed
	 * in the finally block whether loading succeeds or fails. The result is copied into a
	 * Hashtable of strings.
	 */
	public static Map<String,String> loadProperties(String pFileName) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			File propertiesFile = new File(pFileName);
			if (propertiesFile.exists()) {
				LOG.logInfo("loadProperties", "Properties file found using absolute path - " + propertiesFile.getAbsolutePath());
				if (!propertiesFile.canRead()) {
					throw new FlexRuntimeException("Properties file is not readable - " + propertiesFile.getAbsolutePath());
				}
				in = new FileInputStream(propertiesFile);
			}
			else {
				// Turns a dotted name into a resource path. For example, config.app.properties
				// becomes config/app/properties, then config/app.properties, then
				// /config/app.properties. The leading slash makes getResource search from the
				// classpath root rather than this class's package.
				String modifiedFileName = pFileName.replace('.', '/');
				modifiedFileName = modifiedFileName.replaceAll("/properties", ".properties");
				if (!modifiedFileName.startsWith("/")) {
					modifiedFileName = "/" + modifiedFileName;
				}
				URL propertiesFileOnClasspath = FlexCommonUtils.class.getResource(modifiedFileName);
				if (propertiesFileOnClasspath != null) {
					LOG.logInfo("loadProperties", "Properties file found on classpath - " + propertiesFileOnClasspath.getPath());
					in = propertiesFileOnClasspath.openStream();
				}
			}
			// Reached when the file does not exist and no classpath resource matched either.
			if (in == null) {
				throw new FlexRuntimeException("Unable to locate properties file - " + pFileName);
			}
			p.load(in);
			LOG.logFine("loadProperties", "Loaded properties file - {0}", pFileName);
			LOG.logFine("loadProperties", "Returning - {0}", p);
		}
		catch (RuntimeException e) {
			LOG.logSevere("loadProperties", e.getMessage(), e);
			throw e;
		}
		catch (Exception e) {
			String msg = "Unable to load properties file " + pFileName;
			throw new FlexRuntimeException(msg, e);
		}
		finally {
			closeInputStream(in);
		}
		Map<String,String> propsAsMap = new Hashtable<String,String>();
		Iterator<Object> it = p.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			propsAsMap.put(key, (String) p.get(key));
		}
		return propsAsMap;
	}

	/**
	 * Null is ignored. A close failure is logged as a warning and not thrown, so this is suitable
	 * for finally blocks.
	 */
	public static void closeInputStream(InputStream in) {

		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				LOG.logWarning("closeInputStream", "Unable to close input stream, Ignoring...", e);
			}
		}
	}

	public static void closeOutputStream(OutputStream output) {

		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				LOG.logWarning("closeOutputStream", "Unable to close output stream, Ignoring...", e);

			}
		}
	}
	
	public static void close(Closeable c) {

		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LOG.logWarning("close", "Unable to close supplied Closable, Ignoring...", e);

			}
		}
	}

	/**
	 * Each JDBC overload catches any Exception on close and only logs it, so closing a result set,
	 * statement and connection in turn goes on even if one close fails.
	 */
	public static void closeJDBCResource(Connection c) {

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				LOG.logWarning("close", "Unable to close supplied Connection, Ignoring...", e);

			}
		}
	}

	public static void closeJDBCResource(Statement c) {

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				LOG.logWarning("close", "Unable to close supplied Statement, Ignoring...", e);

			}
		}
	}

	public static void closeJDBCResource(PreparedStatement c) {

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				LOG.logWarning("close", "Unable to close supplied PreparedStatement, Ignoring...", e);

			}
		}
	}

	public static void closeJDBCResource(ResultSet c) {

		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				LOG.logWarning("close", "Unable to close supplied ResultSet, Ignoring...", e);

			}
		}
	}

	public static boolean isNotEmpty(String pStr) {
		return  !isEmpty(pStr);
	}

	/**
	 * A string of only whitespace counts as empty, because trim removes it before the length is
	 * checked.
	 */
	public static boolean isEmpty(String pStr) {
		return (pStr == null || pStr.trim().length() == 0);
	}
	
	public static boolean isEmpty(Collection pList) {
		return (pList == null || pList.isEmpty());
	}
	
	public static boolean isEmpty(Map pMap) {
		return (pMap == null || pMap.size() == 0);
	}
	
	public static boolean isEmpty(Object[] pArray) {
		return (pArray == null || (pArray.length == 0));
	}
	
	public static boolean isNotEmpty(Collection pList) {
		return  !isEmpty(pList);
	}
	
	public static boolean isNotEmpty(Map pMap) {
		return  !isEmpty(pMap);
	}
	
	public static boolean isNotEmpty(Object[] pArray) {
		return  !isEmpty(pArray);
	}
	
	/**
	 * Expects a non-null string. An empty string returns true, since the loop never runs.
	 */
	public static boolean isAlphaNumeric(String pStr) {

		for (int i = 0; i < pStr.length(); i++) {
			char c = pStr.charAt(i);
			if (!isLetter(c) && !isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaNumericPlusUnderscore(String pStr) {

		for (int i = 0; i < pStr.length(); i++) {
			char c = pStr.charAt(i);
			if (!isLetter(c) && !isDigit(c) && !isUnderscore(c)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaNumeric(char c) {return isLetter(c) || isDigit(c);}

	public static boolean isLetter(char c) {
		return (((LOWER_A <= c)  &  (c <= LOWER_Z))||	((CAPITAL_A <=  c)  &  (c <= CAPITAL_Z)));
	}

	/**
	 * Returns false for null, blank and non-ASCII input, because a character must pass the ASCII
	 * isLetter check before its case is tested.
	 */
	public static boolean hasLowerCaseLetter(String pStr) {
		
		if (isNotEmpty(pStr)) {
			int size = pStr.length();
			for (int i = 0; i < size ; i++)  {
				char c = pStr.charAt(i);
				if (isLetter(c) &&  Character.isLowerCase(c)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isDigit(char c) {
		if ((ASCII_ZERO <= c)   &   (c <= ASCII_NINE)) {
			return true;
		}
		return false;
	}

	public static boolean isUnderscore(char c) {
		if (c == UNDERSCORE) {
			return true;
		}
		return false;
	}

	public static boolean isSpace(char c) {
		if (c == SPACE) {
			return true;
		}
		return false;
	}

	public static boolean isDot(char c) {
		if (c == DOT) {
			return true;
		}
		return false;
	}

	public static boolean isColon(char c) {
		if (c == COLON) {
			return true;
		}
		return false;
	}

	public static boolean isDash(char c) {
		if (c == DASH) {
			return true;
		}
		return false;
	}

	public static boolean isAt(char c) {
		if (c == AT) {
			return true;
		}
		return false;
	}

	public static boolean isSquareBracket(char c) {
		if (c == '[' || c ==  ']') {
			return true;
		}
		return false;
	}

	public static boolean isParentheses(char c) {
		if (c == '(' || c ==  ')') {
			return true;
		}
		return false;
	}

	public static void sleep(long pSleepMillis) {

		try {
			Thread.sleep(pSleepMillis);
		} catch (InterruptedException e) {
			throw new FlexInternalException("Thread interrupted while sleeping.", e);
		}
	}
	
	/**
	 * The flush is done first so buffered data is written out. If flushing fails, close is not
	 * attempted.
	 */
	public static void flushAndClose(OutputStream pOut) {
		
		try {
			pOut.flush();
		} catch (Exception e) {
			throw new FlexRuntimeException("Exception while flushing stream.", e);
		}
		
		try {
			pOut.close();
		} catch (Exception e) {
			throw new FlexRuntimeException("Exception while closing stream.", e);
		}
	}
	
	public static List<String> toList(String pValue) {
		// The separator pattern also eats whitespace around each comma. For example, "a , b,c"
		// gives a, b and c.
		return toList(pValue, "\\s*,\\s*");
	}
	
	/**
	 * A null or blank value gives an empty list. As with String.split, trailing empty pieces are
	 * dropped, so "a,b," gives two elements.
	 */
	public static List<String> toList(String pValue, String pSep) {
		
		List<String> list = new ArrayList<String>();
		if (isNotEmpty(pValue)) {
			String[] split = pValue.split(pSep);
			for (String s : split) {
				list.add(s.trim());
			}
		}
		return list;
	}
	
	public static String toString(List<String> pValue) {
		return toString(pValue, ",");
	}
	
	public static String toString(List<String> pValue, String pSeparator) {
		return toString(pValue, pSeparator, true);
	}
	
	/**
	 * Joins with the separator and, when pIncludeSpace is true, one space after it. For example, a
	 * and b with "," and true give "a, b". An empty list gives an empty string.
	 */
	public static String toString(List<String> pValue, String pSeparator, Boolean pIncludeSpace) {
		
		String strValue = "";
		StringBuilder value = null;
		for (String s : pValue) {
			if (value == null) {
				value = new StringBuilder();
				value.append(s);
			}
			else {
				value.append(pSeparator);
				value.append(pIncludeSpace ? ' ': "");
				value.append(s);
			}
		}
		
		if (value != null) {
			strValue = value.toString();
		}
		return strValue;
	}

	public static List<String> splitByComma(String pValue) {
		return toList(pValue);
	}
	
	/**
	 * Pieces are not trimmed. A leading dot gives a leading empty string, so ".a" yields "" and a.
	 */
	public static List<String> splitByDot(String pValue) {
			
			List<String> list = new ArrayList<String>();
			if (isNotEmpty(pValue)) {
				String[] split = pValue.split("\\.");
				for (String s : split) {
					list.add(s);
				}
			}
			return list;
	}

	public static List<String> splitBySpace(String pValue) {
		 
		List<String> list = new ArrayList<String>();
		if (isNotEmpty(pValue)) {
			// Leading whitespace gives a leading empty string, so " a b" splits into "", a and b.
			String[] split = pValue.split("\\s+");
			for (String s : split) {
				list.add(s);
			}
		}
		return list;
	}

	public static String combineByDot(List<String> pValue) {
		
		String strValue = "";
		StringBuilder value = null;
		for (String s : pValue) {
			if (value == null) {
				value = new StringBuilder();
				value.append(s);
			}
			else {
				value.append('.');
				value.append(s);
			}
		}
		
		if (value != null) {
			strValue = value.toString();
		}
		return strValue;
	}
	
	public static String combineBySpace(List<String> pValue) {
		
		String strValue = "";
		StringBuilder value = null;
		for (String s : pValue) {
			if (value == null) {
				value = new StringBuilder();
				value.append(s);
			}
			else {
				value.append(" ");
				value.append(s);
			}
		}
		
		if (value != null) {
			strValue = value.toString();
		}
		return strValue;
	}
	
	public static String toString(Object pValue) {
		// A null value stays null rather than becoming the text "null".
		return pValue == null ? null : pValue + "";
	}
	
	public static String toDebugString(Object pObject) {
		return new ObjectDumper(pObject).dump();
	}
	
	public static boolean isWindows() {
		
		// The path separator is ';' on Windows and ':' on Unix-like systems.
		if (File.pathSeparatorChar == ';') {
			return true;
		}
		return false;
	}
	
	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new FlexRuntimeException("Unable to get local host name.", e);
		}
	}
	
	/**
	 * Matching is by substring. With ignorecase, both sides are upper-cased before comparing. An
	 * empty matchString matches every element.
	 */
	public static List<String> grep(List<String> input, String matchString, boolean ignorecase) {
		
		List<String> filtered = new ArrayList<String>();
		if (ignorecase) {
			matchString = matchString.toUpperCase();
		}
		for ( String i : input) {
			String s = i;
			if (ignorecase) {
				s = s.toUpperCase();
			}
			if ((s.indexOf(matchString) > -1) ) {
				filtered.add(i);
			}
		}
		return filtered;
	}
	
	public static int countCharaters(String pString, char pChar) {
		
		int count = 0;
		char[] chars = new char[pString.length()];
		pString.getChars(0, pString.length(), chars, 0);
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == pChar) {
				count++;
			}
		}
		return count;
	}
	
	public static List createInitialiedList(int pSize, Object pInitialValue) {
		
		// Every slot holds the same pInitialValue reference, so a mutable initial value is shared
		// by all elements.
		List list = new ArrayList(pSize);
		for (int i=0; i < pSize; i++) {
			list.add(pInitialValue);
		}
		return list;
	}
	
	public static String quote(String pString) {
		return "'" + pString + "'";
	}
	
	/**
	 * Walks up from pClazz, collecting fields of every visibility and both static and instance
	 * fields. The subclass fields come first. The walk stops before Object, so Object.class itself
	 * gives an empty list.
	 */
	public static List<Field> getAllClassFields(Class pClazz) {

		List<Field> allFields = new ArrayList<Field>();
		
		Class clazz = pClazz;
		while (clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();
			if (fields != null) {
				allFields.addAll(Arrays.asList(fields));
			}
			clazz = clazz.getSuperclass();
		}
		return allFields;
	}

	public static void sort(List pList, String pGetMethodName) {
		// Collections.sort sorts pList in place, using the comparator built from the getter name.
		Collections.sort(pList, new ReflectionComparator(pGetMethodName));
	}
	
	public static boolean areEqual(Object pObject1, Object pObject2) {
		
		if (pObject1 == pObject2) {
			return true;
		}
		if (pObject1 == null || pObject2 == null) {
			return false;
		}
		return pObject1.equals(pObject2);
	}
	
	public static boolean areNotEqual(Object pObject1, Object pObject2) {
		return !areEqual(pObject1, pObject2);
	}
	
	/**
	 * Compares arrays element by element with null-safe equals. Nested arrays are compared by
	 * Object.equals, which is identity, not by their contents.
	 */
	public static boolean areEqual(Object[] pObject1, Object[] pObject2) {
		
		if (pObject1 == pObject2) {
			return true;
		}
		if (pObject1 == null || pObject2 == null) {
			return false;
		}
		if (pObject1.length != pObject2.length) {
			return false;
		}

		for (int i=0; i < pObject1.length; i++) {
			Object val1 = pObject1[i];
			Object val2 = pObject2[i];
			if (areNotEqual(val1, val2)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * pSize is the largest UTF-8 byte length a chunk may have. For example, "abcdef" with pSize 4
	 * gives abcd and ef. A null or blank string gives a single empty chunk, so a string of only
	 * spaces comes back as "".
	 */
	public static List<String>  splitStringIntoChunks(String pString, int pSize) {

		List<String>  result = null;

		if (isEmpty(pString)) {
			result = new ArrayList<String>(1);
			result.add("");
		}
		else {
			try {
				result = new ArrayList<String>();
				char[] chars = pString.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int offset  =  i;
					int count =  Math.min(pSize, chars.length - i);
					String chunk = new String(chars,  offset,  count);

					// The UTF-8 byte length, not the character count, is checked against pSize,
					// since characters outside ASCII take two to four bytes.
					int tooLong = chunk.getBytes(UTF8_CHAR_SET).length - pSize;
					// A chunk may not end between the two halves of a surrogate pair, since each
					// half alone would encode as a replacement byte.
					while (tooLong > 0 || (offset + count < chars.length
							&& Character.isSurrogatePair(chars[offset + count - 1], chars[offset + count]))) {
						// Shrinks the character count by about half the byte excess, at least 1
						// and never below 1 in one step; a split pair shrinks it by 1. For
						// example, with pSize 4 and four 2-byte characters, the excess is 4 bytes,
						// so the count drops by 2 to 2 characters, which is 4 bytes and fits.
						count -=	Math.max(Math.min(tooLong / 2, count - 1), 1);
						// Reached only once a single character alone is still too long for pSize,
						// such as a 3-byte character with pSize 2, or a surrogate pair with pSize
						// below 4.
						if (count == 0) {
							throw new FlexInternalException("Found a character ["  +	chunk + "] that is too long for"	+
									" the current splitting length of ["	+ pSize + "]. Unable to split.");
						}
						chunk = new String(chars, offset, count);
						tooLong = chunk.getBytes(UTF8_CHAR_SET).length - pSize;
					}

					// The loop's own increment adds one more, so the next chunk starts right after
					// the count characters just taken.
					i += (count - 1);
					result.add(chunk);
				}
			}
			catch (UnsupportedEncodingException e) {
				throw new FlexInternalException("Encoding exception", e);
			}
		}
		return result;
	}
	
	/**
	 * Each chunk is encoded to UTF-8 and appended, and the whole byte sequence is decoded once.
	 * The starting size of 500 plus the character counts only sizes the buffer at the start. A
	 * null or empty list, or a list whose only element is null, gives an empty string.
	 */
	public static String buildStringFromChunks(List<String> pData) {

		String result = "";
		if (!isEmpty(pData)) {

			if (pData.size()  ==  1  &&  pData.get(0) == null) {
				return "";
			}

			int size = 500;
			for (String data : pData) {
				size += data.length();
			}

			try {
				ByteArrayOutputStream bo	= new ByteArrayOutputStream(size);
				for (String data : pData) {
					byte[] b =  data.getBytes(UTF8_CHAR_SET);
					bo.write(b, 0,  b.length);
				}
		

				byte[] b = bo.toByteArray();
				result  =  new String(b, 0,	b.length, UTF8_CHAR_SET);
			} catch (UnsupportedEncodingException e) {
				throw new FlexInternalException("Encoding exception", e);
			}
		}
		return result;
	}
	
	public static String  buildStringFromChunks(Map<Integer,  String>  pData) {

		// Reads keys 0 up to size minus 1 in order. Only the last chunk may be missing or empty,
		// and it is then taken as an empty string. For example, {0: "ab", 1: ""} gives ab, while
		// {0: "", 1: "cd"} throws at index 0.
		List<String> inSequence =  new ArrayList<String>(pData.size());
		for (int i =0; i < pData.size(); i++) {

			String chunk = pData.get(i);
			// Only a missing or zero-length chunk counts as empty; a chunk of spaces is data.
			if (chunk == null || chunk.isEmpty()) {
				int  size = pData.size() - 1;
				if (i != size) {
					throw  new FlexRuntimeException("Missing chunk at Index "  +	i);
				}
			}
			inSequence.add(chunk == null ? "" : chunk);
		}

		return buildStringFromChunks(inSequence);
	}
	
	public static boolean isRunningInContainer() {
		return isRunningInWebLogic() || isRunningInGlassfish() || isRunningInTomcat();
	}

	public static boolean isRunningInWebLogic() {

		// Unlike isWebLogic, a blank weblogic.Name value counts as absent here.
		return (isNotEmpty(System.getProperty("weblogic.Name")));
	}

	public static boolean isRunningInGlassfish() {

		String glassFishPlatform = System.getProperty("GlassFish_Platform");
		String glassFishVersion =  System.getProperty("glassfish.version");
		return (glassFishPlatform != null || glassFishVersion != null);
	}

	public static boolean isRunningInTomcat() {

		String catalinaHome = System.getProperty("catalina.home");
		return (catalinaHome  !=  null);
	}
	
	/**
	 * Base64 output is pure ASCII, so each character is one byte and every chunk except the last
	 * is exactly pSize long. For example, 6 bytes encode to 8 characters, and pSize 3 gives chunks
	 * of 3, 3 and 2. A FlexRuntimeException from the splitting is passed on unchanged, and any
	 * other failure is wrapped.
	 */
	public static List<String>  splitByteArrayIntoChunksForStorage(byte[] pBytes, int pSize) {

		List<String>  result = null;

		try {
			String base64EncodedString = Base64.getEncoder().encodeToString(pBytes);

			result  = splitStringIntoChunks(base64EncodedString, pSize);
		}catch (FlexRuntimeException fre) {
			throw fre;
		} catch (Exception e) {
			throw new FlexInternalException("Encoding exception", e);
		}

		return result;
	}
	
	public static byte[]  buildByteArrayFromStoredChunks(List<String> pData) {

		byte[] result = null;

		try {
			String base64EncodedString = buildStringFromChunks(pData);

			// Text that is not valid Base64 makes the decoder throw IllegalArgumentException,
			// which the next handler wraps as a Decoding exception.
			result = Base64.getDecoder().decode(base64EncodedString);
		}
		catch (FlexRuntimeException fre) {
			throw fre;
		}
		catch (Exception e) {
			throw new FlexInternalException("Decoding exception", e);
		}

		return result;
	}
	
	/**
	 * Follows the same key rules as the map form of buildStringFromChunks, and then Base64-decodes
	 * the joined text.
	 */
	public static byte[]  buildByteArrayFromStoredChunks(Map<Integer,  String>  pData) {

		List<String> inSequence =  new ArrayList<String>(pData.size());
		for (int i =0; i < pData.size(); i++) {

			String chunk = pData.get(i);
			// Only a missing or zero-length chunk counts as empty; a chunk of spaces is data.
			if (chunk == null || chunk.isEmpty()) {
				int  size = pData.size() - 1;
				if (i != size) {
					throw  new FlexRuntimeException("Missing chunk at Index "  +	i);
				}
			}
			inSequence.add(chunk == null ? "" : chunk);
		}

		return buildByteArrayFromStoredChunks(inSequence);
	}
	
	public static boolean isInteger(String pValue) {
		
		try {
			// Integer.parseInt throws NumberFormatException for null as well, so null returns
			// false. The same holds for Long.parseLong in isLong.
			Integer.parseInt(pValue);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	public static boolean isBoolean(String pValue) {
		// Accepts only true or false in any letter case. Null gives false.
		return "true".equalsIgnoreCase(pValue) || "false".equalsIgnoreCase(pValue);
	}

	public static  boolean isLong(String pValue) {
		
		try {
			Long.parseLong(pValue);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}

	public static  boolean isDouble(String pValue) {
		try {
			// Double.parseDouble, and Float.parseFloat below, throw NullPointerException for null
			// rather than NumberFormatException, which is why both are caught.
			Double.parseDouble(pValue);
			return true;
		}
		catch (NumberFormatException | NullPointerException nfe) {
			return false;
		}
	}

	public static  boolean isFloat(String pValue) {
		try {
			Float.parseFloat(pValue);
			return true;
		}
		catch (NumberFormatException | NullPointerException nfe) {
			return false;
		}
	}
	
	public static boolean isWebLogic() {
		return System.getProperty("weblogic.Name") != null;
    }

	public static boolean isGlassfish() {
		String glassFishPlatform = System.getProperty("GlassFish_Platform");
		String glassFishVersion =  System.getProperty("glassfish.version");
        return (glassFishPlatform != null || glassFishVersion  !=  null);
    } 

	public static boolean isTomcat() {
		String catalinaHome = System.getProperty("catalina.home");
		return(catalinaHome != null);
    }

	/**
	 * Searches in up to three stages and returns the first stage that finds anything. For example,
	 * the text "red car" against Red Car, car red and blue matches only Red Car as a whole phrase.
	 * Without that entry, the all-words stage finds car red. If no entry has both words, any entry
	 * with either word is returned. A blank search text returns pInputList itself, not a copy.
	 */
	public static List<String> searchList(List<String> pInputList, String pSearchText) {

		List<String> filteredList = new ArrayList<String>();
		if (isNotEmpty(pSearchText)) {

			pSearchText = pSearchText.trim().toUpperCase();
			for (String inputPart : pInputList) {
				if (inputPart.toUpperCase().contains(pSearchText)) {
					filteredList.add(inputPart);
				}
			}

			List<String> searchParts = splitBySpace(pSearchText);
			// The word-based stages run only when the text has more than one word, because for a
			// single word they would repeat the phrase test.
			if (isEmpty(filteredList) && searchParts.size() >	1) {
				for (String inputPart : pInputList) {
					if (matchesAllSearchTexts(inputPart,  searchParts)) {
						filteredList.add(inputPart);
					}
				}
			}

			if (isEmpty(filteredList) && searchParts.size() >	1) {
				for (String inputPart : pInputList) {
					if (matchesAnySearchText(inputPart,  searchParts)) {
						filteredList.add(inputPart);
					}
				}
			}
		}
		else {
			filteredList = pInputList;
		}

		return filteredList;
	}
	
	public static boolean matchesAllSearchTexts(String pInputString, List<String> pSearchParts) {

		for (String part : pSearchParts) {
			if ( !pInputString.toUpperCase().contains(part.toUpperCase().trim())) {
				return false;
			}
		}
		return true;
	}

	public static boolean matchesAnySearchText(String pInputString, List<String> pSearchParts) {

		for (String part : pSearchParts) {
			if (pInputString.toUpperCase().contains(part.toUpperCase().trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or blank input returns true. Otherwise only the first character is tested, so a leading
	 * space gives false.
	 */
	public static boolean isStartsWithLetter(String pStr) {

		if (isNotEmpty(pStr)) {
			return isLetter(pStr.charAt(0));
		}

		return true;
	}
	
	public static String getServerType() {

		String type = "Unknown";

		// The checks run in this order and the first match wins, so a JVM with both weblogic.Name
		// and catalina.home set reports WebLogic.
		if (isWebLogic()) {
			type = "WebLogic";
		} else if (isTomcat()) {
			type = "Tomcat";
		} else if (isGlassfish()) {
			type = "GlassFish";
		}

		return type;
	}
	
	public static String trim(String pStr) {

		if (pStr != null) {
			pStr = pStr.trim();
		}
		return pStr;
	}

	public static String fromPascalOrCamelCaseToUppercaseSnakeCase(String pStr) {

		if (isNotEmpty(pStr)) {
			// Puts an underscore before each capital that follows any character, then upper-cases
			// the whole string. For example, userId becomes USER_ID.
			pStr = pStr.replaceAll("(.)(\\p{Upper})", "$1_$2").toUpperCase();
		}
		return pStr;
	}
	
	public static String getBase64EncodedValue(final String pValue) {
        final String methodName = "getBase64EncodedValue";
        LOG.logFinerEntering(methodName);
        final Base64.Encoder encoder = Base64.getEncoder();
        // Both getBytes and the new String use the platform default charset, so for non-ASCII text
        // the encoded bytes depend on the JVM settings.
        final byte[] encodedBytes = encoder.encode(pValue.getBytes());
        final String encodedValue = new String(encodedBytes);
        LOG.logFinerExiting(methodName, encodedValue);
        return encodedValue;
    }
	
}
