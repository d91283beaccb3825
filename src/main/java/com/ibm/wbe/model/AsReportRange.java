/*
 * Describes the start, end and stepping of a report period: start and end each hold a unit, a
 * crontab, a delay and a date, and the step holds a unit and a delay. Unset parts are marked by
 * sentinels, namely unit UNDEFINED, an empty crontab, NO_DELAY and a null date, all restored by
 * clear. toElement writes only the set attributes under "start", "end" and "increment" children,
 * and fromElement reads them back, logging parse failures and setting bit 1 of the returned status
 * instead of throwing.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Date;

import java.text.ParseException;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsReportRange
	extends AsObject
{
	private static final Logger m_logger =
		Logger.getLogger(AsReportRange.class.getName(), "com.ibm.wbe.model.messages");

	/**
	 * Unit fields hold UNIT_TYPE codes, which also index UNIT_TYPE_STRING.
	 */
	private int m_startUnit;
	private String m_startCrontab;
	private int m_startDelay;
	private Date m_startDate;

	private int m_endUnit;
	private String m_endCrontab;
	private int m_endDelay;
	private Date m_endDate;

	private int m_incrementUnit;
	private int m_incrementDelay;

	/**
	 * Each code equals the index of its name in UNIT_TYPE_STRING, so WEEK, 4, is written as
	 * "Week"; the two must stay in the same order.
	 */
	public static final class UNIT_TYPE
	{
		public static final int UNDEFINED = 0;
		public static final int MINUTE = 1;
		public static final int HOUR = 2;
		public static final int DAY = 3;
		public static final int WEEK = 4;
		public static final int MONTH = 5;
		public static final int YEAR = 6;
	};

	public static final String UNIT_TYPE_STRING[] =
		{ "Undefined", "Minute", "Hour", "Day", "Week", "Month", "Year" };

	/**
	 * A delay of -1 means unset and is never written to XML, so a real delay of -1 cannot be kept
	 * apart from no delay.
	 */
	public static final int NO_DELAY = -1;

	//-----------------------------------------------------------------------
	public AsReportRange()
	{
		super();
		setXmlTag("report-range");

		m_startDate = null;
		m_endDate = null;

		// Sets every field to its unset sentinel; toElement calls length() on both crontabs, so
		// they must start as empty strings, not null.
		clear();
	}

	//-----------------------------------------------------------------------
	public Object clone()
	{
		AsReportRange o = (AsReportRange) super.clone();

		o.m_startUnit = m_startUnit;
		o.m_startCrontab = m_startCrontab;
		o.m_startDelay = m_startDelay;
		o.m_startDate = m_startDate;

		o.m_endUnit = m_endUnit;
		o.m_endCrontab = m_endCrontab;
		o.m_endDelay = m_endDelay;
		o.m_endDate = m_endDate;

		o.m_incrementUnit = m_incrementUnit;
		o.m_incrementDelay = m_incrementDelay;

		return o;
	}

	//-----------------------------------------------------------------------
	public void setStartDate(Date date)
	{
		// Stores a clone of the given date, and getStartDate hands out a clone; null passes
		// through as null.
		m_startDate = (date != null) ? (Date) date.clone() : null;
	}

	public Date getStartDate()
	{
		return (m_startDate != null) ? (Date) m_startDate.clone() : null;
	}

	//-----------------------------------------------------------------------
	public void setEndDate(Date date)
	{
		m_endDate = (date != null) ? (Date) date.clone() : null;
	}

	public Date getEndDate()
	{
		return (m_endDate != null) ? (Date) m_endDate.clone() : null;
	}

	//-----------------------------------------------------------------------
	public int getIncrementUnit()
	{
		return m_incrementUnit;
	}

	public void setIncrementUnit(String incrementUnit)
	{
		m_incrementUnit = stringToUnitType(incrementUnit);
	}

	public void setIncrementUnit(int incrementUnit)
	{
		// Codes of 7 or more are ignored and the previous unit kept, whereas the String overload
		// maps unknown names to UNDEFINED.
		if (incrementUnit < UNIT_TYPE_STRING.length)
		{
			m_incrementUnit = incrementUnit;
		}
	}

	//-----------------------------------------------------------------------
	public int getIncrementDelay()
	{
		return m_incrementDelay;
	}

	public void setIncrementDelay(int delay)
	{
		m_incrementDelay = delay;
	}

	//-----------------------------------------------------------------------
	public int getStartUnit()
	{
		return m_startUnit;
	}

	public void setStartUnit(String startUnit)
	{
		m_startUnit = stringToUnitType(startUnit);
	}

	public void setStartUnit(int startUnit)
	{
		if (startUnit < UNIT_TYPE_STRING.length)
		{
			m_startUnit = startUnit;
		}
	}

	//-----------------------------------------------------------------------
	public String getStartCrontab()
	{
		return m_startCrontab;
	}

	public void setStartCrontab(String crontab)
	{
		// An empty string means no crontab; toElement expects a non-null value here.
		m_startCrontab = crontab;
	}

	//-----------------------------------------------------------------------
	public int getStartDelay()
	{
		return m_startDelay;
	}

	public void setStartDelay(int startDelay)
	{
		m_startDelay = startDelay;
	}

	//-----------------------------------------------------------------------
	public int getEndUnit()
	{
		return m_endUnit;
	}

	public void setEndUnit(String endUnit)
	{
		m_endUnit = stringToUnitType(endUnit);
	}

	public void setEndUnit(int endUnit)
	{
		if (endUnit < UNIT_TYPE_STRING.length)
		{
			m_endUnit = endUnit;
		}
	}

	//-----------------------------------------------------------------------
	public String getEndCrontab()
	{
		return m_endCrontab;
	}

	public void setEndCrontab(String crontab)
	{
		m_endCrontab = crontab;
	}

	//-----------------------------------------------------------------------
	public int getEndDelay()
	{
		return m_endDelay;
	}

	public void setEndDelay(int endDelay)
	{
		m_endDelay = endDelay;
	}

	//-----------------------------------------------------------------------
	public void toElement(Document document, Element element)
	{
		// Start values
		Element childEl = document.createElement("start");
		// The start element is always written, even when every start field is unset, while end and
		// increment below appear only when one of their fields is set.
		element.appendChild(childEl);
		if (m_startUnit != UNIT_TYPE.UNDEFINED)
			AsXmlUtils.setAttribute(childEl, "unit", unitTypeToString(m_startUnit));
		if (m_startCrontab.length() > 0)
			AsXmlUtils.setAttribute(childEl, "crontab", m_startCrontab);
		if (m_startDelay != NO_DELAY)
			AsXmlUtils.setAttribute(childEl, "delay", Integer.toString(m_startDelay));
		// Dates are written with toGMTString and read back through the Date string constructor in
		// fromElement.
		if (m_startDate != null)
			AsXmlUtils.setAttribute(childEl, "date", m_startDate.toGMTString());

		// End values
		if ((m_endUnit != UNIT_TYPE.UNDEFINED)
			|| (m_endCrontab.length() > 0)
			|| (m_endDelay != NO_DELAY)
			|| (m_endDate != null))
		{
			childEl = document.createElement("end");
			element.appendChild(childEl);
			if (m_endUnit != UNIT_TYPE.UNDEFINED)
				AsXmlUtils.setAttribute(childEl, "unit", unitTypeToString(m_endUnit));
			if (m_endCrontab.length() > 0)
				AsXmlUtils.setAttribute(childEl, "crontab", m_endCrontab);
			if (m_endDelay != NO_DELAY)
				AsXmlUtils.setAttribute(childEl, "delay", Integer.toString(m_endDelay));
			if (m_endDate != null)
				AsXmlUtils.setAttribute(childEl, "date", m_endDate.toGMTString());
		}

		// Increment values
		if ((m_incrementUnit != UNIT_TYPE.UNDEFINED) || (m_incrementDelay != NO_DELAY))
		{
			childEl = document.createElement("increment");
			element.appendChild(childEl);
			if (m_incrementUnit != UNIT_TYPE.UNDEFINED)
				AsXmlUtils.setAttribute(childEl, "unit", unitTypeToString(m_incrementUnit));
			if (m_incrementDelay != NO_DELAY)
				AsXmlUtils.setAttribute(childEl, "delay", Integer.toString(m_incrementDelay));
		}
	}

	//-----------------------------------------------------------------------
	public int fromElement(Element element)
	{
		// A missing child element leaves its fields as they were, so a caller wanting a fresh
		// range should call clear first.
		int status = super.fromElement(element);
		Element childEl = AsXmlUtils.getFirstChild(element, "start");
		String temp;

		if (childEl != null)
		{
			// DOM getAttribute returns an empty string for an absent attribute, which
			// stringToUnitType turns into UNDEFINED.
			m_startUnit = stringToUnitType(childEl.getAttribute("unit"));
			m_startCrontab = AsXmlUtils.getAttribute(childEl, "crontab");
			temp = AsXmlUtils.getAttribute(childEl, "delay");
			// An empty delay keeps the current value; a non-numeric one also keeps it, logs a
			// warning and sets status bit 1.
			if (temp.length() > 0)
			{
				try
				{
					m_startDelay = Integer.parseInt(temp);
				}
				catch (NumberFormatException nfe)
				{
					Log.warning(m_logger, "BEER_REPORT_START_DELAY_PARSE_FAILED");
					FFDC.processException(nfe, AsReportRange.class.getName(), "318", this);
					status |= 1;
				}
			}
			temp = AsXmlUtils.getAttribute(childEl, "date");
			try
			{
				if (temp.length() > 0)
					m_startDate = new Date(temp);

			}
			catch (ParseException pe)
			{
				Log.warning(m_logger, "BEER_REPORT_START_DATE_PARSE_FAILED");
				FFDC.processException(pe, AsReportRange.class.getName(), "333", this);
				// An unreadable start date leaves the start date unset.
				m_startDate = null;
				status |= 1;
			}
		}

		childEl = AsXmlUtils.getFirstChild(element, "end");
		if (childEl != null)
		{
			m_endUnit = stringToUnitType(childEl.getAttribute("unit"));
			m_endCrontab = AsXmlUtils.getAttribute(childEl, "crontab");
			temp = AsXmlUtils.getAttribute(childEl, "delay");
			if (temp.length() > 0)
			{
				try
				{
					m_endDelay = Integer.parseInt(temp);
				}
				catch (NumberFormatException nfe)
				{
					Log.warning(m_logger, "BEER_REPORT_END_DELAY_PARSE_FAILED");
					FFDC.processException(nfe, AsReportRange.class.getName(), "356", this);
					status |= 1;
				}
			}
			temp = AsXmlUtils.getAttribute(childEl, "date");
			try
			{
				if (temp.length() > 0)
					m_endDate = new Date(temp);

			}
			catch (ParseException pe)
			{
				Log.warning(m_logger, "BEER_REPORT_END_DATE_PARSE_FAILED");
				FFDC.processException(pe, AsReportRange.class.getName(), "371", this);
				// Unlike the start date, an unreadable end date leaves any earlier end date in
				// place.
				status |= 1;
			}
		}

		childEl = AsXmlUtils.getFirstChild(element, "increment");
		if (childEl != null)
		{
			m_incrementUnit = stringToUnitType(childEl.getAttribute("unit"));
			temp = AsXmlUtils.getAttribute(childEl, "delay");
			if (temp.length() > 0)
			{
				try
				{
					m_incrementDelay = Integer.parseInt(temp);
				}
				catch (NumberFormatException nfe)
				{
					Log.warning(m_logger, "BEER_REPORT_INCREMENT_DELAY_PARSE_FAILED");
					FFDC.processException(nfe, AsReportRange.class.getName(), "392", this);
					status |= 1;
				}
			}
		}

		// Bit 1 set means at least one delay or date could not be read; other bits come from the
		// base class result.
		return status;
	}

	//-----------------------------------------------------------------------
	public void clear()
	{
		m_startUnit = UNIT_TYPE.UNDEFINED;
		m_startCrontab = new String();
		m_startDelay = NO_DELAY;
		m_startDate = null;
		m_endUnit = UNIT_TYPE.UNDEFINED;
		m_endCrontab = new String();
		m_endDelay = NO_DELAY;
		m_endDate = null;
		m_incrementUnit = UNIT_TYPE.UNDEFINED;
		m_incrementDelay = NO_DELAY;
	}

	//-----------------------------------------------------------------------
	public static String unitTypeToString(int type)
	{
		// Codes past the end of the table map to "Undefined", so 9 gives the same text as 0.
		if (type < UNIT_TYPE_STRING.length)
		{
			return UNIT_TYPE_STRING[type];
		}
		else
		{
			return UNIT_TYPE_STRING[0];
		}
	}

	/**
	 * Names match case-insensitively, so "hour" gives 2; null, empty and unknown strings all give
	 * 0, UNDEFINED.
	 */
	public static int stringToUnitType(String typeString)
	{
		if (typeString == null || typeString.length() == 0)
		{
			return 0;
		}

		int count = UNIT_TYPE_STRING.length;
		for (int i = 0; i < count; ++i)
		{
			if (typeString.equalsIgnoreCase(UNIT_TYPE_STRING[i]))
			{
				return i;
			}
		}

		return 0;
	}
}
