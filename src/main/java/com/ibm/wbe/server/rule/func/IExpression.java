/*
 * Contract for a rule expression: evaluate it against an object as a boolean or a Constant, report
 * its type and id, render it as syntax text, and optionally prune it.
 */
package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.common.GUID;
import com.ibm.wbe.common.RuleException;

import java.util.Collection;

public interface IExpression {


	boolean evaluate(Object obj) throws RuleException;


	Constant evaluateValue(Object obj) throws RuleException;


	int getEvalType();


	GUID id();


	String toSyntax(String pad) throws RuleException;


	void toPrunedSyntax(StringBuffer buf, String pad) throws RuleException;
	
	
	boolean isPruningNeeded();

	String pruneResultName();


	void getClasses(Collection cfs);

    String getVariableName() throws RuleException;
    
}
