/*
 * A RuleException subtype whose four constructors pass a reason, a cause, both or neither straight
 * to the matching RuleException constructor.
 */
package com.ibm.wbe.server.rule.schedule;

import com.ibm.wbe.common.RuleException;

/**
 * Exception thrown when a crontab expression cannot be parsed
 *    
 */
public class CrontabParseException extends RuleException {
	
	public CrontabParseException() {
		super();
	}	
	
	public CrontabParseException(String strReason) {
		super(strReason);
	}

	public CrontabParseException(Throwable t) {
        super(t);
    }

    public CrontabParseException(String strReason, Throwable t) {
        super(strReason, t);
    }
}
