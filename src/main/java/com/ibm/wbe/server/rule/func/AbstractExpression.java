/*
 * Holds the state shared by rule expressions, an evaluation type code that starts at 0 and an id
 * that starts at GUID.EMPTY_GUID, and gives no-op defaults: no pruning, no pruned syntax and no
 * classes collected.
 */
package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.RuleException;

import java.util.Collection;

public abstract class AbstractExpression implements IExpression {

	private int m_type = 0;
	private GUID m_id = GUID.EMPTY_GUID;

	public void setEvalType(int type) {
		m_type = type;
	}

	public int getEvalType() {
		return m_type;
	}

	public void setId(GUID id) {
		m_id = id;
	}

	public GUID id() {
		return m_id;
	}

	public void getClasses(Collection cfs) {
	}

	public void toPrunedSyntax(StringBuffer buf, String pad)
			throws RuleException {
	}

	public boolean isPruningNeeded() {
		return false;
	}

	public String pruneResultName() {
		return null;
	}

}
