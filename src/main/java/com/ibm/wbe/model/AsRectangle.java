/*
 * Holds an integer position and size in public fields; isEmpty is true when either dimension is
 * zero, and isValid needs the right and bottom edges past zero, so x of -5 with width 5 sums to 0
 * and is invalid.
 */
package com.ibm.wbe.model;

public class AsRectangle
	implements Cloneable
{
	public int m_x;
	public int m_y;
	public int m_width;
	public int m_height;

	public AsRectangle()
	{
		m_height = 0;
		m_width = 0;
		m_y = 0;
		m_x = 0;
	}

	public AsRectangle(int width, int height)
	{
		m_x = 0;
		m_y = 0;
		m_width = width;
		m_height = height;
	}

	public AsRectangle(int x, int y, int width, int height)
	{
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
	}

	public Object clone()
	{
		try
		{
			AsRectangle o = (AsRectangle) super.clone();
			o.m_x = m_x;
			o.m_y = m_y;
			o.m_width = m_width;
			o.m_height = m_height;

			return o;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public boolean isEmpty()
	{
		return ((m_width == 0) || (m_height == 0));
	}

	public boolean isValid()
	{
		return (((m_width + m_x) > 0) && ((m_height + m_y) > 0));
	}
}
