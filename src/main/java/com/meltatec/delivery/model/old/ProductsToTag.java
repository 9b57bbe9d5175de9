/*
 * ORMLite row linking a product to a tag, both as plain int ids and as foreign objects.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ProductsToTag
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int productId;

	@DatabaseField
	private int tagsId;

	/**
	 * The foreign product is stored in a column named product_Id, separate from the plain
	 * productId column; the tag below takes ORMLite's default column name.
	 */
	@DatabaseField(foreign = true, columnName = "product_Id")
	private Product product;

	@DatabaseField(foreign = true)
	private Tags tag;

	public int getProductId()
	{
		return productId;
	}

	public void setProductId(int productId)
	{
		this.productId = productId;
	}

	public int getTagsId()
	{
		return tagsId;
	}

	public void setTagsId(int tagsId)
	{
		this.tagsId = tagsId;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

	public void setTag(Tags tag)
	{
		this.tag = tag;
	}

}
