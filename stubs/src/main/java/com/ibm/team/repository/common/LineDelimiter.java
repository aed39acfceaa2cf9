// Stand-in for the team platform's line delimiter kinds of stored text.
package com.ibm.team.repository.common;

public enum LineDelimiter {
	LINE_DELIMITER_NONE, LINE_DELIMITER_PLATFORM
}
