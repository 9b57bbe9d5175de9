/*
 * ORMLite row holding one phone number as text, under a key the database generates on insert.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Phone
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String phone;

	public int getId()
	{
		return id;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

}
