/*
 * Walks the references of a context definition through the inherited rule iterator, and yields
 * only those whose rule in the asset container references one event GUID. hasNext looks ahead and
 * caches the next match, and next then hands it out and clears the cache.
 */
package com.ibm.wbe.model;

import com.ibm.wbe.common.GUID;

class ContextDefinitionRuleIterator extends RepProcess.RuleIterator
{
    AsAssetContainer m_assetContainer;
    RepProcess m_contextDefinition;
    AsReference m_next = null;
    AsReference m_prev = null;
    AsStep m_step = null;
    GUID m_eventGUID;

    ContextDefinitionRuleIterator(AsAssetContainer assetContainer,RepProcess contextDefinition, AsReference eventRef )
    {
        this(assetContainer, contextDefinition, eventRef.getGUID());
    }

    ContextDefinitionRuleIterator(AsAssetContainer assetContainer,RepProcess contextDefinition,GUID eventGUID )
    {
        super(contextDefinition);
        m_assetContainer = assetContainer;
        m_contextDefinition = contextDefinition;
        m_eventGUID = eventGUID;
    }

    @Override
    public boolean hasNext()
    {
        // A match cached by an earlier call is kept, so calling hasNext several times never skips
        // a reference.
        if( m_next == null )
        {
            RepRule rule;
            while( super.hasNext() )
            {
                m_next = (AsReference)super.next();
                // A reference whose GUID has no rule in the container is skipped like a
                // non-matching one.
                rule =  m_assetContainer.getRule(m_next.getGUID() );
                if( rule != null && rule.isReferenced(m_eventGUID) )
                {
                    return true;
                }
            }
            // no matching rule left, drop the last non-matching candidate
            m_next = null;
            return false;
        } 
        else
        {
            return true;
        }
    }

    @Override
    public Object next()
    {
        // Clearing the cache after saving the match lets the next hasNext move ahead, while remove
        // still deletes the reference last returned.
        m_prev = m_next;
        m_step = step();
        m_next = null;
        return m_prev;
    }

    @Override
    public void remove()
    {
        m_contextDefinition.remove( m_prev);
    }

    @Override
    public AsStep step()
    {
        return step;
    }
}
