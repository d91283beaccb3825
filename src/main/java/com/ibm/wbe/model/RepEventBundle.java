/*
 * Describes a bundle of events. It builds RepEvent instances as its field containers and adds an
 * active-result flag, which clone copies and which is written and read as the "active-result" XML
 * attribute. setFireVerbalizationDefault builds a default fire verbalization only for bundles that
 * the asset container reports as synthetic. It starts from the aggregated argument list of the
 * action bundle found through the base asset's GUID.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.AsException;

import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RepEventBundle extends RepBundle 
	implements Serializable
{
    static final long serialVersionUID = 939425588213938637L;

	/**
	 * Stored apart from the result state, and only reported as true by isActiveResult when
	 * isResult() also holds.
	 */
	private boolean m_isActiveResult = false;

	public RepEventBundle(String name, String folder, String documentation)
	{
		this(name, folder);
		setDescription(documentation);
	}
	
	public RepEventBundle(String name, String folder)
	{
		this();
		setName(name);
		setFolder(folder);
	}

	public RepEventBundle()
	{
		setType(REPOBJECT_TYPE.EVENT_BUNDLE);
		setXmlTag("event-bundle");
	}
	
	  public Object clone()
	  {
		  RepEventBundle repEventBundle = (RepEventBundle)super.clone();
		  repEventBundle.m_isActiveResult = m_isActiveResult;
		  
		  return repEventBundle;
	  }
	  
	public RepFieldContainer newFieldContainer()
	{
		return(new RepEvent());
	}
	
	public void setActiveResult()
	{
		m_isActiveResult = true;
	}
	
	public void setActiveResult(boolean isActiveResult)
	{
		m_isActiveResult = isActiveResult; 
	}
	
	public boolean isActiveResult()
	{
		// With the flag set but isResult() false, this returns false.
		return (m_isActiveResult && isResult());
	}
	
	public boolean setFireVerbalizationDefault(AsAssetContainer assetContainer, Locale locale, boolean setModTime) 
	{
		// getBaseAsset() must be non-null here. The method returns false when the bundle is not
		// synthetic or when an AsException is caught and printed. Otherwise it returns
		// setFireVerbalization's result.
		if(assetContainer.isSynthetic(this))
		{
			try
			{
				return(setFireVerbalization(locale, VerbalizationUtil.getInstance().makeDefaultFireVerbalization(assetContainer, locale, getName(), assetContainer.getAggregatedArgumentList(assetContainer.getActionBundle(getBaseAsset().getGUID()))), setModTime));
			}
			catch(AsException e)
			{
				e.printStackTrace();
			}
		}
		return(false);
	}

	public void toElement(Document doc, Element element)
	{
		super.toElement(doc, element);
    	AsXmlUtils.setBooleanAttribute(element, "active-result", m_isActiveResult);
	}	

	public int fromElement(Element element)
	{
		int status = super.fromElement(element);
		// Read back from the attribute toElement writes, after the superclass has read its part.
		m_isActiveResult = AsXmlUtils.getBooleanAttribute(element, "active-result");
		return status;
	}	

	
	public RepEventBundle createVariant()
	{
		RepEventBundle repEventBundle = new RepEventBundle();		
		makeDerived(repEventBundle);
		
		return repEventBundle; 
	}
	
}
