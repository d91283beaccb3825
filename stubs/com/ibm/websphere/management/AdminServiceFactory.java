/*
 * Stand-in for the application server's admin service factory: only the members this project calls.
 */
package com.ibm.websphere.management;

import javax.management.AttributeNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Hands out the admin service of the server process. Outside a server there is none and callers
 * take their standalone path. The system property "com.ibm.websphere.standin.server", set to
 * "node/server", makes this stand-in play that server process.
 */
public class AdminServiceFactory {
    /** System property of this stand-in: "node/server" of the server process it plays. */
    public static final String SERVER_PROPERTY = "com.ibm.websphere.standin.server";

    private AdminServiceFactory() {
    }

    /**
     * Returns the admin service of the server named by the stand-in's system property, or null
     * when it is unset: no server process hosts this JVM.
     */
    public static AdminService getAdminService() {
        String value = System.getProperty(SERVER_PROPERTY);
        int slash = (value == null) ? -1 : value.indexOf('/');
        if (slash <= 0 || slash == value.length() - 1) {
            return null;
        }
        return new ProcessAdminService(value.substring(0, slash), value.substring(slash + 1));
    }

    /**
     * The admin service of one server process: its local server MBean name carries the server
     * and node names.
     */
    private static class ProcessAdminService implements AdminService {
        private final ObjectName m_localServer;

        ProcessAdminService(String node, String server) {
            try {
                m_localServer = new ObjectName("WebSphere:type=Server,name=" + ObjectName.quote(server)
                        + ",nodeName=" + ObjectName.quote(node));
            }
            catch (MalformedObjectNameException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public String getProcessName() {
            return ObjectName.unquote(m_localServer.getKeyProperty("name"));
        }

        public ObjectName getLocalServer() {
            return m_localServer;
        }

        /**
         * Answers the key properties of the MBean name, e.g. "name" and "nodeName" of the server.
         */
        public Object getAttribute(ObjectName name, String attribute) throws Exception {
            String value = name.getKeyProperty(attribute);
            if (value == null) {
                throw new AttributeNotFoundException(attribute);
            }
            return value.startsWith("\"") ? ObjectName.unquote(value) : value;
        }
    }
}
