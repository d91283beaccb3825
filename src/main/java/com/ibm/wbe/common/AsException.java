/*
 * Extends Exception with a sub-message and a message number that defaults to -1; only the int
 * constructors, setMessageNumber and setSubMessage change the number. The static
 * getMessageNumber(String) runs the same ErrorCodes.parseMsgString that setSubMessage uses, so a
 * number can be read from text without an instance.
 */
package com.ibm.wbe.common;

import com.ibm.wbe.utils.ErrorCodes;

//AsExceptions are thrown as a result of general WBE related issues
public  class AsException extends Exception {

	private String m_subMsg = null;
	private int m_msgNum = -1;

	public AsException() {
	}

	public AsException(String msg) {
		super(msg);
	}
	
	public AsException(int msgNum) {
          setMessageNumber(msgNum);
	}

	public AsException(String msg, int msgNum) {
		super(msg);
		setMessageNumber(msgNum);
	}

	public AsException(Throwable t) {
		super(t);
	}
	
	public AsException(String msg, Throwable t) {
		super(msg, t);
	}

        public static int getMessageNumber(String msgString){
          return ErrorCodes.parseMsgString(msgString);
        }
        public int getMessageNumber(){
		return m_msgNum;
        }
        public void setMessageNumber(int msgNum){
            m_msgNum = msgNum;
	}	
       public void setSubMessage(String msg){
           m_subMsg = msg;
           setMessageNumber(ErrorCodes.parseMsgString(msg));
       }
        public String getSubMessage(){
           return m_subMsg;
        }
       
}
