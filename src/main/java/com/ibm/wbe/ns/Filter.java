package com.ibm.wbe.ns;

/**
 * Filters are used to match the state of the backend namespace with
 * a defined expression.  Each Filter consists of a left hand side,
 * an operator, and an optional right hand side.  The left and right hand
 * sides can again be Filters to form recursive trees of Filters.  A
 * no-op Filter containing an explicit string representation may also
 * be constructed.
 *
 * The Filter contains a default scope (the extent in which it is
 * applied) which can be set to ENTRY_SCOPE, SHALLOW_SCOPE or
 * DEEP_SCOPE.
 *
 * @see com.ibm.wbe.ns.INamespace#find(String, Filter)
 * @see #setScope( int )
 */

public class Filter
{
    public final static String OP_OR = "|";
    public final static String OP_AND = "&";
    public final static String OP_NOT = "!";
    public final static String OP_EQ = "=";
    public final static String OP_GTEQ = ">=";
    public final static String OP_LTEQ = "<=";
    public final static String OP_HASVAL = "=*";
    public final static String OP_LIKE = "~=";

    /*
     * Filter scope constants
     */
    /** Filter only applies to the base entry. */
    public final static int ENTRY_SCOPE = 0;
    /** Filter applies to the entry's immediate subentries. */
    public final static int SHALLOW_SCOPE = 1;
    /** Filter applies to the entry's subtree. */
    public final static int DEEP_SCOPE = 2;

    /** name of the attribute being checked */
    protected String m_strLValue;
    /** comparison operation */
    protected String m_strOperator;
    /** value to match the attribute against */
    protected String m_strRValue;
    /** explicit filter expression in string rep */
    protected String m_strExp;
    /** Left side sub-filter */
    protected Filter m_fLValue;
    /** Right side sub-filter */
    protected Filter m_fRValue;

    /** The scope to apply to the filter */
    protected int m_scope = DEEP_SCOPE;

    /** no-op constructor */
    protected Filter()
    {
    }

    /**
     * Construct a Filter from attribute name (lhs), an operator, and value
     * (rhs).
     *
     * @param lval Attribute name to compare to the value
     * @param op Attribute/Value comparison operator (eg :aci =)
     * @param rval value used in the comparison
     */
    public Filter( String lval, String op, String rval )
    {
        // Both hooks are overridable and run during construction, before a subclass's own field
        // initialisers. translateAttrValue receives the untranslated lval.
        m_strLValue = translateAttrName( lval );
        m_strOperator = op;
        // A null rval leaves the value null, so toString prints only the name and operator, e.g.
        // ("cn", OP_HASVAL) gives "(cn=*)".
        if ( rval != null )
            m_strRValue = translateAttrValue( lval, rval );
    }
    /**
     * Construct a Filter from an attribute name and an operator, without
     * a value.
     *
     * @param lval Attribute name to compare to the value
     * @param op Attribute/Value comparison operator
     */
    public Filter( String lval, String op )
    {
        this( lval, op, null );
    }

    /**
     * Construct a Filter from another filter (lhs) and operator
     *
     * @param lval Filter to evaluate for the left hand side
     * @param op Attribute/Value comparison operator
     */
    public Filter( Filter lval, String op )
    {
        // Because lval is a Filter, this resolves to the three-filter constructor. It suits unary
        // OP_NOT, e.g. "(!(cn=a))".
        this( lval, op, null );
    }

    /**
     * Construct a Filter from two filters and a connecting operator
     *
     * @param lval Filter to evaluate for the left hand side
     * @param op Attribute/Value comparison operator
     * @param rval Filter to evaluate for the right hand side
     */

    public Filter( Filter lval, String op, Filter rval )
    {
        // In composite form the operator is printed before its operands, e.g. (f1, OP_AND, f2)
        // gives "(&(cn=a)(sn=b))".
        m_fLValue = lval;
        m_strOperator = op;
        m_fRValue = rval;
    }

    /**
     * Construct a Filter from an explicit string.
     * @param exp explicit filter expression in string rep
     */
    public Filter( String exp )
    {
        // An explicit expression takes precedence over every other field in toString and gets one
        // pair of parentheses, so "cn=a" prints as "(cn=a)".
        m_strExp = exp;
    }

    /**
     * @return the filter's scope
     * @see #setScope( int )
     */
    public int getScope()
    {
        return m_scope;
    }

    /**
     * Sets the base entry scope that this filter will be applied to
     * @param scope one of ENTRY_SCOPE, SHALLOW_SCOPE, or
     * DEEP_SCOPE (the default)
     */
    public void setScope( int scope )
    {
        // There is no range check; values other than the three scope constants are stored as
        // given.
        m_scope = scope;
    }

    /**
     * @return the string rep of this filter containing all of the sub
     * and recursive filters.
     */
    @Override
    public String toString()
    {
        // The order of the checks decides the format. An explicit expression comes first, then the
        // composite form (no attribute name and no value), otherwise leaf form.
        String str = "(";
            if ( m_strExp != null )
            {
                str += m_strExp;
            }
            else if ( m_strLValue == null && m_strRValue == null )
            {
                // A leaf built with both a null name and a null value also lands here and prints
                // only its operator.
                str += m_strOperator;

                if ( m_fLValue != null )
                    str += m_fLValue;
                if ( m_fRValue != null )
                    str += m_fRValue;
            }
            else
            {
                str += m_strLValue + m_strOperator;
                if ( m_strRValue != null )
                    str += m_strRValue;
            }
        return str + ")";
    }

    /**
     * Allows overriding classes to substitute known aliases of an
     * attribute with its actual name.  Default implementation is a
     * no-op
     */
    protected String translateAttrName( String name )
    {
        return name;
    }

    /**
     * Allows overriding classes to substitute known aliases of a
     * value with its actual value.  Default implementation is a
     * no-op
     */
    protected String translateAttrValue( String name, String val )
    {
        return val;
    }


}
