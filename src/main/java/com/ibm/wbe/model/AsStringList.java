/*
 * A raw ArrayList subclass that adds no members of its own.
 */
package com.ibm.wbe.model;

import java.util.ArrayList;

public class AsStringList extends ArrayList
{
}
