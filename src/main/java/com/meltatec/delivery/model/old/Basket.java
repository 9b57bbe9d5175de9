/*
 * ORMLite row for one basket line: a product id, an amount and a modId, all plain int columns.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Basket
{

	/**
	 * A generated key, and nothing here makes productId unique, so one product can fill several
	 * rows, for example with different modId values.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int productId;

	@DatabaseField
	private int amount;

	@DatabaseField
	private int modId;

	public int getId()
	{
		return id;
	}

	public int getProductId()
	{
		return productId;
	}

	public void setProductId(int productId)
	{
		this.productId = productId;
	}

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public int getModId()
	{
		return modId;
	}

	public void setModId(int modId)
	{
		this.modId = modId;
	}

}
