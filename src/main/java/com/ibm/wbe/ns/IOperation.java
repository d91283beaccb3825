/*
 * Defines the work object that INamespace.applyOperation accepts as its argument.
 */
package com.ibm.wbe.ns;

import com.ibm.wbe.common.AsException;

public interface IOperation
{
    public void apply(INamespace ns)
        throws AsException;
}
