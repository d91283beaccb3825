package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;

/**
 * Thrown when a field is missing from a container. It can carry the full name of the missing
 * field.
 */
public class AsNoFieldException extends AsException
{

   // Full field name.
   private String fieldName = ""; //$NON-NLS-1$

	public AsNoFieldException()
	{
		super();
	}

	/**
	 * Only this constructor records a field name. All others leave getFieldName returning the
	 * empty string.
	 */
	public AsNoFieldException(String message, String inFieldName  )
	{
		super(message);
      fieldName = inFieldName;
	}

	public AsNoFieldException(String message, int messageId)
	{
		super(message, messageId);
	}

	public AsNoFieldException(int messageId)
	{
		super(messageId);
	}

	public AsNoFieldException(Throwable cause)
	{
		super(cause);
	}

	public AsNoFieldException(String message, Throwable cause)
	{
		super(message, cause);
	}
   
  /**
   * Returns the field name for which there was no field in the container.
   * 
   * @return the field name for which there was no field in the container
   */
   public String getFieldName()
   { return fieldName; }
   
    
    
}
