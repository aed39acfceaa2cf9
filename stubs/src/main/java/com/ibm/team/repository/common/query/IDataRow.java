// Stand-in for the team platform's data query row: the selected values, by position.
package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.UUID;

public interface IDataRow {

	Object getObject(int position);

	String getString(int position);

	UUID getUUID(int position);

	long getLong(int position);

	int getInt(int position);
}
