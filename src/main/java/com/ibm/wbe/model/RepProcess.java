/*
 * Models a process definition as an ordered list of steps: rule steps hold rule references, and
 * business steps hold event and action bundle references. Ports and edges on the steps link rules
 * to the bundles they consume and fire. Most edits locate a step with findAsset, which hands back
 * a copy, change that copy, and write it back with replace, or they insert with addUnique and
 * delete with remove. fixContent runs a fixed pipeline that brings the steps in line with the
 * rules in an AsAssetContainer and then prunes steps, ports and edges left dangling. Termination
 * settings, the retention default, the callable flag and the steps are read and written as XML,
 * and the step structure drives validation and the recursion check between processes.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.bel.VerbalizationUtil;
import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.language.Crontab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>RepProcess</code> is the repository process definition class.
 */
public class RepProcess extends RepObject
{

   // I18N logger
   private static final Logger m_logger = Logger.getLogger(
         RepProcess.class.getName(), "com.ibm.wbe.model.messages" );

   /**
    * Ordered list of AsStep objects, written under the "steps" tag; the list order sets insertion
    * points in add and the order every ContentIterator visits steps in.
    */
   private AsObjectList m_stepList; // xml

   /**
    * Serialized as the "is-callable" attribute, and only when true.
    */
   private boolean m_isCallable;

   /**
    * One of three termination settings that exclude each other: each setter for interval,
    * inactivity or duration clears the other two, so at most one is non-null after any setter
    * runs.
    */
   private Crontab m_terminateInterval;

   /**
    * Inactivity limit; the setter tags it "inactivity" so toElement and fromElement agree on the
    * child element name.
    */
   private AsDuration m_terminateInactivity;

   /**
    * Total duration limit; the setter tags it "duration" for the XML round trip.
    */
   private AsDuration m_terminateDuration;

   /**
    * Per-process retention default, independent of the termination settings; when valid,
    * getComplexReferences uses its value in days in place of the caller's default.
    */
   private AsDuration m_complexRetentionDefault;

   /**
    * The XML tag and object type are set before initialize so the step list and fields start from
    * a known empty state.
    */
   public RepProcess( )
   {
      setXmlTag( "process" );
      setType( REPOBJECT_TYPE.PROCESS );
      initialize( );
   }

   /**
    * Resets the base state first, then rebuilds this class's fields so a cleared process matches a
    * newly constructed one.
    */
   public void clear( )
   {
      super.clear( );
      initialize( );
   }

   /**
    * Shared by the constructor and clear; the step list gets the "steps" tag that loadSteps looks
    * for when reading.
    */
   private void initialize( )
   {
      m_stepList = new AsObjectList( );
      m_stepList.setXmlTag( "steps" );
      m_terminateInterval = null;
      m_isCallable = false;
      m_complexRetentionDefault = null;
      m_terminateInactivity = null;
      m_terminateDuration = null;
   }

   /**
    * super.clone leaves the copy pointing at this object's step list, so the list is replaced with
    * its own clone before the copy is returned.
    */
   public Object clone( )
   {
      // make a copy of ourself
      RepProcess process = (RepProcess) super.clone( );

      process.m_stepList = (AsObjectList) m_stepList.clone( );

      return process;
   }

   /**
    * Collects the base object's references and then those of every step into the caller's list.
    */
   public void getReferenceList( AsObjectList objectList )
   {
      super.getReferenceList( objectList );

      m_stepList.getReferenceList( objectList );
   }

   /**
    * A field reference counts if the base object or any step uses it.
    */
   public boolean isReferencedField( String fieldName, GUID guid )
   {
      return super.isReferencedField( fieldName, guid )
            || m_stepList.isReferencedField( fieldName, guid );
   }

   /**
    * Renames a field reference in the base object and in all steps.
    */
   public boolean replaceReferencedField( String oldFieldName,
         String newFieldName, GUID guid )
   {
      boolean changed = super.replaceReferencedField( oldFieldName,
            newFieldName, guid );

      // The |= operator (not ||) makes the step list update run even when the base object already
      // reported a change.
      changed |= m_stepList.replaceReferencedField( oldFieldName, newFieldName,
            guid );

      return changed;
   }

   /**
    * True when the GUID is referenced by the base object or by any step.
    */
   public boolean isReferenced( GUID guid )
   {
      return super.isReferenced( guid ) || m_stepList.isReferenced( guid );
   }

   /**
    * Works out unused events from the step graph alone: it starts with every event reference of
    * every business step and removes those that a rule step's port points at.
    */
   public AsObjectList getEventsWithoutRules( )
   {
      AsObjectList eventsWithoutRules = new AsObjectList( );
      eventsWithoutRules.setXmlTag( "event-refs" );

      Iterator<AsReference> eventBundleIt = eventIterator( );
      while ( eventBundleIt.hasNext( ))
         eventsWithoutRules.add( eventBundleIt.next( ));

      Iterator<AsStep> stepIt = stepIterator( );
      while ( stepIt.hasNext( ))
      {
         AsStep step = stepIt.next( );
         if ( step instanceof AsRuleStep )
         {
            Iterator<AsPort> portIt = step.portIterator( );
            while ( portIt.hasNext( ))
            {
               AsPort port = portIt.next( );
               // Rule steps carry one port per event they listen to, so each port's asset id
               // stands for an event that has a rule.
               eventsWithoutRules.remove( port.getAssetId( ));
            }
         }
      }

      return eventsWithoutRules;
   }

   /**
    * Works out unused events from the rules in the container rather than from ports; main prints
    * both results and flags any difference.
    */
   public AsObjectList getEventsWithoutRules( AsAssetContainer assetContainer )
   {
      AsObjectList eventsWithoutRules = new AsObjectList( );
      eventsWithoutRules.setXmlTag( "event-refs" );

      Iterator<AsReference> eventBundleIt = eventIterator( );
      while ( eventBundleIt.hasNext( ))
         eventsWithoutRules.add( eventBundleIt.next( ));

      Iterator<RepRule> ruleIt = (Iterator<RepRule>) assetContainer.ruleIterator( );
      while ( ruleIt.hasNext( ))
      {
         RepRule rule = ruleIt.next( );

         AsReference contextDefinitionRef = rule.getWorkflow( );
         // A rule belongs to this process when its workflow reference carries this process's GUID;
         // rules without a workflow are skipped.
         if (( contextDefinitionRef != null )
               && contextDefinitionRef.getGUID( ).equals( getGUID( )))
         {
            Iterator<AsReference> ruleEventBundleIt = rule.eventRefIterator( );
            while ( ruleEventBundleIt.hasNext( ))
            {
               AsReference ruleEventBundleRef = ruleEventBundleIt.next( );
               eventsWithoutRules.remove( ruleEventBundleRef.getGUID( ));
            }
         }
      }
      return eventsWithoutRules;
   }
   
   /**
    * Convenience form that collects into a new list.
    */
   public AsObjectList getComplexReferences( AsAssetContainer assetContainer, double retentionDefault )
   {
      AsObjectList complexReferences = new AsObjectList( );
      getComplexReferences( assetContainer, complexReferences, retentionDefault );
      return( complexReferences );
   }

   /**
    * Asks each rule referenced by a rule step to add its complex references. For example, a caller
    * default of 30 with a valid process retention of 7 days passes 7 to every rule. A null
    * container adds nothing.
    */
   protected void getComplexReferences( AsAssetContainer assetContainer, AsObjectList complexReferences, double retentionDefault )
   {
      if( assetContainer != null )
      {
         // use the process' default retention if it has a valid one
         if(( m_complexRetentionDefault != null ) && m_complexRetentionDefault.isValid( ))
            retentionDefault = m_complexRetentionDefault.get( AsDuration.Unit.DAYS );

         Iterator<AsStep> it = m_stepList.iterator( );
         while ( it.hasNext( ))
         {
            AsStep step = it.next( );
   
            if ( step instanceof AsRuleStep )
            {
               Iterator<AsReference> ruleIt = ((AsRuleStep) step ).ruleIterator( );
   
               while ( ruleIt.hasNext( ))
               {
                  AsReference ruleRef = ruleIt.next( );
   
                  // Rule references whose rule is missing from the container are skipped.
                  RepRule rule = assetContainer.getRule( ruleRef.getGUID( ));
                  if ( rule != null )
                  {
                     rule.getComplexReferences( assetContainer, complexReferences, retentionDefault );
                  }
               }
            }
         }
      }
   }

   /**
    * The iterator yields every reference of every step in list order, and its step() names the
    * step holding the last reference returned.
    */
   public ContentIterator contentIterator( )
   {
      // return an iterator that will return all asset id references
      // of all steps

      return new ContentIterator( this );
   }

   
   /**
    * Visits only business steps and yields their event references.
    */
   public ContentIterator contextDefinitionIterator( )
   {
      return new ContextDefinitionIterator( this );
   }

   /**
    * Visits only business steps and yields their action references.
    */
   public ContentIterator actionIterator( )
   {
      return new ActionIterator( this );
   }

   /**
    * Visits only business steps and yields their event references; getEventsWithoutRules starts
    * from this.
    */
   public ContentIterator eventIterator( )
   {
      return new EventIterator( this );
   }

   /**
    * Visits only rule steps and yields their rule references.
    */
   public RuleIterator ruleIterator( )
   {
      return new RuleIterator( this );
   }

   /**
    * The returned iterator is set read-only, so steps can be read but not removed through it.
    */
   public Iterator stepIterator( )
   {
      AsIterator it = new AsIterator( m_stepList );
      it.setReadOnly( true );
      return it;
   }

   /**
    * Returns a clone of the list, not the list itself.
    */
   public AsObjectList getStepList( )
   {
      return (AsObjectList) m_stepList.clone( );
   }

   
   /**
    * Looks up the step holding the event bundle and returns its context id. A missing step, a rule
    * step, or an AsUnsupportedOperationException all end in AsNoSuchObjectException.
    */
   public AsFieldReference getContextID( AsGuidObject eventBundleRef )
   throws AsNoSuchObjectException
   {
      try{
         AsStep step = findAsset( eventBundleRef );
         if ( step instanceof AsBusinessStep )
         {
            return((AsBusinessStep)step).getContextID( );
         }
      }
      catch( AsUnsupportedOperationException xx )
      {
         // After the trace is printed, control falls through to the throw below.
         xx.printStackTrace( );
      }
      throw new AsNoSuchObjectException( Log.format( m_logger, "BEER_STEP_NO_CONTEXT_ID_FOR_EVENT" ));
   }
   
      
   /**
    * Collects the rule steps whose rule, looked up in the container, fires the bundle. A rule step
    * holding two matching rules is added twice, once per matching rule reference.
    */
   public List<AsRuleStep> findFire( GUID bundleGUID, AsAssetContainer assetContainer )
   {
      List<AsRuleStep> stepsList = new ArrayList<AsRuleStep>( );

      ContentIterator ruleIt = ruleIterator( );
      while ( ruleIt.hasNext( ))
      {
         RepRule rule = assetContainer.getRule((( AsReference )ruleIt.next( )).getGUID( ));

         if (( rule != null ) && rule.isFireReference( bundleGUID ))
            stepsList.add((AsRuleStep)ruleIt.step( ));
      }
      return stepsList;
   }
 
   /**
    * True as soon as any rule referenced by a rule step, and present in the container, references
    * the bundle.
    */
   public boolean isUsedInRule( GUID bundleGUID, AsAssetContainer assetContainer )
   {
      ContentIterator ruleIt = ruleIterator( );
      while ( ruleIt.hasNext( ))
      {
         AsReference ruleRef = (AsReference) ruleIt.next( );
         RepRule rule = assetContainer.getRule( ruleRef.getGUID( ));

         if (( rule != null ) && rule.isReferenced( bundleGUID ))
            return true;
      }

      return false;
   }

   /**
    * A null reference yields null rather than a lookup.
    */
   public AsStep findAsset( AsGuidObject reference )
   {
      if ( reference != null )
         return findAsset( reference.getGUID( ));
      else
         return null;
   }

   /**
    * Finds the first step in list order whose content references the GUID and returns a clone.
    * Changes to the result must be written back with replace to take effect.
    */
   public AsStep findAsset( GUID assetGUID )
   {
      ContentIterator it = contentIterator( );
      while ( it.hasNext( ))
      {
         AsReference reference = (AsReference) it.next( );
         if ( reference.isReferenced( assetGUID ))
            return (AsStep) it.step( ).clone( );
      }
      return null;
   }
   
   /**
    * Matches rule names without regard to case and returns the step held by the iterator;
    * findAsset returns a clone instead.
    */
   public AsRuleStep findRule( String ruleName )
   {
      RuleIterator it = ruleIterator( );
      while ( it.hasNext( ))
      {
         if ((( AsReference )it.next( )).getName( ).equalsIgnoreCase( ruleName ))
            return (AsRuleStep)it.step( );
      }
      return null;
   }

   
   /**
    * Checks both ordinary and following ports, since edges can run from either kind.
    */
   public AsStep findPort( GUID portGUID )
   {
      Iterator<AsStep> it = stepIterator( );
      while ( it.hasNext( ))
      {
         AsStep step = it.next( );
         if ( step.findPort( portGUID ) != null
               || step.findFollowingPort( portGUID ) != null )
         {
            return step;
         }
      }
      return null;
   }
   
   /**
    * True if any business step carries a context id.
    */
   public boolean hasContextID( )
   {
      Iterator<AsStep> it = stepIterator( );
      while ( it.hasNext( ))
      {
         AsStep step = it.next( );
         if ( step instanceof AsBusinessStep
               && ((AsBusinessStep) step ).hasContextID( ))
         {
            return true;
         }
      }
      return false;
   }
   
   public boolean isCallable( )
   {
      return m_isCallable;
   }

   /**
    * A process with steps that all hold no references still counts as empty.
    */
   public boolean isEmpty( )
   {
      return !contentIterator( ).hasNext( );
   }

   /**
    * True if at least one business step is marked as an entry.
    */
   public boolean isEntry( )
   {
      Iterator<AsStep> it = stepIterator( );
      while ( it.hasNext( ))
      {
         AsStep step = it.next( );
         if (( step instanceof AsBusinessStep )
               && ((AsBusinessStep) step ).isEntry( ))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * A rule is an entry rule when any of its event references sits in an entry business step.
    */
   public boolean isEntry( RepRule rule )
   {
      if ( rule != null )
      {
         Iterator<AsReference> it = rule.eventRefIterator( );
         while ( it.hasNext( ))
         {
            if ( isEntry( it.next( )))
               return true;
         }
      }
      return false;
   }

   /**
    * Only business steps carry entry flags; a rule step or a missing step gives false.
    */
   public boolean isEntry( AsGuidObject eventBundleRef )
   {
      if ( eventBundleRef != null )
      {
         AsStep step = findAsset( eventBundleRef );
         if ( step instanceof AsBusinessStep )
            return (( AsBusinessStep )step).isEntry( );
      }
      return false;
   }

   /**
    * True if at least one business step is marked as an exit.
    */
   public boolean isExit( )
   {
      Iterator<AsStep> it = stepIterator( );
      while ( it.hasNext( ))
      {
         AsStep step = it.next( );
         if (( step instanceof AsBusinessStep )
               && ((AsBusinessStep) step ).isExit( ))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * A rule is an exit rule when any of its event references sits in an exit business step;
    * setActionExits relies on this.
    */
   public boolean isExit( RepRule rule )
   {
      if ( rule != null )
      {
         Iterator<AsReference> it = rule.eventRefIterator( );
         while ( it.hasNext( ))
         {
            if ( isExit( it.next( )))
               return true;
         }
      }
      return false;
   }

   /**
    * Only business steps carry exit flags; a rule step or a missing step gives false.
    */
   public boolean isExit( AsGuidObject eventBundleRef )
   {
      if ( eventBundleRef != null )
      {
         AsStep step = findAsset( eventBundleRef );
         if ( step instanceof AsBusinessStep )
            return (( AsBusinessStep )step).isExit( );
      }
      return false;
   }

   public boolean setCallable( boolean isCallable )
   {
      return setCallable( isCallable, true );
   }

   /**
    * Returns whether the flag changed; the modification time is stamped only on a real change and
    * only when setModTime is set.
    */
   protected boolean setCallable( boolean isCallable, boolean setModTime )
   {
      if ( isCallable == m_isCallable ) //unchanged
         return false;

      if ( setModTime )
         setModificationTime( );

      m_isCallable = isCallable;

      return true;
   }
     
   public Crontab getTerminateInterval( )
   {
      // Returns a clone so callers cannot change the stored crontab.
      return m_terminateInterval == null ? null : (Crontab) m_terminateInterval.clone( );
   }

   public boolean setTerminateInterval( String crontab )
   {
      // A null or empty string becomes a null crontab, which clears all termination settings.
      return setTerminateInterval( crontab != null && ! crontab.isEmpty( ) ? new Crontab( crontab ) : null, true );
   }

   public boolean setTerminateInterval( Crontab crontab )
   {
      // The argument is cloned before storing so later changes by the caller do not reach this
      // process.
      return setTerminateInterval( crontab == null ? null : (Crontab) crontab.clone( ), true );
   }

   /**
    * Stores the interval and clears duration and inactivity.
    */
   protected boolean setTerminateInterval( Crontab crontab, boolean setModTime )
   {
   	if ( crontab != null )
      {
      	// An equal or identical crontab is no change, so the modification time is not stamped.
      	if( crontab == m_terminateInterval || crontab.equals( m_terminateInterval )) // unchanged
            return false;
      }
      else
      {
      	// Clearing counts as no change only when none of the three settings is set; otherwise all
      	// three are cleared below.
      	if( m_terminateInterval == null && m_terminateDuration == null && m_terminateInactivity == null )
         	return false;
      }
      if ( setModTime )
         setModificationTime( );
      m_terminateInterval = crontab;
      m_terminateDuration = null;
      m_terminateInactivity = null;
      return true;
   }

   /**
    * Returns 0 when no inactivity limit is set.
    */
   public double getTerminateInactivityDays( )
   {
      return m_terminateInactivity == null ? 0 : m_terminateInactivity.get( AsDuration.Unit.DAYS );
   }

   public AsDuration getTerminateInactivity( )
   {
      // Hands out a clone when cloneOk() allows it, otherwise the stored object itself.
      return m_terminateInactivity == null ? null : cloneOk( ) ? (AsDuration) m_terminateInactivity.clone( ) : m_terminateInactivity;
   }

   public boolean setTerminateInactivity( AsDuration fromLast )
   {
      return setTerminateInactivity( fromLast == null ? null : (AsDuration) fromLast.clone( ), true );
   }

   /**
    * Stores the inactivity limit and clears interval and duration. A null argument skips the
    * equality check, so it clears all three and reports a change even when nothing was set.
    */
   protected boolean setTerminateInactivity( AsDuration fromLast, boolean setModTime )
   {
      if ( fromLast != null )
      {
      	// An equal duration is no change; for a non-null duration this is the only path that
      	// returns false.
      	if( fromLast.equals( m_terminateInactivity )) // unchanged
            return false;
      	fromLast.setXmlTag( "inactivity" );
      }
      if ( setModTime )
         setModificationTime( );
      m_terminateInactivity = fromLast;
      m_terminateInterval = null;
      m_terminateDuration = null;
      return true;
   }

   /**
    * Returns 0 when no duration limit is set.
    */
   public double getTerminateDurationDays( )
   {
      return m_terminateDuration == null ? 0 : m_terminateDuration.get( AsDuration.Unit.DAYS );
   }

   public AsDuration getTerminateDuration( )
   {
      // Hands out a clone when cloneOk() allows it, otherwise the stored object itself.
      return m_terminateDuration == null ? null : cloneOk( ) ? (AsDuration) m_terminateDuration.clone( ) : m_terminateDuration;
   }

   public boolean setTerminateDuration( AsDuration fromStart )
   {
      return setTerminateDuration( fromStart == null ? null : (AsDuration) fromStart.clone( ), true );
   }

   /**
    * Stores the duration limit and clears interval and inactivity. As with inactivity, a null
    * argument always clears all three and returns true.
    */
   protected boolean setTerminateDuration( AsDuration fromStart, boolean setModTime )
   {
      if ( fromStart != null )
      {
      	if( fromStart.equals( m_terminateDuration )) // unchanged
            return false;
      	fromStart.setXmlTag( "duration" );
      }
      if ( setModTime )
         setModificationTime( );
      m_terminateDuration = fromStart;
      m_terminateInterval = null;
      m_terminateInactivity = null;
      return true;
   }

   /**
    * Returns 0 when no retention default is set; getComplexReferences ignores the field unless it
    * is valid.
    */
   public double getComplexRetentionDefaultDays( )
   {
      return m_complexRetentionDefault == null ? 0 : m_complexRetentionDefault.get( AsDuration.Unit.DAYS );
   }

   public AsDuration getComplexRetentionDefault( )
   {
      return ( m_complexRetentionDefault == null ? null :
         cloneOk( ) ? (AsDuration)m_complexRetentionDefault.clone( ) : m_complexRetentionDefault );
   }

   public boolean setComplexRetentionDefault( AsDuration retention )
   {
      return setComplexRetentionDefault( retention == null ? null : (AsDuration) retention.clone( ), true );
   }

   /**
    * Unlike the termination setters, this leaves the other settings alone. A null argument clears
    * the retention and reports a change.
    */
   protected boolean setComplexRetentionDefault( AsDuration retention, boolean setModTime )
   {
      if ( retention != null )
      {
         if( retention.equals( m_complexRetentionDefault )) // unchanged
            return false;
         retention.setXmlTag( "retention" );
      }
      if ( setModTime )
         setModificationTime( );
      m_complexRetentionDefault = retention;
      return true;
   }


   /**
    * Repairs references against the container, first in the base object and then in every step,
    * and reports whether either changed.
    */
   protected boolean fixupReferences( AsAssetContainer assetContainer )
   {
      boolean changed = super.fixupReferences( assetContainer );

      changed |= m_stepList.fixupReferences( assetContainer );

      return changed;
   }

   /**
    * Rewrites references to oldGUID in the base object and in all steps.
    */
   public boolean replaceReferencedGUID( GUID oldGUID, GUID newGUID, String newName )
   {
      boolean changed = super.replaceReferencedGUID( oldGUID, newGUID, newName );

      changed |= m_stepList.replaceReferencedGUID( oldGUID, newGUID, newName );

      // The modification time is stamped only when a GUID actually changed; a rename under the
      // same GUID does not stamp it.
      if ( changed && ! oldGUID.equals( newGUID ))
         setModificationTime( );

      return changed;
   }

   /**
    * Runs the steps in an order that matters: rules are added before obsolete ones are removed,
    * and exit flags are set once actions are settled. Removing duplicate events can leave steps
    * empty, so empty steps are dropped next; their ports are pruned after that, and edges last,
    * because pruning ports orphans edges.
    */
   public boolean fixContent( AsAssetContainer assetContainer )
   {
      boolean changed = false;

      // add bundles for any new rule references
      changed |= addNewBundles( assetContainer );

      // add any new rules
      changed |= addNewRules( assetContainer );

      // remove any obsolete rules
      changed |= removeOldRules( assetContainer );

      // remove any actions that are no longer needed
      changed |= removeOldActions( assetContainer );

      // update action exit flags
      changed |= setActionExits( assetContainer );

      // remove any duplicate event references
      changed |= removeDuplicateEvents( );

      // remove any empty steps
      changed |= removeOldSteps( );

      // remove any invalid ports
      changed |= removeOldPorts( );

      // remove any orphan edges
      changed |= removeOldEdges( );

      return changed;
   }
   
   public boolean remove( RepRule rule )
   {
      return remove( rule, true );
   }

   /**
    * Removes a rule from its rule step. If the step is left empty, the action steps it feeds are
    * also cleaned up and the step is deleted; otherwise the reduced step is written back.
    */
   protected boolean remove( RepRule rule, boolean setModTime )
   {
      boolean removed = false;

      if ( rule != null )
      {
         // findAsset returns a clone, so the edited step has to reach the list through replace or
         // remove.
         AsStep ruleStep = findAsset( rule );
         if ( ruleStep != null && ruleStep.remove( rule ))
         {
            if ( ruleStep.isEmpty( ))
            {
               // Following edges run from an action step's port to a port on this rule step; each
               // one leads to an action the removed rule fired.
               Iterator<AsEdge> it = ruleStep.followingEdgeIterator( );
               while ( it.hasNext( ))
               {
                  AsEdge edge = it.next( );
                  AsPort rulePort = ruleStep.findPort( edge.getTargetPort( ));
                  if ( rulePort != null )
                  {
                     // The source port locates the action step, and the rule port's asset
                     // reference names the action to drop from it.
                     AsStep actionStep = findPort( edge.getSourcePort( ));
                     actionStep.remove( rulePort.getAssetRef( ));
                     if ( actionStep.isEmpty( ))
                        remove( actionStep.getGUID( ), setModTime );
                     else
                        replace( actionStep, setModTime );
                  }
               }
               // Deleting the rule step by GUID counts as a removal only if the list really held
               // it.
               removed |= ( remove( ruleStep.getGUID( ), setModTime ) != null );
            }
            else
            {
               removed |= replace( ruleStep, setModTime );
            }

            if ( removed )
            {
               // Removing steps or references can orphan ports and then edges, so ports are pruned
               // before edges.
               removeOldPorts( );
               removeOldEdges( );
            }
         }
      }

      return removed;
   }


   protected boolean remove( AsReference assetRef )
   {
      return remove( assetRef, true );
   }

   /**
    * Removes one reference from the step holding it; an emptied step is deleted, otherwise the
    * edited clone is written back.
    */
   protected boolean remove( AsReference assetRef, boolean setModTime )
   {
      if ( assetRef != null )
      {
         AsStep step = findAsset( assetRef );
         if ( step != null && step.remove( assetRef ))
         {
            if ( step.isEmpty( ))
               return ( remove( step.getGUID( ), setModTime ) != null );
            return replace( step, setModTime );
         }
      }
      return false;
   }
   
   /**
    * A null container treats the event as not synthetic; otherwise the container decides.
    */
   public boolean add( RepEventBundle event, AsAssetContainer assetContainer )
   {
      return add( event, assetContainer == null ? false : assetContainer.isSynthetic( event ));
   }

   /**
    * Wraps the event in a reference and adds it as a new step; true only if a step was really
    * added.
    */
   public boolean add( RepEventBundle event, boolean isSynthetic )
   {
      if ( event != null )
         return ( add( new AsReference( event ), isSynthetic ) != null );
       return false;
   }

   /**
    * Adds the rule and then replaces each action it fires with the action's result events. Returns
    * false without further work when add(rule) made no change, which includes a null rule.
    */
   protected boolean add( RepRule rule, AsAssetContainer assetContainer )
   {
      if ( ! add( rule ))
         return false;
      else
      {
         // remove any actions fired by the rule and replace them with their result events...
         // (just assume they're all bundled into a single business step)
         Iterator<AsReference> ruleIt = rule.actionRefIterator( );
         while ( ruleIt.hasNext( ))
         {
            AsReference actionRef = ruleIt.next( );
            AsBusinessStep actionStep = (AsBusinessStep) findAsset( actionRef );
            if ( actionStep != null )
            {
               AsMetaObjectIterator resultIt = assetContainer.resultIterator( );
               // Result bundles come from the container's result iterator for this action
               // reference.
               while ( resultIt.hasNextResult( actionRef ))
               {
                  RepEventBundle resultBundle = resultIt.getNextResult( actionRef );
                  AsBusinessStep resultStep = (AsBusinessStep) findAsset( resultBundle );
                  // A result not yet in the process is put into the action step, which then stops
                  // being an entry.
                  if ( resultStep == null )
                  {
                     actionStep.addEventReference( resultBundle );
                     actionStep.setEntry( false );
                     replace( actionStep );
                  }
                  else if ( ! resultStep.getGUID( ).equals( actionStep.getGUID( )))
                  {
                     Iterator<AsReference> actionIt = actionStep.actionIterator( );
                     while ( actionIt.hasNext( ))
                        resultStep.addActionReference( actionIt.next( ));

                     Iterator<AsReference> eventIt = actionStep.eventIterator( );
                     while ( eventIt.hasNext( ))
                        resultStep.addEventReference( eventIt.next( ));

                     Iterator<AsEdge> edgeIt = actionStep.edgeIterator( );
                     while ( edgeIt.hasNext( ))
                        resultStep.addEdge( edgeIt.next( ));

                     Iterator<AsPort> portIt = actionStep.portIterator( );
                     while ( portIt.hasNext( ))
                        resultStep.addPort( portIt.next( ));

                     resultStep.setEntry( false );
                     replace( resultStep );

                     remove( actionStep );
                  }
               }
            }
         }
      }
      return true;
   }

   /**
    * Wires a rule into the step graph and returns whether anything changed. A rule already held by
    * a rule step skips step creation and goes straight to event wiring. Otherwise a rule step with
    * the same name is reused, or a new one is created, and every fired action is given its own
    * business step.
    */
   public boolean add( RepRule rule )
   {
      boolean changed = false;

      if ( rule != null )
      {
         // The step found by GUID is cast to a rule step because the GUID is the rule's own.
         AsRuleStep ruleStep = (AsRuleStep) findAsset( rule.getGUID( ));
         boolean newRuleStep = false;
         if ( ruleStep == null )
         {
            ruleStep = findRule( rule.getName( ));
            if ( ruleStep == null )
            {
               ruleStep = new AsRuleStep( rule.getName( ));
               // newRuleStep is true only when the new step was really added; addUnique stores a
               // clone, and the local step is written back by replace at the end.
               newRuleStep = addUnique( ruleStep );
            }

            Iterator<AsReference> it = rule.actionRefIterator( );
            while ( it.hasNext( ))
            {
               AsReference actionRef = it.next( );

               // Actions already referenced by the rule step get no second action step.
               if ( ! ruleStep.isReferenced( actionRef.getGUID( )))
               {
                  // The second argument is true here, the same flag add() passes as isSynthetic,
                  // while event steps below pass false.
                  AsBusinessStep actionStep = new AsBusinessStep( actionRef, true );

                  AsPort actionPort = new AsPort( rule );
                  actionStep.addFollowingPort( actionPort );
                  // The action step is inserted right after the rule step in list order.
                  addUnique( ruleStep, actionStep );

                  // create a port in the rule step
                  AsPort rulePort = new AsPort( actionRef );
                  // The rule step's following port points at the action and is joined by an edge
                  // from the action step's port.
                  ruleStep.addFollowingPort( rulePort );
                  // connect it with an edge to the entry port
                  ruleStep.addFollowingEdge( new AsEdge( actionPort, rulePort ));
               }
            }

            if ( ruleStep.addRuleReference( rule ))
               changed = true;
         }

         Iterator<AsReference> it = rule.eventRefIterator( );
         while ( it.hasNext( ))
         {
            AsReference eventBundleRef = it.next( );

            // Each event the rule listens to needs a business step; a missing one is created after
            // the rule step.
            AsStep eventStep = findAsset( eventBundleRef );
            boolean newEventStep = ( eventStep == null );
            if ( newEventStep )
            {
               eventStep = new AsBusinessStep( eventBundleRef, false );
               addUnique( ruleStep, eventStep );
            }

            // When both steps already existed, only the missing pieces are added, so repeating the
            // call does not duplicate ports or edges.
            if ( !newEventStep && !newRuleStep ) // no new rule or event
                                                   // step
            {
               // An existing event step is checked for a port referencing this rule before one is
               // added.
               AsPort eventPort = eventStep.getPortByReference( rule.getGUID( ));
               if ( eventPort == null )
               {
                  eventPort = new AsPort( rule );

                  // add a port in the event step
                  eventStep.addPort( eventPort );
                  replace( eventStep );

                  changed = true;
               }

               // The rule step gets a port and an edge for this event only if it has no port for
               // it yet.
               if ( ruleStep.getPortByReference( eventBundleRef.getGUID( )) == null )
               {
                  AsPort rulePort = new AsPort( eventBundleRef );

                  ruleStep.addPort( rulePort );

                  // add an edge from the rule to the event
                  ruleStep.addEdge( new AsEdge( eventPort, rulePort ));

                  changed = true;
               }
            }
            else // new rule or event step
            {
               // add a port in the event step
               AsPort eventPort = new AsPort( rule );
               eventStep.addPort( eventPort );
               replace( eventStep );

               // create a port in the rule step
               AsPort rulePort = new AsPort( eventBundleRef );
               ruleStep.addPort( rulePort );

               // add an edge from the rule to the event
               ruleStep.addEdge( new AsEdge( eventPort, rulePort ));

               changed = true;
            }
         }

         // The local rule step holds the new ports and edges, and replace writes them into the
         // list.
         if ( changed )
            replace( ruleStep );
      }

      return changed;
   }

   public AsStep add( AsReference assetRef, AsAssetContainer assetContainer )
   {
      return add( null, assetRef, assetContainer );
   }

   public AsStep add( AsReference assetRef, boolean isSynthetic )
   {
      return add( null, assetRef, isSynthetic );
   }

   public AsStep add( AsStep afterStep, AsReference assetRef, AsAssetContainer assetContainer )
   {
      return add( afterStep, assetRef, assetContainer == null ? false : assetContainer.isSynthetic( assetRef ));
   }

   /**
    * Builds a step for the reference's type: a rule step for rules, a business step for action
    * bundles, event bundles and processes. Null references, empty GUIDs and other types produce no
    * step, so the method returns null.
    */
   public AsStep add( AsStep afterStep, AsReference assetRef, boolean isSynthetic )
   {
      AsStep newStep = null;

      if ( assetRef != null && ! assetRef.getGUID( ).isEmpty( ))
      {
         switch ( assetRef.getType( ))
         {
            case REPOBJECT_TYPE.RULE:
               newStep = new AsRuleStep( assetRef );
               break;
            case REPOBJECT_TYPE.ACTION_BUNDLE:
            case REPOBJECT_TYPE.EVENT_BUNDLE:
            case REPOBJECT_TYPE.PROCESS:
               newStep = new AsBusinessStep( assetRef, isSynthetic );
               break;
         }
      }
      // addUnique stores a clone, so the step returned here is the caller's copy, not the listed
      // one.
      if ( ! addUnique( afterStep, newStep ))
         newStep = null;

      return newStep;
   }

   public boolean addUnique( AsStep newStep )
   {
      return addUnique( null, newStep );
   }

   public boolean addUnique( AsStep afterStep, AsStep newStep )
   {
      return addUnique( afterStep, newStep, true );
   }

   /**
    * Refuses a step when any of its non-action-bundle references already lives in another step;
    * action bundles may appear in several steps. A clone of the step is stored.
    */
   protected boolean addUnique( AsStep afterStep, AsStep newStep, boolean setModTime )
   {
      if ( newStep == null )
         return false;

      Iterator<AsReference> stepIt = newStep.contentIterator( );
      while ( stepIt.hasNext( ))
      {
         AsReference reference = stepIt.next( );
         if ( reference.getType( ) != REPOBJECT_TYPE.ACTION_BUNDLE &&
                  findAsset( reference ) != null )
         {
            return false;
         }
      }

      return ( add( afterStep, (AsStep) newStep.clone( ), setModTime ) != null );
   }

   /**
    * Computes the insert index. With three steps and no afterStep, atIndex is 2 and the step goes
    * in at position 3, the end; with afterStep at index 0, it goes in at position 1.
    */
   protected AsStep add( AsStep afterStep, AsStep newStep, boolean setModTime )
   {
      int atIndex = ( afterStep != null
                   ? m_stepList.indexOf( afterStep.getGUID( ))
                   : m_stepList.size( )-1 );

      // The list's own addUnique can refuse the step, in which case nothing is stamped and null is
      // returned.
      if ( ! m_stepList.addUnique( atIndex + 1, newStep ))
         return null;

      if ( setModTime )
         setModificationTime( );
      return newStep;
   }

   public boolean replace( AsStep step )
   {
      return replace( step, true );
   }

   /**
    * Returns false when the list does not take the replacement; the modification time is stamped
    * only on success.
    */
   protected boolean replace( AsStep step, boolean setModTime )
   {
      if ( ! m_stepList.replace( step ))
         return false;

      if ( setModTime )
         setModificationTime( );
      return true;
   }


   /**
    * Re-runs add(rule, container) for every rule already referenced by a rule step, so missing
    * event steps, ports and action results are filled in. A rule missing from the container yields
    * no change, because add returns false for null.
    */
   public boolean addNewBundles( AsAssetContainer assetContainer )
   {
      boolean changed = false;

      Iterator<AsReference> ruleIt = ruleIterator( );
      while ( ruleIt.hasNext( ))
        changed |= add(assetContainer.getRule((ruleIt.next( )).getGUID( )), assetContainer );

      return changed;
   }


   /**
    * Adds each container rule whose workflow names this process, including rules no rule step
    * references yet.
    */
   public boolean addNewRules( AsAssetContainer assetContainer )
   {
      boolean changed = false;

      Iterator<RepRule> ruleIt = (Iterator<RepRule>) assetContainer.ruleIterator( );
      while ( ruleIt.hasNext( ))
      {
         RepRule rule = ruleIt.next( );

         AsReference contextDefinitionRef = rule.getWorkflow( );
         if (( contextDefinitionRef != null )
               && contextDefinitionRef.getGUID( ).equals( getGUID( )))
         {
            changed |= add( rule, assetContainer );
         }
      }

      return changed;
   }

   /**
    * Drops every rule step holding a rule that is missing from the container or belongs to another
    * workflow. The whole step is removed, not just the reference.
    */
   public boolean removeOldRules( AsAssetContainer assetContainer )
   {
      boolean changed = false;

      ContentIterator ruleIt = ruleIterator( );
      while ( ruleIt.hasNext( ))
      {
         RepRule rule = assetContainer.getRule((( AsReference )ruleIt.next( )).getGUID( ));

         if (( rule != null )
               && rule.getWorkflow( )!= null
               && rule.getWorkflow( ).getGUID( ).equals( getGUID( )))
         {
            // do nothing
         }
         else
         {
            changed |= ( remove( ruleIt.step( )) != null );
         }
      }

      return changed;
   }

   /**
    * Removes each action reference that no rule in this process fires; the iterator's remove also
    * deletes the business step if it becomes empty.
    */
   public boolean removeOldActions( AsAssetContainer assetContainer )
   {
      boolean changed = false;

      ContentIterator actionIt = actionIterator( );
      while ( actionIt.hasNext( ))
      {
         AsReference actionRef = (AsReference) actionIt.next( );

         List<AsRuleStep> ruleStepList = findFire( actionRef.getGUID( ), assetContainer );
         if (( ruleStepList == null ) || ruleStepList.isEmpty( ))
         {
            actionIt.remove( );
            changed = true;
         }
      }

      return changed;
   }


   /**
    * Deletes steps that hold no references; remove(step) also prunes ports and edges after each
    * deletion.
    */
   public boolean removeOldSteps( )
   {
      boolean changed = false;

      Iterator<AsStep> it = stepIterator( );
      while ( it.hasNext( ))
      {
         AsStep step = it.next( );

         if ( step.isEmpty( ))
            changed |= ( remove( step ) != null );
      }

      return changed;
   }


   /**
    * Drops every edge, ordinary or following, whose source or target port cannot be found on any
    * step, and writes back steps that lost edges.
    */
   public boolean removeOldEdges( )
   {
      boolean changed = false;

      Iterator<AsStep> stepIt = stepIterator( );
      while ( stepIt.hasNext( ))
      {
         AsStep step = stepIt.next( );

         boolean stepChanged = false;

         Iterator<AsEdge> edgeIt = step.edgeIterator( );
         while ( edgeIt.hasNext( ))
         {
            AsEdge edge = edgeIt.next( );

            // findPort searches all steps, so an edge survives as long as both ends exist
            // somewhere in the process.
            if ( findPort( edge.getSourcePort( )) == null
                  || findPort( edge.getTargetPort( )) == null )
            {
               stepChanged |= step.removeEdge( edge );
            }
         }

         Iterator<AsEdge> followingEdgeIt = step.followingEdgeIterator( );
         while ( followingEdgeIt.hasNext( ))
         {
            AsEdge edge = followingEdgeIt.next( );

            if ( findPort( edge.getSourcePort( )) == null
                  || findPort( edge.getTargetPort( )) == null )
            {
               stepChanged |= step.removeEdge( edge );
            }
         }

         if ( stepChanged )
            changed |= replace( step );
      }

      return changed;
   }


   /**
    * Drops ports whose referenced asset is no longer held by any step, checking ordinary and then
    * following ports, and writes changed steps back.
    */
   public boolean removeOldPorts( )
   {
      boolean changed = false;

      Iterator<AsStep> stepIt = stepIterator( );
      while ( stepIt.hasNext( ))
      {
         AsStep step = stepIt.next( );

         boolean stepChanged = false;

         Iterator<AsPort> portIt = step.portIterator( );
         while ( portIt.hasNext( ))
         {
            AsPort port = portIt.next( );
            if ( findAsset( port.getAssetRef( )) == null )
               stepChanged = step.removePort( port );
         }

         Iterator<AsPort> followingPortIt = step.followingPortIterator( );
         while ( followingPortIt.hasNext( ))
         {
            AsPort port = followingPortIt.next( );
            if ( findAsset( port.getAssetRef( )) == null )
               stepChanged = step.removePort( port );
         }

         if ( stepChanged )
            changed |= replace( step );
      }

      return changed;
   }


   /**
    * First collects event bundles referenced by more than one business step, then for each such
    * bundle keeps exactly one step holding it. The steps come straight from the list iterator and
    * are edited in place.
    */
   public boolean removeDuplicateEvents( )
   {
      boolean changed = false;

      AsObjectList duplicateReferences = new AsObjectList( );
      AsObjectList previousReferences = new AsObjectList( );

      Iterator<AsStep> stepIt = m_stepList.iterator( );
      while ( stepIt.hasNext( ))
      {
         AsStep step = stepIt.next( );

         if ( step instanceof AsBusinessStep )
         {
            AsBusinessStep businessStep = (AsBusinessStep) step;
            // Shares one previousReferences list across all business steps, so a bundle seen in
            // any earlier step is marked duplicate.
            getDuplicateEvents( businessStep.eventIterator( ), businessStep.actionIterator( ), previousReferences, duplicateReferences );
         }
      }

      Iterator<AsReference> duplicateIt = duplicateReferences.iterator( );
      while ( duplicateIt.hasNext( ))
      {
         AsReference duplicateRef = duplicateIt.next( );

         // Rescans from the first step for each duplicate; the first step referencing it becomes
         // the current holder.
         Iterator<AsStep> innerStepIt = m_stepList.iterator( );
         while ( innerStepIt.hasNext( ))
         {
            AsStep step = innerStepIt.next( );

            if ( step instanceof AsBusinessStep
                  && step.isReferenced( duplicateRef.getGUID( )))
            {
               AsBusinessStep firstUse = (AsBusinessStep) step;

               while ( innerStepIt.hasNext( ))
               {
                  step = innerStepIt.next( );

                  if ( step instanceof AsBusinessStep
                        && step.isReferenced( duplicateRef.getGUID( )))
                  {
                     // Each later holder is compared with the current holder, one of the two loses
                     // the reference, and the survivor faces the next holder.
                     AsBusinessStep subsequentUse = (AsBusinessStep) step;

                     // try to keep the last exit/(first entry) (or
                     // fireRule-before context-call/context-call-after)

                     if ( ! firstUse.actionIterator( ).hasNext( ))
                     {
                        // A step with no actions gives way first. For example, if step A has no
                        // actions and step B has some, both holding event E, A loses E and B
                        // becomes the holder.
                        firstUse.remove( duplicateRef );
                        firstUse = subsequentUse;
                     }
                     else if ( ! subsequentUse.actionIterator( ).hasNext( ))
                     {
                        // The later step is the one without actions, so it loses the reference and
                        // the current holder stays.
                        subsequentUse.remove( duplicateRef );
                     }
                     else if ( ! firstUse.hasContextID( ))
                     {
                        // Next, a step without a context id loses the reference.
                        firstUse.remove( duplicateRef );
                        firstUse = subsequentUse;
                     }
                     else if ( ! subsequentUse.hasContextID( ))
                     {
                        subsequentUse.remove( duplicateRef );
                     }
                     else if ( firstUse.isExit( ))
                     {
                        // Next, an exit step gives way, so the last exit is the one kept.
                        firstUse.remove( duplicateRef );
                        firstUse = subsequentUse;
                     }
                     else if ( subsequentUse.isExit( ))
                     {
                        subsequentUse.remove( duplicateRef );
                     }
                     else
                     {
                        // When no rule decides, the earlier step keeps the reference.
                        subsequentUse.remove( duplicateRef );
                     }
                     changed = true;
                  }
               }
            }
         }
      }

      return changed;
   }


   /**
    * A null step returns null; otherwise the step is removed by its GUID.
    */
   public AsStep remove( AsStep step )
   {
      if ( step != null )
         return remove( step.getGUID( ));

      return null;
   }

   public AsStep remove( GUID stepGUID )
   {
      return remove( stepGUID, true );
   }

   /**
    * Returns the removed step, or null when it is not listed. Ports and edges are pruned and the
    * time stamped only when setModTime is set; callers passing false handle the pruning
    * themselves.
    */
   protected AsStep remove( GUID stepGUID, boolean setModTime )
   {
      AsStep step = (AsStep) m_stepList.get( stepGUID );

      if ( step != null )
      {
         if ( ! m_stepList.remove( stepGUID ))
            step = null;
         else
         {
            if ( setModTime )
            {
               removeOldPorts( );
               removeOldEdges( );
               setModificationTime( );
            }
         }
      }

      return step;
   }

   public AsStep remove( String name )
   {
      return remove( name, true );
   }

   /**
    * The same as removal by GUID, but the step is found by name in the list.
    */
   protected AsStep remove( String name, boolean setModTime )
   {
      AsStep step = (AsStep) m_stepList.get( name );

      if ( step != null )
      {
         if ( ! m_stepList.remove( name ))
            step = null;
         else
         {
            if ( setModTime )
            {
               removeOldPorts( );
               removeOldEdges( );
               setModificationTime( );
            }
         }
      }

      return step;
   }

   /**
    * Runs in two passes. First, for each rule with an exit event, it marks as exits the business
    * steps holding that rule's non-timer actions and default actions. Then, for every rule, it
    * clears the exit flag on steps holding its timer actions.
    */
   public boolean setActionExits( AsAssetContainer assetContainer )
   {
      boolean changed = false;

      //set action exits
      ContentIterator ruleIt = ruleIterator( );
      while ( ruleIt.hasNext( ))
      {
         RepRule rule = assetContainer.getRule((( AsReference )ruleIt.next( )).getGUID( ));

   
         if ( rule != null )
         {
   
            Iterator<AsTimedReference> eventBundleIt = rule.eventRefIterator( );
            while ( eventBundleIt.hasNext( ))
            {
               AsTimedReference eventBundleRef = eventBundleIt.next( );
   
               if ( isExit( eventBundleRef ))
               {
                  changed |= setActionExit( rule.actionRefIterator( ), true );
   
                  changed |= setActionExit( rule.defaultActionRefIterator( ), true );
               }
            }
         }
      }
      
      //unset Timer action exits
      ContentIterator timerRuleIt = ruleIterator( );
      // The second pass checks every rule, whether or not it has exit events.
      while ( timerRuleIt.hasNext( ))
      {
         RepRule rule = assetContainer.getRule((( AsReference )timerRuleIt.next( )).getGUID( ));

         if ( rule != null )
         {
   

            changed |= setActionExit( rule.actionRefIterator( ), false );

            changed |= setActionExit( rule.defaultActionRefIterator( ), false );
         }
      }
      
      return changed;
   }

   /**
    * Handles only actions whose timer flag differs from setExitNotTimer: true picks non-timer
    * actions, false picks timer actions. Each process action with the same GUID then has its
    * step's exit flag set to setExitNotTimer. For example, a timer action passed with false clears
    * the exit flag on every step holding it.
    */
   protected boolean setActionExit(Iterator<AsTimedReference> ruleActionIt, boolean setExitNotTimer)
   {
      boolean changed = false;
      
      while ( ruleActionIt.hasNext( ))
      {
         AsTimedReference ruleActionRef = ruleActionIt.next( );
   
         if ( setExitNotTimer != ruleActionRef.isTimer( ))
         {
   
            ContentIterator processActionIt = actionIterator( );
            while ( processActionIt.hasNext( ))
            {
               AsReference processActionRef = (AsReference) processActionIt.next( );
   
               if ( processActionRef.getGUID( ).equals( ruleActionRef.getGUID( )))
               {
                  AsBusinessStep actionStep = (AsBusinessStep) processActionIt.step( );
                  // Only steps whose flag differs are changed, so repeated runs report no change.
                  if ( actionStep.isExit( ) != setExitNotTimer )
                     changed |= actionStep.setExit( setExitNotTimer );
               }
            }
         }
      }
      
      return changed;
   }


   /**
    * Writes the base attributes, then whichever termination settings and retention are set and not
    * empty, the callable flag only when true, and finally the steps.
    */
   public void toElement( Document doc, Element element )
   {

      // get the base class to write this object
      super.toElement( doc, element );

      if ( m_terminateInterval != null && ! m_terminateInterval.isEmpty( ))
         AsXmlUtils.setAttribute( element, "interval", m_terminateInterval.toString( ));
      
      if ( m_terminateInactivity != null && ! m_terminateInactivity.isEmpty( ))
         m_terminateInactivity.toXml( doc, element );

      if ( m_terminateDuration != null && ! m_terminateDuration.isEmpty( ))
         m_terminateDuration.toXml( doc, element );

      if ( m_complexRetentionDefault != null && ! m_complexRetentionDefault.isEmpty( ))
         m_complexRetentionDefault.toXml( doc, element );

      if ( m_isCallable )
         AsXmlUtils.setBooleanAttribute( element, "is-callable", m_isCallable );

      // write the process's steps
      m_stepList.toXml( doc, element );
   }

   /**
    * Reads the base object, the termination settings, the retention, the callable flag and the
    * steps, then ensures at least one entry step. The result is the base status combined by
    * bitwise OR with the step loading status.
    */
   public int fromElement( Element element )
   {
      // get the base class to read this object
      int status = super.fromElement( element );

      // The interval is assigned directly, without the setter, so it does not clear the other two
      // settings.
      String interval = AsXmlUtils.getAttribute( element, "interval" );
      if ( interval != null && ! interval.isEmpty( ))
         m_terminateInterval = new Crontab( interval );

      // Reading inactivity and then duration goes through setters that clear the other settings.
      // An element holding both an interval attribute and a duration child therefore ends with
      // only the duration set.
      Element inactivityElement = AsXmlUtils.getFirstChild( element, "inactivity" );
      if ( inactivityElement != null )
      {
         // The setter installs an empty duration without stamping the modification time, and
         // fromElement then fills it in.
         setTerminateInactivity( new AsDuration( ), false );
         m_terminateInactivity.fromElement( inactivityElement );
      }

      Element durationElement = AsXmlUtils.getFirstChild( element, "duration" );
      if ( durationElement != null )
      {
         setTerminateDuration( new AsDuration( ), false );
         m_terminateDuration.fromElement( durationElement );
      }

      Element retentionElement = AsXmlUtils.getFirstChild( element, "retention" );
      if ( retentionElement != null )
      {
         setComplexRetentionDefault( new AsDuration( ), false );
         // Guards against the setter having left the field unset before reading into it.
         if ( m_complexRetentionDefault != null )
            m_complexRetentionDefault.fromElement( retentionElement );
      }

      m_isCallable = AsXmlUtils.getBooleanAttribute( element, "is-callable" );
      
      // read the process's steps
      status |= loadSteps( element );

      // make sure we have a least one entry step
      if ( ! isEntry( ))
      {
         // If no step is marked as an entry after loading, each business step becomes an entry
         // exactly when its canEnter() says so.
         Iterator<AsStep> it = stepIterator( );
         while ( it.hasNext( ))
         {
            AsStep step = it.next( );
            if ( step instanceof AsBusinessStep )
            {
               AsBusinessStep businessStep = (AsBusinessStep) step;
               businessStep.setEntry( businessStep.canEnter( ));
            }
         }
      }

      return status;
   }

   /**
    * Appends a step for each "business-step" or "rule-step" child of the "steps" element, in
    * document order; other nodes are ignored. Without a "steps" element it returns 0.
    */
   private int loadSteps( Element element )
   {
      int status = 0;

      // get the containing xml element node
      Element stepsEl = AsXmlUtils.getFirstChild( element, "steps" );
      if ( stepsEl == null )
         return 0;

      // make sure the xml elements loaded are in document order
      NodeList nodeList = stepsEl.getChildNodes( );

      Node node = null;
      int count = nodeList.getLength( );
      int nodesLoaded = 0;
      for ( int i=0; i<count;i++ )
      {
         node = nodeList.item( i );

         if ( node.getNodeType( ) == Node.ELEMENT_NODE )
         {
            if ((( Element )node ).getTagName( ).equals( "business-step" ))
            {
               AsBusinessStep bizStep = new AsBusinessStep( );
               // Each step's load status is combined by bitwise OR into the result.
               status |= bizStep.fromElement((Element) node );

               m_stepList.add( bizStep );
               nodesLoaded++;
            }
            else if ((( Element )node ).getTagName( ).equals( "rule-step" ))
            {
               AsRuleStep ruleStep = new AsRuleStep( );
               status |= ruleStep.fromElement((Element) node );

               m_stepList.add( ruleStep );
               nodesLoaded++;
            }
         }
      }

      return status;
   }


   /**
    * Checks whether following process references from this process leads back to it.
    */
   public boolean isRecursive( AsAssetContainer assetContainer )
   {
      return isRecursive( getGUID( ), assetContainer );
   }

   private boolean isRecursive( GUID callingGUID, AsAssetContainer assetContainer )
   {
      return isRecursive( callingGUID, assetContainer, new ArrayList<GUID>( ));
   }

   /**
    * Depth-first search over referenced processes. The visited list stops the search from entering
    * a process twice, so cycles that do not pass through the calling process end.
    */
   private boolean isRecursive( GUID callingGUID, AsAssetContainer assetContainer, List<GUID> visited )
   {
      if ( visited.contains( getGUID( )))
         return false;
      visited.add( getGUID( ));

      AsObjectList referenceList = getReferenceList( );
      Iterator it = referenceList.iterator( );
      while ( it.hasNext( ))
      {
         AsReference reference = (AsReference) it.next( );
         if ( reference.getType( ) == REPOBJECT_TYPE.PROCESS )
         {
            // A direct reference to the calling process counts as recursion even before the
            // enabled check.
            if ( callingGUID.equals( reference.getGUID( )))
            {
               return true; //recursion
            }

            try
            {
               RepProcess repProcess = assetContainer.getProcess( reference.getGUID( ));
               // Only enabled processes are searched further.
               if ( repProcess.isEnabled( ))
               {
                  if ( repProcess.isRecursive( callingGUID, assetContainer, visited ))
                     return true; //recursion
               }
            }
            catch ( AsException xx )
            {
               // Failing to fetch a referenced process is also reported as recursion.
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Prints the name and type, then each step on its own line, rendered in the context of this
    * process.
    */
   public String toString( )
   {
      StringBuilder builder = new StringBuilder( getNameAndType( ));

      Iterator<AsStep> stepIt = (Iterator<AsStep>) m_stepList.iterator( );
      while ( stepIt.hasNext( ))
      {
         builder.append( '\n' );
         builder.append(stepIt.next( ).toString( this ));
      }

      return builder.toString( );
   }

   /**
    * Adds problems for business steps with no actions or events, rule steps with no rules, rules
    * listed more than once, and event bundles held by more than one step. It then returns the base
    * class's validation level.
    */
   public AsProblem.Level validate( Locale locale, LinkedList<AsProblem> problems )
   {
      AsObjectList duplicateReferences = new AsObjectList( );
      AsObjectList previousReferences = new AsObjectList( );

      Iterator<AsStep> stepIt = m_stepList.iterator( );
      while ( stepIt.hasNext( ))
      {
         AsStep step = stepIt.next( );
         if ( step instanceof AsBusinessStep )
         {
            AsBusinessStep businessStep = (AsBusinessStep) step;
            Iterator<AsReference> actionIt = businessStep.actionIterator( );
            Iterator<AsReference> eventIt = businessStep.eventIterator( );
            // Empty business steps are reported and kept out of the duplicate scan.
            if ( ! actionIt.hasNext( ) && ! eventIt.hasNext( ))
               problems.addLast( new AsProblem( locale, "BEER_VALID_BUSINESS_STEP_EMPTY", businessStep.getName( )).setLocationKey( "LOCATION_CONTENT" ));
            else
               getDuplicateEvents( eventIt,  actionIt, previousReferences, duplicateReferences );
         }
         else if ( step instanceof AsRuleStep )
         {
            AsRuleStep ruleStep = (AsRuleStep) step;
            Iterator<AsReference> ruleIt = ruleStep.ruleIterator( );
            // A do-while is used here because hasNext was already checked for the empty case.
            if ( ! ruleIt.hasNext( ))
               problems.addLast( new AsProblem( locale, "BEER_VALID_RULE_STEP_EMPTY", ruleStep.getName( )).setLocationKey( "LOCATION_CONTENT" ));
            else do
            {
               AsReference ruleRef = ruleIt.next( );
               // A rule GUID seen in an earlier rule step is reported as a duplicate rule.
               if ( previousReferences.isReferenced( ruleRef.getGUID( )))
                  problems.addLast( new AsProblem( locale, "BEER_VALID_PROCESS_DUPLICATE_RULE", ruleRef.getName( )).setLocationKey( "LOCATION_CONTENT" ));
               else
                  previousReferences.add( ruleRef );
            }
            while ( ruleIt.hasNext( ));
         }
      }

      Iterator<AsReference> duplicateIt = duplicateReferences.iterator( );
      while ( duplicateIt.hasNext( ))
         problems.addLast( new AsProblem( locale, "BEER_VALID_PROCESS_DUPLICATE_EVENT", duplicateIt.next( ).getName( )).setLocationKey( "LOCATION_CONTENT" ));

      return super.validate( locale, problems );
   }

   /**
    * Sorts references into first sightings and duplicates, taking actions before events. Each
    * duplicate is recorded once, because addUnique skips repeats.
    */
   protected void getDuplicateEvents( Iterator<AsReference> eventIt, Iterator<AsReference> actionIt, AsObjectList previousReferences, AsObjectList duplicateReferences )
   {
      // get actions first...
      while ( actionIt.hasNext( ))
      {
         AsReference eventBundleRef = actionIt.next( );
         // Only action references of the event bundle type take part, since actions may also refer
         // to action bundles.
         if ( eventBundleRef.getType( ) == REPOBJECT_TYPE.EVENT_BUNDLE )
         {
            if ( previousReferences.isReferenced( eventBundleRef.getGUID( )))
               duplicateReferences.addUnique( eventBundleRef );
            else
               previousReferences.add( eventBundleRef );
         }
      }

      while ( eventIt.hasNext( ))
      {
         AsReference eventBundleRef = eventIt.next( );
         if ( previousReferences.isReferenced( eventBundleRef.getGUID( )))
            duplicateReferences.addUnique( eventBundleRef );
         else
            previousReferences.add( eventBundleRef );
      }
   }


   /**
    * Applies the base default and adds a default name verbalization for the locale when none
    * exists.
    */
   public boolean setVerbalizationDefault( Locale locale, boolean setModTime )
   {
      boolean changed = super.setVerbalizationDefault( locale, setModTime );

      if ( ! isNameVerbalization( locale ))
      {
         changed |= setNameVerbalization( locale,
               VerbalizationUtil.getInstance( ).makeDefaultNameVerbalization( getName( ), locale ), setModTime );
      }

      return changed;
   }

   /**
    * Flattens the process into a stream of references, step by step in list order. Subclasses
    * change which steps are visited and which references each yields by overriding assetIterator.
    */
   protected static class ContentIterator implements Iterator
   {
      private AsReference assetRef;
      private Iterator<AsReference> assetIt;
      private RepProcess thisContextDefinition;
      protected AsStep step;
      protected Iterator<AsStep> stepIt;

      protected ContentIterator( RepProcess contextDefinition )
      {
         thisContextDefinition = contextDefinition;

         // stepIt and the first step are set before assetIterator runs, because subclass overrides
         // read both fields during construction.
         stepIt = contextDefinition.m_stepList.iterator( );
         step = stepIt.hasNext( ) ? stepIt.next( ) : null;
         assetIt = assetIterator( );
      }

      /**
       * Returns null only when there are no steps, which makes hasNext false from the start.
       */
      protected Iterator<AsReference> assetIterator( )
      {
         return (( step != null ) ? step.contentIterator( ) : null );
      }

      /**
       * Moves to the next step whenever the current one has no more references, and stops when
       * steps run out or assetIterator returns null.
       */
      public boolean hasNext( )
      {
         while ( assetIt != null )
         {
            if ( assetIt.hasNext( ))
               return true;
            if ( ! stepIt.hasNext( ))
               break;
            step = stepIt.next( );
            assetIt = assetIterator( );
         }
         return false;
      }

      /**
       * Records the reference so that remove() and step() refer to it.
       */
      public Object next( )
      {
         assetRef = assetIt.next( );
         return assetRef;
      }

      /**
       * Removes the last returned reference from its step and, if the step is left empty, removes
       * the step from the process, which also prunes ports and edges.
       */
      public void remove( )
      {
         step.remove( assetRef );
         if ( step.isEmpty( ))
            thisContextDefinition.remove( step.getGUID( ));
      }

      /**
       * Returns the step holding the last reference returned; callers such as findFire and
       * removeOldRules use it to reach that step.
       */
      public AsStep step( )
      {
         return step;
      }
   }

   protected static class ContextDefinitionIterator extends ContentIterator
   {
      protected ContextDefinitionIterator( RepProcess contextDefinition )
      {
         super( contextDefinition );
      }

      /**
       * Skips steps that are not business steps, including a null first step, and returns null
       * when none remain, which ends iteration.
       */
      protected Iterator<AsReference> assetIterator( )
      {
         while ( ! ( step instanceof AsBusinessStep ))
         {
            if ( ! stepIt.hasNext( ))
               return null;
            step = stepIt.next( );
         }

         return ((AsBusinessStep) step ).eventIterator( );
      }
   }

   protected static class EventIterator extends ContentIterator
   {
      protected EventIterator( RepProcess contextDefinition )
      {
         super( contextDefinition );
      }

      /**
       * Works like the context definition iterator: it skips non-business steps and yields each
       * business step's event references.
       */
      protected Iterator<AsReference> assetIterator( )
      {
         while ( ! ( step instanceof AsBusinessStep ))
         {
            if ( ! stepIt.hasNext( ))
               return null;
            step = stepIt.next( );
         }

         return ((AsBusinessStep) step ).eventIterator( );
      }
   }

   protected static class ActionIterator extends ContentIterator
   {
      protected ActionIterator( RepProcess contextDefinition )
      {
         super( contextDefinition );
      }

      /**
       * Uses actionIteratorInternal rather than actionIterator to list each business step's action
       * references.
       */
      protected Iterator<AsReference> assetIterator( )
      {
         while ( ! ( step instanceof AsBusinessStep ))
         {
            if ( ! stepIt.hasNext( ))
               return null;
            step = stepIt.next( );
         }

         return ((AsBusinessStep) step ).actionIteratorInternal( );
      }
   }

   protected static class RuleIterator extends ContentIterator
   {
      protected RuleIterator( RepProcess contextDefinition )
      {
         super( contextDefinition );
      }

      /**
       * Skips steps that are not rule steps and yields each rule step's rule references.
       */
      protected Iterator<AsReference> assetIterator( )
      {
         while ( ! ( step instanceof AsRuleStep ))
         {
            if ( ! stepIt.hasNext( ))
               return null;
            step = stepIt.next( );
         }

         return ((AsRuleStep) step ).ruleIterator( );
      }
   }

   /**
    * For each project file named on the command line, prints both getEventsWithoutRules results
    * for every process and reports when they differ. It then builds a small process from the
    * project's first rule, action bundle and event bundle and prints it.
    */
   public static void main( String args[] )
   {
      String fileName;
      for ( int i = 0; i < args.length; ++i )
      {
         try
         {
            fileName = args[i];
            AsProject project = new AsProject( fileName  );

            System.out.println(fileName);

            Iterator<RepProcess> it = project.processIterator( );

            while ( it.hasNext( ))
            {
               RepProcess contextDefinition = it.next( );
               AsObjectList listLocal = contextDefinition.getEventsWithoutRules( );
               AsObjectList listProject = contextDefinition.getEventsWithoutRules( project );
               String stringLocal = listLocal.toString( );
               String stringProject = listProject.toString( );

               // The two results are compared through their string forms.
               if ( ! stringLocal.equals( stringProject ))
                  System.out.println( "\n** Events Without Rules listing methods differ!" );

               System.out.print( contextDefinition.getName( ) + "." + "getEventsWithoutRules(): " );
               System.out.println( listLocal.isEmpty( ) ? "empty" : stringLocal );
   
               System.out.print( contextDefinition.getName( ) + "." + "getEventsWithoutRules( AsAssetContainer): " );
               System.out.println( listProject.isEmpty( ) ? "empty" : stringProject);

            }

            System.out.println( "\nOther Reprocess tests:" );

            RepProcess process = new RepProcess( );
            AsRectangle rect = new AsRectangle( 0, 0, 10, 10 );
            AsMetaObjectIterator metaIt = (AsMetaObjectIterator) project.ruleIterator( );
            if ( metaIt.hasNext( ))
            {
               RepRule rule = (RepRule)project.getRepositoryObject((AsAssetMetaObject)metaIt.nextMetaObject( ));
               AsRuleStep ruleStep = new AsRuleStep( new AsReference( rule ));
               ruleStep.setGrouping( 1 );
               ruleStep.setRectangle( rect );
               // The rule step is added first so the business step added later lands after it.
               process.addUnique( ruleStep );
            }
            AsBusinessStep bizStep = new AsBusinessStep( );
            bizStep.setGrouping( 2 );
            bizStep.setRectangle( rect );
            metaIt = (AsMetaObjectIterator) project.actionBundleIterator( );
            if ( metaIt.hasNext( ))
            {
               RepActionBundle actionBundle = (RepActionBundle)project.getRepositoryObject((AsAssetMetaObject)metaIt.nextMetaObject( ));
               bizStep.addActionReference( new AsReference( actionBundle ));
            }
            metaIt = (AsMetaObjectIterator) project.eventBundleIterator( );
            if ( metaIt.hasNext( ))
            {
               RepEventBundle eventBundle = (RepEventBundle)project.getRepositoryObject((AsAssetMetaObject)metaIt.nextMetaObject( ));
               bizStep.addEventReference( new AsReference( eventBundle ));
            }
            process.addUnique( bizStep );
            System.out.println( process );
         }
         catch ( Exception xx )
         {
            xx.printStackTrace( );
         }
      }
   }
}
