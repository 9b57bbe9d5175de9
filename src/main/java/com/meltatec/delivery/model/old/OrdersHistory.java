/*
 * ORMLite row for a past order: a database-generated id that is readable after insert, a date kept
 * as text rather than a date type, and a price as a float.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class OrdersHistory
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String date;

	@DatabaseField
	private float price;

	public int getId()
	{
		return id;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public float getPrice()
	{
		return price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

}
