/*
 * Describes one attribute's schema: name, description, an int type code (TYPE_STR or TYPE_INT
 * declared here), multi-valuedness, length bounds and a syntax pattern.
 */
package com.ibm.wbe.base;

public interface IAttributeSchema {
    public static final int TYPE_STR = 1;

    public static final int TYPE_INT = 2;

    public String getName();
    
    public String getDescription();
    
    public int getType();
    
    public boolean isMulitValued();
    
    public int getMinLength();

    public int getMaxLength();
    
    public String getSyntaxPattern();
}
