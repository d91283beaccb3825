package com.ibm.wbe.server.rule.func;

import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.logger.Log;

import java.util.logging.Logger;

/**
 * Represents a '*like*' expression.
 * <p>
 * The left expression may define a <code>String</code> expression or String
 * constant, where the right expression must contain a String that can contain
 * wildcards.
 * <p> 
 * The following wildcards are supported:
 * <ul>
 * <li>*value -> checks if the left expression endsWith the right expression
 * <li>value* -> checks if the left expression startsWith the right expression
 * <li>*value* -> checks if the right expression can be found as substring in the left expression
 * </ul>
 */
public class LikeExp extends AbstractExpression {
    
    private static final Logger logger = Logger.getLogger(LikeExp.class.getName(),  "com.ibm.wbe.server.runtime.messages"); //$NON-NLS-1$
    
    private String m_lexp;
    private String m_rexp;
    
    /**
     * Wildcard character in a like expression. It may appear at the start,
     * at the end or at both ends of the pattern, for example:
     * 
     * rexp = "*-Item"
     * -> lexp ends with "-Item"
     *
     * rexp = "a*"
     * -> lexp starts with "a"
     * 
     * rexp = "*a*"
     * -> lexp contains "a"
     */   
    public static final String WILDCARD = "*"; //$NON-NLS-1$
    
    private LikeExp() {
    }


    /**
     * Creates and initializes a like expression with two expressions.
     * 
     * @param lexp The string representation of the left expression of the 
     *             like expression.
     * @param rexp The string representation of the right expression of the 
     *             like expression.
     */
    public LikeExp(String lexp, String rexp) {
        this.m_lexp = lexp;
        this.m_rexp = rexp;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbe.server.rule.func.IExpression#evaluate(java.lang.Object)
     */
    public final boolean evaluate(Object obj) throws RuleException {
        // Direct evaluation is not supported. Both evaluate methods throw a RuleException naming
        // the method.
        throw new RuleException(Log.format(logger, "BEER3027",  //$NON-NLS-1$
                        new Object[] { "evaluate(Object)" })); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbe.server.rule.func.IExpression#evaluateValue(java.lang.Object)
     */
    public final Constant evaluateValue(Object obj) throws RuleException {
    	throw new RuleException(Log.format(logger, "BEER3027",  //$NON-NLS-1$
                        new Object[] { "evaluateValue(Object)" })); //$NON-NLS-1$
    }
    
    /**
     * Gets the string representation of the left expression.
     *
     * @return The string representation of the left expression.
     */
    public final String getLExpression() {
        return this.m_lexp;
    }
    
    /**
     * Gets the string representation of the right expression.
     *
     * @return The string representation of the right expression.
     */
    public final String getRExpression() {
        return this.m_rexp;
    }

    /**
     * Determines whether two String are like each other. String A is like String B 
     * if String B matches one of the following wildcard expressions:
     * <ul>
     * <li>*B -> A ends with String B
     * <li>B* -> A starts with String B
     * <li>*B* -> B is substring of A
     * </ul>
     * 
     * @param lexp the left expression
     * @param rexp the right expression
     * 
     * @return True if lexp is like rexp otherwise false.
     */
    public static boolean isLike(String lexp, String rexp)
    {
        // Either operand may carry the wildcard. The right one is checked first, so if both
        // contain '*', the right one is the pattern.
        if (rexp.indexOf(WILDCARD) >= 0)
        {
            return isLikeWildcard(lexp, rexp);
        }
        else if (lexp.indexOf(WILDCARD) >= 0)
        {
            return isLikeWildcard(rexp, lexp);
        }
        // Without a wildcard the result is false, even for identical strings.
        return false;
    }


    /**
     * Determines whether the string is like the pattern.
     * <p>
     * String A is like String B if String B matches one of the following wildcard expressions:
     * <ul>
     * <li>*B -> A ends with String B
     * <li>B* -> A starts with String B
     * <li>*B* -> B is substring of A
     * </ul>
     *
     * @param string
     * @param pattern
     * 
     * @return True if the string is like the pattern otherwise false.
     */
    protected static boolean isLikeWildcard(String string, String pattern)
    {
        // strip quotes and surrounding white space
        pattern = pattern.replace('"', ' ').trim();
        
        // Every double quote, including inner ones, was turned into a space before trimming.
        int iFirst = pattern.indexOf(WILDCARD);
        int iLast = pattern.lastIndexOf(WILDCARD);
        // Only the first and last '*' are looked at. A '*' in the middle is matched literally, so
        // "a*b*" means startsWith("a*b") and "*a*b" endsWith("a*b"). A pattern like "a*b" matches
        // nothing.
        if (iLast == (pattern.length() - 1))
        {
            if (iFirst == 0) 
            {
                // check contains; a lone "*" matches everything
                return (iLast == 0) || (string.indexOf(pattern.substring(1, iLast)) >= 0);
            }
            else 
            {
                // Name like "xyz*"
                return string.startsWith(pattern.substring(0, iLast)); 
            }
        }
        else if (iFirst == 0)
        {
            // Name like "*xyz"
            return string.endsWith(pattern.substring(1));
        }
        // otherwise like is not correct parsed
        return false; 
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        return "(" + m_lexp + ") " + "like" + " (" + m_rexp + ")" ; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
    }    

    /* (non-Javadoc)
     * @see com.ibm.wbe.server.rule.func.IExpression#toSyntax(java.lang.String)
     */
    public final String toSyntax(String pad) throws RuleException {
    	String s, l;
    	int ndx;
    	
    	// The operand is chosen as in isLike. Quotes are stripped from the pattern side, and the
    	// other side is used verbatim as source text.
    	if ( m_rexp.indexOf( WILDCARD ) != -1 ) {
    		s = m_rexp.replace('"', ' ').trim();
    		l = m_lexp;
    	}
    	else if ( m_lexp.indexOf( WILDCARD ) != -1 ) {
    		s = m_lexp.replace('"', ' ').trim();
    		l = m_rexp;
    	}
    	else {
    		// Neither operand holds a wildcard.
    		throw new RuleException("No wildcard found in *like* expression");
    	}
    	
    	ndx = s.indexOf( WILDCARD );
    	boolean atStart = (ndx == 0);
    	// For example, l = name and s = *ab* give name.indexOf("ab") != -1.
    	boolean atEnd =  (s.lastIndexOf(WILDCARD) == (s.length() -1));
    	
    	if ( atStart ) {
    		if ( atEnd )
    			return substrSyntax( l, s );
    		else
    			return endsWithSyntax( l, s );
    	}
    	else {
    		if ( atEnd )
    			return startsWithSyntax( l, s );
    		else
    			throw new RuleException("wildcard misplaced in string [" + s + "]");
    	}    	
    }

    /* (non-Javadoc)
     * @see com.ibm.wbe.server.rule.func.IExpression#getVariableName()
     */
    public String getVariableName()
    {
        return null;
    }
    

    private final String startsWithSyntax( String str, String pattern ) {
    	// Drops the trailing '*', so "ab*" gives str.startsWith("ab").
    	return str + ".startsWith(\"" +
			pattern.substring(0, pattern.length() - 1) +
			"\")";
    }
    
    private final String endsWithSyntax( String str, String pattern ) {
    	// Drops the leading '*', so "*ab" gives str.endsWith("ab").
    	return str + ".endsWith(\"" +
			pattern.substring(1) +
			"\")";    	
    }

    private final String substrSyntax( String str, String pattern ) {
    	// Strips both stars: "*ab*" becomes "ab", and a lone "*" becomes "". The pattern text goes
    	// into the literal unescaped.
    	return str + ".indexOf(\"" +
			pattern.substring(1, Math.max(1, pattern.length() - 1)) +
			"\") != -1";    	
    }
}
