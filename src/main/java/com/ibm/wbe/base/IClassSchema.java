/*
 * Describes a schema class by name, superclass name and description, with required, optional and
 * allowed attribute schemas, lookup by attribute name, and the allowed names as strings.
 */
package com.ibm.wbe.base;

public interface IClassSchema {

    public String getName();

    public String getSuperClass();

    public String getDescription();

    public IAttributeSchema[] getRequiredAttrSchemas();

    public IAttributeSchema[] getOptionalAttrSchemas();

    public IAttributeSchema[] getAllowedAttrSchemas();

    public IAttributeSchema getAttrSchema(String strAttrName);

    public String[] getAllowedAttrNames();

}
