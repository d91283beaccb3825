/*
 * Holds a dashboard's charts and chart clusters in two AsObjectLists, each given its XML tag in
 * the constructor and again whenever a setter replaces it. Adding and setting store clones, and
 * both getters return clones, so callers never get a handle on the internal lists. Reference
 * fixup, GUID replacement, reference listing and isReferenced each run the RepObject logic first
 * and then cover both lists. toElement and fromElement handle charts before clusters. The add,
 * removeAll and set methods call setModificationTime, but clear() does not.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RepDashboardConfig extends RepObject
{

	/**
	 * The constructor sets the tags of these lists, and setCharts and setChartClusters set them
	 * again after swapping in a cloned list.
	 */
	private AsObjectList m_charts = new AsObjectList();
	private AsObjectList m_chartClusters = new AsObjectList();

	/**
	 * default constructor
	 */
	public RepDashboardConfig()
	{
		super();
		setType( REPOBJECT_TYPE.DASHBOARD_CONFIG );
		setXmlTag( "dashboard-config" );
		m_charts.setXmlTag( "charts" );
		m_chartClusters.setXmlTag( "chart-clusters" );
	}

	/**
	 * Stores the result of chart.clone() rather than the argument, so the list never holds the
	 * caller's instance.
	 */
	public void add( RepChart chart )
	{
		// add a cloned chart to the dashboard
		m_charts.add( (RepChart)chart.clone() );
		setModificationTime();
	}

	public void add( RepChartCluster chartCluster )
	{
		// add a cloned chart cluster to the dashboard
		m_chartClusters.add( (RepChartCluster)chartCluster.clone() );
		setModificationTime();
	}

	// --------------------------------------------------------------------------
	public void clear()
	{
		// Empties both lists without calling setModificationTime, unlike removeAllCharts and
		// removeAllChartClusters.
		m_charts.removeAll();
		m_chartClusters.removeAll();
	}

	// --------------------------------------------------------------------------
	public Object clone()
	{
		RepDashboardConfig dashboardConfig = (RepDashboardConfig)super.clone();
		// Giving the copy its own list clones means that adds and removes on one object's lists do
		// not change the other's lists.
		dashboardConfig.m_chartClusters = (AsObjectList)m_chartClusters.clone();
		dashboardConfig.m_charts = (AsObjectList)m_charts.clone();
		return dashboardConfig;
	}

	// --------------------------------------------------------------------------
	/**
	 * called by repository or when a rep object is imported into another reporitory, when no guids or names will
	 * be changed in the repository. The method recursively modifies any references to a container asset
	 * with an AsGUIDReference reference.
	 * AsFieldReferences that refer to the fields of container assets can hold their own references.
	 *
	 * @param assetContainer -  the container the object is being imported into
	 */
	protected boolean fixupReferences( AsAssetContainer assetContainer )
	{
		boolean changesMade = super.fixupReferences( assetContainer );
		// The non-short-circuit |= sends the call to both lists even after an earlier step
		// reported a change, and the result is true if any part changed.
		changesMade |= m_chartClusters.fixupReferences( assetContainer );
		changesMade |= m_charts.fixupReferences( assetContainer );
		return changesMade;
	}

	// --------------------------------------------------------------------------
	/**
	 * @see com.ibm.wbe.model.RepObject#fromElement(Element)
	 */
	public int fromElement( Element element )
	{
		int status = super.fromElement( element );
		// Both lists read from children of the same element, each given the class name for its
		// entries. The statuses are ORed, so a problem in any part shows in the result.
		status |= m_charts.fromElement( element, "com.ibm.wbe.model.RepChart" );
		status |= m_chartClusters.fromElement( element, "com.ibm.wbe.model.RepChartCluster" );
		return status;
	}

	public AsObjectList getChartClusters()
	{
		// Returns a clone, so edits to the returned list do not alter the dashboard;
		// setChartClusters is the way to replace it.
		return (AsObjectList)m_chartClusters.clone();
	}

	// --------------------------------------------------------------------------
	public AsObjectList getCharts()
	{
		return (AsObjectList)m_charts.clone();
	}

	// --------------------------------------------------------------------------
	public void getReferenceList( AsObjectList objList )
	{
		super.getReferenceList( objList );
		// Each entry is cast to AsGuidObject and wrapped in a new AsReference, so an entry of any
		// other type throws ClassCastException. addUnique is used for every add.
		for ( Object chartCluster : m_chartClusters ) objList.addUnique( new AsReference( (AsGuidObject)chartCluster ) );
		for ( Object chart : m_charts ) objList.addUnique( new AsReference( (AsGuidObject)chart ) );
	}

	// --------------------------------------------------------------------------
	public boolean isReferenced( GUID guid )
	{
		// True if the base object references guid, if indexOf finds guid in either list, or if an
		// entry in either list references it. Evaluation stops at the first match.
		return super.isReferenced( guid ) ||
		        m_chartClusters.indexOf( guid ) >= 0 ||
		        m_charts.indexOf( guid ) >= 0 ||
		        m_chartClusters.isReferenced( guid ) ||
		        m_charts.isReferenced( guid );
	}

	// --------------------------------------------------------------------------	
	public void removeAllChartClusters()
	{
		m_chartClusters.removeAll();
		setModificationTime();
	}

	// --------------------------------------------------------------------------
	public void removeAllCharts()
	{
		m_charts.removeAll();
		setModificationTime();
	}

	// --------------------------------------------------------------------------
	/**
	 * Replaces reference AsGUID's with the arguments in all objects that this object holds in
	 * internal references such as associated definitions or value lists for example
	 * @see AsReference
	 * @see RepObject#replaceReferencedGUID(GUID, GUID, String)
	 */
	public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID, String newName )
	{
		boolean changesMade = super.replaceReferencedGUID( oldGUID, newGUID, newName );
		// Both lists receive the call even when the base call has already replaced something,
		// because |= does not short-circuit.
		changesMade |= m_chartClusters.replaceReferencedGUID( oldGUID, newGUID, newName );
		changesMade |= m_charts.replaceReferencedGUID( oldGUID, newGUID, newName );
		return changesMade;
	}

	// --------------------------------------------------------------------------
	public boolean setChartClusters( AsObjectList chartClusters )
	{
		boolean ok = false;
		// A null argument leaves the current clusters unchanged and returns false. Otherwise the
		// argument is cloned, so the caller keeps no handle on the stored list.
		if ( chartClusters != null )
		{
			m_chartClusters = (AsObjectList)chartClusters.clone();
			// The tag is set again so the stored list is written as chart-clusters, whatever tag
			// the argument's clone carried.
			m_chartClusters.setXmlTag( "chart-clusters" );
			setModificationTime();
			ok = true;
		}
		return ok;
	}

	// --------------------------------------------------------------------------
	public boolean setCharts( AsObjectList charts )
	{
		boolean ok = false;
		if ( charts != null )
		{
			m_charts = (AsObjectList)charts.clone();
			m_charts.setXmlTag( "charts" );
			setModificationTime();
			ok = true;
		}
		return ok;
	}

	// --------------------------------------------------------------------------
	public void toElement( Document document,
	                       Element el )
	{
		super.toElement( document, el );
		// Charts are written before clusters, the same order in which fromElement reads them.
		m_charts.toXml( document, el );
		m_chartClusters.toXml( document, el );
	}

	// --------------------------------------------------------------------------
	// --------------------------------------------------------------------------
	// --------------------------------------------------------------------------
	/**
	 * just for testing purpose only
	 * @param args
	 */
	public static void main( String[] args )
	{
		// Builds one meter chart with a report range, a group variable and a charted variable on a
		// sample class field, then wraps it in a one-row cluster. It saves the dashboard, loads it
		// back and saves again to a second file so the two outputs can be compared.
		String projectFileName = null;

		// dashboard config
		RepDashboardConfig dashboardConfig = new RepDashboardConfig();

		// chart
		RepChart chart = new RepChart();
		chart.setName( "Chart 1" );
		chart.setChartType( RepChart.CHART_TYPE.METER );
		// report range 
		AsReportRange range = new AsReportRange();
		range.setStartUnit( AsReportRange.UNIT_TYPE.MONTH );
		range.setStartDelay( 60 );
		range.setStartCrontab( "60 * * * *" );
		range.setEndUnit( AsReportRange.UNIT_TYPE.WEEK );
		range.setEndDelay( 120 );
		range.setEndCrontab( "* * 5 * *" );
		range.setIncrementDelay( 180 );
		range.setIncrementUnit( AsReportRange.UNIT_TYPE.DAY );
		chart.setReportRange( range );
		// rep class (just dummy)
		RepClass sampleClass = new RepClass();
		sampleClass.setName( "sampleClass" );
		AsClassField classField = new AsClassField( "classField1" );
		sampleClass.add( classField );
		// group by
		AsGroupVar groupVar = new AsGroupVar();
		groupVar.setColor( "red" );
		AsFieldReference fieldReference = new AsFieldReference( classField, sampleClass );
		groupVar.setReference( fieldReference );
		groupVar.setColor( "Red" );
		groupVar.setSize( AsGroupVar.SIZE_TYPE.LARGE );
		groupVar.setBgColor( "yellow" );
		groupVar.setLabel( "data" );
		groupVar.setGraphicType( AsGroupVar.GRAPHIC_TYPE.LIGHT );
		// linked fields
		AsChartedVar chartedVar = new AsChartedVar();
		chartedVar.setReference( fieldReference );
		groupVar.addChartedVar( chartedVar );
		// now assign group by
		chart.add( groupVar );
		dashboardConfig.add( chart );

		// try out chart cluster
		RepChartCluster chartCluster = new RepChartCluster();
		chartCluster.setName( "MyFirstChartCluster" );
		AsChartRow chartRow = new AsChartRow();
		AsChartRef chartRef = new AsChartRef( chart );
		chartRef.setHeight( 1 );
		chartRef.setWidth( 2 );
		chartRef.setPos( 3 );
		chartRef.setColSpan( 4 );
		chartRef.setRowSpan( 5 );
		chartRow.add( chartRef );
		chartCluster.add( chartRow );
		dashboardConfig.add( chartCluster );

		// Writes to a fixed Windows path, and the load and second save inside the try read that
		// same file back.
		dashboardConfig.save( "C:\\temp\\dashboard.xml" );
		try
		{
			dashboardConfig.load( "C:\\temp\\dashboard.xml" );
			dashboardConfig.save( "C:\\temp\\dashboard_2.xml" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

}
