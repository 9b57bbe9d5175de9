/*
 * ORMLite row for a tag: an id the caller assigns, a title, a search text and an enabled flag.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Tags
{

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String title;

	@DatabaseField
	private String fieldToSearch;

	/**
	 * DatabaseManagerTest turns this off, saves the tag with updateTags, and then expects products
	 * carrying the tag to drop out of the product lists.
	 */
	@DatabaseField
	private boolean enabled;

	public void setId(int id)
	{
		this.id = id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getFieldToSearch()
	{
		return fieldToSearch;
	}

	public void setFieldToSearch(String fieldToSearch)
	{
		this.fieldToSearch = fieldToSearch;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

}
