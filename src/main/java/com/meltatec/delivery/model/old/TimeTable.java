/*
 * Maps one ORMLite table row holding a region's start and end work times for a day number, with
 * plain getters and setters for each column.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TimeTable
{

	/**
	 * id = true makes this the primary key, set by the caller rather than generated by the
	 * database.
	 */
	@DatabaseField(id = true)
	private int id;
	
	@DatabaseField
	private int regionId;
	
	@DatabaseField
	private String startWork;
	
	@DatabaseField
	private String endWork;
	
	@DatabaseField
	private int day;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getRegionId()
	{
		return regionId;
	}

	public void setRegionId(int regionId)
	{
		this.regionId = regionId;
	}

	public String getStartWork()
	{
		return startWork;
	}

	public void setStartWork(String startWork)
	{
		this.startWork = startWork;
	}

	public String getEndWork()
	{
		return endWork;
	}

	public void setEndWork(String endWork)
	{
		this.endWork = endWork;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	

}
