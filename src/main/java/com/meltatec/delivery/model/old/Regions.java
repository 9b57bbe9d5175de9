/*
 * ORMLite row for a region: an id the caller assigns, a title, a minimum cash amount and a pickup
 * discount, both ints; the discount has no getter here.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Regions
{

	/**
	 * Not generated: setId supplies the primary key.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String title;

	@DatabaseField
	private int minCash;

	@DatabaseField
	private int discountPickup;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getMinCash()
	{
		return minCash;
	}

	public void setMinCash(int minCash)
	{
		this.minCash = minCash;
	}

	public void setDiscountPickup(int discountPickup)
	{
		this.discountPickup = discountPickup;
	}

}
