package com.peldatia.android.dodolpop.control.xml;

/**
 * If parsing fails, this would be occurred.
 * **/
public class ParseFailedException extends Exception {

	/**
	 * This is a checked exception, so every throwing method must declare it or catch it.
	 */
	public ParseFailedException() {

	}

	public ParseFailedException(String descrption) {
		super(descrption);
	}
}
