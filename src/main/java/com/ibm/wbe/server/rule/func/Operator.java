/*
 * Declares the public class Operator with no members of its own, so Java gives it only a default
 * no-argument constructor.
 */
package com.ibm.wbe.server.rule.func;

public class Operator
{
}
