/*
 * ORMLite row mapping an id the caller assigns to a hash string, which can be read back and
 * replaced.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ImageHashs
{

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String hash;

	public void setId(int id)
	{
		this.id = id;
	}

	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

}
