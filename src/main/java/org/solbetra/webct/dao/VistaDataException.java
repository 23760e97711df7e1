package org.solbetra.webct.dao;

/**
 * Represents errors that can occur in moving data from, to, or in the Vista repository.
 */
public class VistaDataException extends Exception {

	/**
	 * Only a message is carried; no underlying cause is attached.
	 */
	public VistaDataException(String message) {
		super(message);
	}
	
}
