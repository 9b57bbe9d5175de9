/*
 * ORMLite row for a catalog product: an id the caller assigns, a category id, title, description,
 * search text, an int promo value, weight as text, an index number and a favourite flag.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Product
{

	/**
	 * The key column is named productId rather than id, so queries on this table's key must use
	 * that name.
	 */
	@DatabaseField(id = true, columnName = "productId")
	private int id;

	@DatabaseField
	private int categoryId;

	@DatabaseField
	private String title;

	@DatabaseField
	private String description;

	@DatabaseField
	private String fieldToSearch;

	@DatabaseField
	private int promo;

	@DatabaseField
	private String weight;

	@DatabaseField
	private int indexNumber;

	/**
	 * A boolean column that is false until set; DatabaseManagerTest sets it and saves the row with
	 * updateProduct to build the favourites list.
	 */
	@DatabaseField
	private boolean favorite;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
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

	public void setFieldToSearch(String fieldToSearch)
	{
		this.fieldToSearch = fieldToSearch;
	}

	public void setPromo(int promo)
	{
		this.promo = promo;
	}

	public String getWeight()
	{
		return weight;
	}

	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	public void setIndexNumber(int indexNumber)
	{
		this.indexNumber = indexNumber;
	}

	public boolean getFavorite()
	{
		return favorite;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

}
