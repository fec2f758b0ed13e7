/*
 * A FileBody under this package's own name; its constructor only hands the file to FileBody.
 */
package de.ixlano.dataspace.util;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * The file part of an upload: the file's bytes as application/octet-stream, named after the file.
 */
public class SSPFileBody extends FileBody {

	public SSPFileBody(final File file) {
		super(file);
	}
}
