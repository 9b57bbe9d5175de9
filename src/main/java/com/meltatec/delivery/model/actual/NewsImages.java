/*
 * ORMLite row for one image of a news item, linked by newsId and tagged with a style and a url; it
 * is filled only through setters.
 */
package com.meltatec.delivery.model.actual;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class NewsImages
{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int newsId;

	@DatabaseField
	private String style;

	@DatabaseField
	private String url;

	public void setNewsId(int newsId)
	{
		this.newsId = newsId;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

}
