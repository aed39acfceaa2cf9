// Stand-in for the team platform's descriptor of stored content.
package com.ibm.team.repository.common;

public interface IContent extends IHelper {

	UUID getContentId();

	String getContentType();

	String getCharacterEncoding();
}
