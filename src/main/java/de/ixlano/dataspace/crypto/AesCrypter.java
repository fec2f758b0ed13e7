/*
 * Declares AesCrypter as a public class with no fields or methods.
 */
package de.ixlano.dataspace.crypto;

public class AesCrypter {}
