/*
 * Represents a named constant by wrapping one AsConstant that initialize() creates. Value and
 * data-type calls are passed on to it, and the typed getters return a fixed default when it is
 * null. XML reading and writing handle the RepObject base part first and then the constant's own
 * child element. setVerbalizationDefault adds a default name verbalization for a locale only when
 * none exists yet.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.utils.Date;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RepConstant extends RepObject
{
	private AsConstant m_constant = null;

	// --------------------------------------------------------------------------
	// ------------------------- constructor and initializer --------------------
	// --------------------------------------------------------------------------

	public RepConstant()
	{
		// All setup lives in initialize(), so m_constant is non-null as soon as construction ends.
		initialize();
	}


	private void initialize()
	{
		setXmlTag( "named-constant" );
		setType( REPOBJECT_TYPE.CONSTANT );
		m_constant = new AsConstant();
	}

	// --------------------------------------------------------------------------
	// --------------------- get and set method -------------------------------
	// --------------------------------------------------------------------------
	public String setValue( String newValue )
	{
		// Delegates with no null check, relying on initialize() having created m_constant.
		return m_constant.set( newValue );
	}

	public boolean getBooleanValue()
	{
		if ( m_constant != null )
			return m_constant.getBooleanValue();
		else
			return false;
	}

	public Date getDateTimeValue()
	{
		if ( m_constant != null )
			return m_constant.getDateTimeValue();
		else
			return new Date( 0L );
	}

	public long getIntegerValue()
	{
		if ( m_constant != null )
			return m_constant.getIntegerValue();
		else
			return 0;
	}

	public double getRealValue()
	{
		if ( m_constant != null )
			return m_constant.getRealValue();
		else
			return 0.0;
	}

	public String getStringValue()
	{
		if ( m_constant != null )
			return m_constant.getStringValue();
		else
			return "";
	}

	public String getValue()
	{
		if ( m_constant != null )
			return m_constant.get();
		else
			return "";
	}

	public int setDataType( int newType )
	{
		return m_constant.setDataType( newType );
	}

	public int getDataType()
	{
		return m_constant.getDataType();
	}

	// --------------------------------------------------------------------------
	// -------------------------- XML utilities ---------------------------------
	// --------------------------------------------------------------------------

	public void toElement( Document doc, Element element )
	{
		super.toElement( doc, element );
		// The constant writes its own child element inside this one, and fromElement finds it
		// again by m_constant.getXmlTag(), so the two tags must match.
		m_constant.toXml( doc, element );
	}

	public int fromElement( Element element )
	{
		int status = super.fromElement( element );

		Element constEl = AsXmlUtils.getFirstChild( element, m_constant.getXmlTag() );
		// A missing constant child ORs 1 into the status rather than stopping the read, and
		// m_constant keeps the values it already had.
		status |= ( constEl != null ) ? m_constant.fromElement( constEl ) : 1;
		return status;
	}

	public boolean setVerbalizationDefault ( Locale locale, boolean setModTime )
	 {
	   boolean changed = super.setVerbalizationDefault( locale, setModTime );	   	   
	   // A default built from getName() is set only when the locale has no name verbalization yet,
	   // so an existing one is kept. The |= makes the result true if either the base call or this
	   // step changed something.
	   if ( !isNameVerbalization( locale ) )
	   {
	     changed |= setNameVerbalization ( locale, 
	                                       VerbalizationUtil.getInstance().makeDefaultNameVerbalization ( getName(), locale ), setModTime );	     
	   }
	   return changed;
	   
	 }         
}
