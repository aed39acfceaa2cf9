// Stand-in for the CALM foundation's content of a response: its media type, its charset and its bytes.
package com.ibm.team.calm.foundation.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public interface IResponseContent {

	ContentType getContentType();

	Charset getCharset();

	void write(OutputStream out) throws IOException;
}
