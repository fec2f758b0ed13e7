/*
 * The stream that the multipart body is written to is wrapped in a counter. The parts are written
 * exactly as MultipartEntity writes them, while each chunk also updates the running total passed
 * to the listener. The listener runs on whichever thread writes the entity.
 */
package de.ixlano.dataspace.util;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart entity that reports upload progress: after every write the listener gets the total
 * number of bytes written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is created for each writeTo call, so sending the same entity a second time
		// reports progress from zero again.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	/**
	 * Passes every write on and counts it.
	 */
	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Forwards the whole range in one write instead of FilterOutputStream's default of one
			// byte at a time. Writes of 4096 and then 100 bytes report 4096, then 4196.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
