package com.peldatia.android.dodolpop.control.xml;

/**
 * If XML file has not found the element, this would be occurred.
 * **/
public class ElementNotFoundException extends Exception {
	/**
	 * A fixed value keeps serialized instances compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = -2772642634157892185L;

	public ElementNotFoundException() {

	}

	public ElementNotFoundException(String descrption) {
		super(descrption);
	}
}
