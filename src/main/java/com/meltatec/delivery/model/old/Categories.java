/*
 * ORMLite row for a category: an id the caller assigns, parent, title, a search text and an index
 * number; only id and title can be read back.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Categories
{

	/**
	 * Not generated: the id given to setId is stored as the primary key.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int parent;

	@DatabaseField
	private String title;

	@DatabaseField
	private String fieldToSearch;

	@DatabaseField
	private int indexNumber;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setParent(int parent)
	{
		this.parent = parent;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setFieldToSearch(String fieldToSearch)
	{
		this.fieldToSearch = fieldToSearch;
	}

	public void setIndexNumber(int indexNumber)
	{
		this.indexNumber = indexNumber;
	}

}
