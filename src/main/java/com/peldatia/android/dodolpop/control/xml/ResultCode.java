package com.peldatia.android.dodolpop.control.xml;

/**
 * Define REST API result code.
 * ***/
public class ResultCode {

	/**
	 * result code.
	 * ***/
	public static final int REQ_SUCCESS = 201;
	/**
	 * Success is 201, and each error takes the next number through 212. ERROR_UNKNOWN stands apart
	 * at 500.
	 */
	public static final int DB_ERROR = 202;
	public static final int IO_ERROR = 203;
	public static final int REQ_PARSING_ERROR = 204;
	public static final int RES_BUILD_ERROR = 205;
	public static final int NOT_FOUND = 206;
	public static final int ALREADY_OWNED = 207;
	public static final int NOT_OWNED = 208;
	public static final int ALREADY_REGISTERED = 209;
	public static final int NO_MEMBER = 210;
	public static final int INVALID_VERSION = 211;
	public static final int INVALID_RANGE = 212;

	public static final int ERROR_UNKNOWN = 500;

	/**
	 * Get error page string.
	 * 
	 * @param e
	 *            Exception to report.
	 * @param builder
	 *            Builder whose root element name is used.
	 * @return XML String
	 * **/
	public static String getErrorPageXml(Exception e, XmlBuilder builder) {
		e.printStackTrace();

		// Any exception maps to 500, the value of ERROR_UNKNOWN. It uses the same root name the
		// builder uses for normal replies.
		return getErrorPageXml(ERROR_UNKNOWN, builder.getRootElementName());
	}

	/**
	 * Get error page string.
	 * 
	 * @param errCode
	 *            error code.
	 * @param rootElementName
	 *            root element name.
	 * @return XML String
	 * **/
	public static String getErrorPageXml(int errCode, String rootElementName) {
		// rootElementName goes in unescaped and must be a valid element name. Code 206 with root
		// "res" gives <res><resultcode>206</resultcode></res> after the declaration.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<"
				+ rootElementName + ">" + "<resultcode>" + errCode
				+ "</resultcode>" + "</" + rootElementName + ">";
	}
}
