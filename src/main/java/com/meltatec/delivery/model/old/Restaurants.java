/*
 * ORMLite row for a restaurant: an id the caller assigns, an int type, a region id, title,
 * description and coordinates; type and region id are write-only here.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Restaurants
{

	/**
	 * Not generated: setId supplies the key.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int type;

	@DatabaseField
	private int regionId;

	@DatabaseField
	private String title;

	@DatabaseField
	private String description;

	/**
	 * Longitude and latitude are kept as text, so any parsing into numbers is left to the code
	 * that reads them.
	 */
	@DatabaseField
	private String longitude;

	@DatabaseField
	private String latitude;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setRegionId(int regionId)
	{
		this.regionId = regionId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

}
