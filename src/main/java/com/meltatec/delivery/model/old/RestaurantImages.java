/*
 * ORMLite row tying an image id the caller assigns to a restaurant id; only the image id can be
 * read back.
 */
package com.meltatec.delivery.model.old;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RestaurantImages
{

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int restaurantId;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setRestaurantId(int restaurantId)
	{
		this.restaurantId = restaurantId;
	}

}
