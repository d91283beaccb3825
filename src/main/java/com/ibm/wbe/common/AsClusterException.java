/*
 * Pairs the usual message and cause with a sub-message and a message number. The number starts at
 * -1 and is set by the int constructors or setMessageNumber, and setSubMessage replaces it with
 * ErrorCodes.parseMsgString applied to the sub-message text.
 */
package com.ibm.wbe.common;

import com.ibm.wbe.utils.ErrorCodes;

//AsClusterExceptions are thrown as a result of cluster related issues
public  class AsClusterException extends Exception {

	private String m_subMsg = null;
	private int m_msgNum = -1;

	public AsClusterException() {
	}

	public AsClusterException(String msg) {
		super(msg);
	}
	
	public AsClusterException(int msgNum) {
          setMessageNumber(msgNum);
	}

	public AsClusterException(String msg, int msgNum) {
		super(msg);
		setMessageNumber(msgNum);
	}

	public AsClusterException(Throwable t) {
		super(t);
	}
	
	public AsClusterException(String msg, Throwable t) {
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
           // The parsed number overwrites any number set earlier, including one given to a
           // constructor.
           setMessageNumber(ErrorCodes.parseMsgString(msg));
       }
        public String getSubMessage(){
           return m_subMsg;
        }
}
