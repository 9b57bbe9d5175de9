/*
 * ORMLite join row pairing a category id with a region id; the generated key lets any number of
 * pairs be stored, duplicates included.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CategoryToRegion
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int categoryId;

	@DatabaseField
	private int regionId;

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public void setRegionId(int regionId)
	{
		this.regionId = regionId;
	}

}
