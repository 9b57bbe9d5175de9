/*
 * ORMLite row for a news item: an id the caller assigns, a date-time kept as text rather than
 * parsed, a title and a description.
 */
package com.meltatec.delivery.model.actual;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class News
{

	/**
	 * A plain id column, not generated: whatever setId was given becomes the primary key.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String dateTime;

	@DatabaseField
	private String title;

	@DatabaseField
	private String description;

	public void setId(int id)
	{
		this.id = id;
	}

	public String getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(String dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

}
