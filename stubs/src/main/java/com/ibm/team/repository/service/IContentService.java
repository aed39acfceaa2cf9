// Stand-in for the team platform's content store service: bytes with their content type, charset and line delimiter.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.InputStream;
import java.io.OutputStream;

public interface IContentService {

	IContent storeContent3(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream in, long length, UUID predecessor, HashCode hashCode) throws TeamRepositoryException;

	/** Stores the text as UTF-8. */
	IContent storeText(String contentType, String text, UUID predecessor) throws TeamRepositoryException;

	void retrieveContent(IContent content, OutputStream out) throws TeamRepositoryException;
}
