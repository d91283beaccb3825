/*
 * Stand-in for javax.rmi.PortableRemoteObject (RMI-IIOP, dropped from the JDK with CORBA): only
 * the members this project calls. The Maven Central API jar needs an ORB to narrow, so this one
 * narrows by a plain type check.
 */
package javax.rmi;

/**
 * Narrows remote references. Without an ORB the references are plain Java objects, so narrowing
 * is a checked cast.
 */
public class PortableRemoteObject {
    private PortableRemoteObject() {
    }

    /**
     * Returns narrowFrom when it is null or an instance of narrowTo.
     *
     * @throws ClassCastException when narrowFrom is not an instance of narrowTo
     */
    public static Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
        if (narrowFrom == null || narrowTo.isInstance(narrowFrom)) {
            return narrowFrom;
        }
        throw new ClassCastException(narrowFrom.getClass().getName() + " cannot be narrowed to " + narrowTo.getName());
    }
}
