/*
 * ORMLite row for a delivery address tied to a region id, with street, house, apartment, floor and
 * porch, each readable and writable.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Addresses
{

	/**
	 * Generated by the database on insert, so getId only holds the real key after the row has been
	 * created.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int regionId;

	@DatabaseField
	private String street;

	/**
	 * House, apartment, floor and porch are text columns, so values that are not plain numbers are
	 * stored as given.
	 */
	@DatabaseField
	private String house;

	@DatabaseField
	private String apartment;

	@DatabaseField
	private String floor;

	@DatabaseField
	private String porch;

	public int getId()
	{
		return id;
	}

	public void setRegionId(int regionId)
	{
		this.regionId = regionId;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getHouse()
	{
		return house;
	}

	public void setHouse(String house)
	{
		this.house = house;
	}

	public String getApartment()
	{
		return apartment;
	}

	public void setApartment(String apartment)
	{
		this.apartment = apartment;
	}

	public String getFloor()
	{
		return floor;
	}

	public void setFloor(String floor)
	{
		this.floor = floor;
	}

	public String getPorch()
	{
		return porch;
	}

	public void setPorch(String porch)
	{
		this.porch = porch;
	}

}
