// Stand-in for the work item component's OSLC response content made of a text.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class SimpleResponseContent implements IResponseContent {

	private final ContentType fContentType;
	private final Charset fCharset;
	private final String fText;

	public SimpleResponseContent(ContentType contentType, Charset charset, String text) {
		fContentType = contentType;
		fCharset = charset;
		fText = text;
	}

	public ContentType getContentType() {
		return fContentType;
	}

	public Charset getCharset() {
		return fCharset;
	}

	public void write(OutputStream out) throws IOException {
		out.write(fText.getBytes(fCharset));
	}
}
