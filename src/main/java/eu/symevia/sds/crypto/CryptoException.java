/*
 * Checked exception for cryptographic failures, with or without a message.
 */
package eu.symevia.sds.crypto;

public class CryptoException extends Exception 
{
	/**
	 * Constructor.
	 */
	public CryptoException()
	{}

	/**
	 * @param msg the message describing the exception.
	 */
	public CryptoException(String msg)
	{
            super(msg);
	}
}
