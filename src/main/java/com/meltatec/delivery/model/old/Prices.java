/*
 * ORMLite row for the price of a product in a region for a modId, stored as a float.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Prices
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int productId;

	@DatabaseField
	private int regionId;

	@DatabaseField
	private int modId;

	@DatabaseField
	private float price;

	/**
	 * A foreign field: ORMLite stores only the referenced product's id, in a column of its own
	 * beside productId, and by default reads back an object with only that id set.
	 */
	@DatabaseField(foreign = true)
	private Product product;

	public int getProductId()
	{
		return productId;
	}

	public void setProductId(int productId)
	{
		this.productId = productId;
	}

	public void setRegionId(int regionId)
	{
		this.regionId = regionId;
	}

	public void setModId(int modId)
	{
		this.modId = modId;
	}

	public float getPrice()
	{
		return price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

}
