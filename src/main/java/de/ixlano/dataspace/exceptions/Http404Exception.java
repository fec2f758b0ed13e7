/*
 * Because it is an IOException, any catch of IOException also catches it, so a caller that handles
 * it separately must catch it first.
 */
package de.ixlano.dataspace.exceptions;

import java.io.IOException;

/**
 * Thrown when a GET call answers HTTP 404, meaning the server does not implement that call. Callers
 * use it to recognise older server versions.
 */
public class Http404Exception extends IOException {

	private static final long serialVersionUID = 1L;

	public Http404Exception() {
		super("HTTP 404");
	}
}
