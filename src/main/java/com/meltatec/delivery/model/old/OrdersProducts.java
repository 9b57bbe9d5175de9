/*
 * ORMLite row for one product line of an order: a generated id, an orderId and a title, which is
 * the only field read back.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class OrdersProducts
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int orderId;

	@DatabaseField
	private String title;

	public void setOrderId(int orderId)
	{
		this.orderId = orderId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
