/*
 * Stand-in for the application server's configuration service factory: only the members this
 * project calls.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Hands out the configuration service. Outside a server process there is none. When the admin
 * service stand-in plays a server (see AdminServiceFactory), the service of that process holds its
 * node with one variable map; the system property "com.ibm.websphere.standin.userInstallRoot"
 * gives the map's USER_INSTALL_ROOT entry.
 */
public class ConfigServiceFactory {
    /** System property of this stand-in: the USER_INSTALL_ROOT variable of the played server. */
    public static final String USER_INSTALL_ROOT_PROPERTY = "com.ibm.websphere.standin.userInstallRoot";

    private ConfigServiceFactory() {
    }

    /**
     * Returns the service of the server process, or null when there is no server process.
     */
    public static ConfigService getConfigService() {
        AdminService admin = AdminServiceFactory.getAdminService();
        if (admin == null) {
            return null;
        }
        try {
            String node = (String) admin.getAttribute(admin.getLocalServer(), "nodeName");
            return new ProcessConfigService(node, System.getProperty(USER_INSTALL_ROOT_PROPERTY));
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Would create a service over the configuration repository named by props; returns null as
     * there is no repository here.
     */
    public static ConfigService createConfigService(boolean local, Properties props) {
        return null;
    }

    /**
     * The configuration of one server process, kept in memory: each configuration object is an
     * object name with its attributes.
     */
    private static class ProcessConfigService implements ConfigService {
        private final Map<ObjectName, Map<String, Object>> m_objects = new LinkedHashMap<ObjectName, Map<String, Object>>();

        ProcessConfigService(String node, String userInstallRoot) throws Exception {
            ObjectName nodeName = ConfigServiceHelper.createObjectName(null, "Node", node);
            m_objects.put(nodeName, new HashMap<String, Object>());
            List<AttributeList> entries = new ArrayList<AttributeList>();
            if (userInstallRoot != null) {
                AttributeList entry = new AttributeList();
                entry.add(new Attribute("symbolicName", "USER_INSTALL_ROOT"));
                entry.add(new Attribute("value", userInstallRoot));
                entries.add(entry);
            }
            Map<String, Object> variableMap = new HashMap<String, Object>();
            variableMap.put("entries", entries);
            m_objects.put(ConfigServiceHelper.createObjectName(nodeName, "VariableMap"), variableMap);
        }

        /**
         * Matches the type, the name when the pattern has one, and the scope when one is given.
         */
        public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern,
                QueryExp query) {
            List<ObjectName> found = new ArrayList<ObjectName>();
            for (ObjectName name : m_objects.keySet()) {
                if (matches(pattern, name, "type") && matches(pattern, name, "name")
                        && (scope == null || ObjectName.quote(scope.getCanonicalName()).equals(name.getKeyProperty("scope")))) {
                    found.add(name);
                }
            }
            return found.toArray(new ObjectName[found.size()]);
        }

        private static boolean matches(ObjectName pattern, ObjectName name, String key) {
            String wanted = pattern.getKeyProperty(key);
            return wanted == null || wanted.equals(name.getKeyProperty(key));
        }

        public Object getAttribute(Session session, ObjectName configObject, String attribute) {
            return attributes(configObject).get(attribute);
        }

        public AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes,
                boolean includeDefaults) {
            Map<String, Object> values = attributes(configObject);
            AttributeList list = new AttributeList();
            for (String attribute : attributes) {
                if (values.containsKey(attribute)) {
                    list.add(new Attribute(attribute, values.get(attribute)));
                }
            }
            return list;
        }

        private Map<String, Object> attributes(ObjectName configObject) {
            Map<String, Object> values = m_objects.get(configObject);
            if (values == null) {
                throw new IllegalArgumentException("No configuration object " + configObject);
            }
            return values;
        }

        public void deleteConfigData(Session session, ObjectName configObject) {
            attributes(configObject);
            m_objects.remove(configObject);
        }

        /**
         * Changes already live in memory, there is no repository to write.
         */
        public void save(Session session, boolean overwriteOnConflict) {
        }

        public void discard(Session session) {
        }
    }
}
