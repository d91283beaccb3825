/*
 * Copies up to six JMS settings in the given Properties onto other keys, then pins the JMS
 * settings themselves to fixed JNDI names under java:comp/env. Each of the six source values is
 * copied only when present. After that, eight keys are overwritten unconditionally. The map is
 * changed in place and nothing is returned.
 */
package com.ibm.wbe.utils;

import java.util.Properties;

public class ServerProperties {
	public static void addServerProperties(Properties props) {
		// The copies must come before the overwrites below, or the target keys would receive the
		// fixed JNDI names instead of the caller's values.
		String v = (String) props.get("as.director.server.jms.actionTopic");
		if (v != null) {
			props.put("com.ibm.wbe.ca.actionDestination",v);
		}
		v = (String) props.get("as.director.server.jms.actionTopicDurable");
		if (v != null) {
			props.put("com.ibm.wbe.ca.actionDestinationDurable",v);
		}
		v = (String) props.get("as.director.server.jms.eventDestination");
		if (v != null) {
			props.put("com.ibm.wbe.ca.eventDestination",v);
		}
		v = (String) props.get("as.director.server.jms.eventDestinationDurable");
		if (v != null) {
			props.put("com.ibm.wbe.ca.eventDestinationDurable",v);
		}
		v = (String) props.get("as.director.server.jms.queuefactory");
		if (v != null) {
			props.put("com.ibm.wbe.ca.queueConnectionFactory",v);
		}
		v = (String) props.get("as.director.server.jms.topicfactory");
		if (v != null) {
			props.put("com.ibm.wbe.ca.topicConnectionFactory",v);
		}
		// These puts run whatever the input held, replacing any caller value for these keys.
		props.put("as.director.server.history.jms.destination.name",
				"java:comp/env/com/ibm/wbe/jms/historyModuleDestination");
		props.put("as.director.server.jms.actionTopic",
				"java:comp/env/com/ibm/wbe/jms/actionTopic");
		props.put("as.director.server.jms.actionTopicDurable",
				"java:comp/env/com/ibm/wbe/jms/durableActionTopic");
		props.put("as.director.server.jms.commandTopic",
				"java:comp/env/com/ibm/wbe/jms/commandTopic");
		props.put("as.director.server.jms.eventDestination",
				"java:comp/env/com/ibm/wbe/jms/eventDestination");
		props.put("as.director.server.jms.eventDestinationDurable",
				"java:comp/env/com/ibm/wbe/jms/durableEventDestination");
		props.put("as.director.server.jms.queuefactory",
				"java:comp/env/com/ibm/wbe/jms/queueConnectionFactory");
		props.put("as.director.server.jms.topicfactory",
				"java:comp/env/com/ibm/wbe/jms/topicConnectionFactory");
	}
}
