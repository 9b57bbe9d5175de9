/*
 * Maps an ORMLite table keyed by serverVersion, storing a lastSign string with each; a new server
 * version value means a new row.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Version
{

	@DatabaseField(id = true)
	private int serverVersion;

	@DatabaseField
	private String lastSign;

	public int getServerVersion()
	{
		return serverVersion;
	}

	public void setServerVersion(int serverVersion)
	{
		this.serverVersion = serverVersion;
	}

	public String getLastSign()
	{
		return lastSign;
	}

	public void setLastSign(String lastSign)
	{
		this.lastSign = lastSign;
	}

}
