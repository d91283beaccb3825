/*
 * Defines eight server states, each pairing an integer code with display text read from a
 * localized string bundle. The constructors are private, so the static constants are the only
 * instances, and states are compared by reference. instanceOf maps display text back to its
 * constant, and toString returns that text.
 */
package com.ibm.wbe.common;

import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.Localiser;

import java.util.logging.Logger;

/**
 *   Module        : AS Server
 *   File Name     : ServerState.java
 *   Description   : Definition of AS Server State
 */

public class ServerState {

	private static final String STRINGS_BUNDLE_NAME = "com.ibm.wbe.server.strings";
	/**
	 * LOCALISER must be declared before the state constants below: static initialisers run in text
	 * order, and each constant calls getString while the class loads.
	 */
	private static final Localiser LOCALISER = new Localiser(STRINGS_BUNDLE_NAME);
    private static final Logger m_logger = Logger.getLogger(ServerState.class.getName(),MessageConstants.BUNDLES_CLASS_NAME);
    private int m_code;
    private String m_str;

	/**
	 * Codes 0 to 7 are distinct, and each state returns its code as its hash code.
	 */
	private class STATE {
		public static final int INITIAL = 0;
		public static final int STARTING = 1;
		public static final int RUNNING = 2;
		public static final int STOPPING = 3;
		public static final int STOPPED = 4;
		public static final int SUSPENDED = 5;
		public static final int INITIALIZING = 6;
		public static final int INITIALIZED = 7;
	}
			
	public static final ServerState INITIAL = new ServerState(STATE.INITIAL, LOCALISER.getString("KEY2746"));
	public static final ServerState STARTING = new ServerState(STATE.STARTING, LOCALISER.getString("KEY2747"));
	public static final ServerState RUNNING = new ServerState(STATE.RUNNING, LOCALISER.getString("KEY2748"));
	public static final ServerState STOPPING = new ServerState(STATE.STOPPING,LOCALISER.getString("KEY2749"));
	public static final ServerState STOPPED = new ServerState(STATE.STOPPED, LOCALISER.getString("KEY2750"));
	public static final ServerState SUSPENDED = new ServerState(STATE.SUSPENDED, LOCALISER.getString("KEY2751"));
	public static final ServerState INITIALIZING = new ServerState(STATE.INITIALIZING, LOCALISER.getString("KEY2752"));
	public static final ServerState INITIALIZED = new ServerState(STATE.INITIALIZED, LOCALISER.getString("KEY2753"));

    private ServerState() { }
		
	private ServerState(int code, String str) {
		m_code = code;
		m_str = str;
	}
			
	/**
	 * Matching uses the localized text, so the names accepted depend on the loaded bundle; for
	 * example, passing RUNNING.toString() returns RUNNING. A null name throws
	 * NullPointerException, and text matching no state throws IllegalArgumentException with
	 * message BEER3071.
	 */
	public static final ServerState instanceOf(String name) {
		if (name.equals(ServerState.INITIAL.toString()) == true) 
		{ return ServerState.INITIAL;}
		else if (name.equals(ServerState.STARTING.toString()) == true) 
		{return ServerState.STARTING;}
		else if (name.equals(ServerState.RUNNING.toString()) == true) 
		{ return ServerState.RUNNING;}
		else if (name.equals(ServerState.STOPPING.toString()) == true)
		{ return ServerState.STOPPING;}
		else if (name.equals(ServerState.STOPPED.toString()) == true)
		{ return ServerState.STOPPED;}
		else if (name.equals(ServerState.SUSPENDED.toString()) == true)
		{ return ServerState.SUSPENDED;}
		else if (name.equals(ServerState.INITIALIZING.toString()) == true)
		{ return ServerState.INITIALIZING;}
		else if (name.equals(ServerState.INITIALIZED.toString()) == true)
		{ return ServerState.INITIALIZED;}
		else throw new IllegalArgumentException(Log.format(m_logger,"BEER3071", new Object[] { name}));	
	}

	/**
	 * Returns true only for the same instance; since only the eight constants exist, equality is
	 * identity.
	 */
	public final boolean equals(Object o) {
		if (this == o) {return true;}
		if ( !(o instanceof ServerState)) {return false;}		
		return false;
	}

	public final int hashCode() {
		return m_code;
	}
	    
	public final String toString() {
		return m_str;
	}
}
