package com.ibm.wbe.utils;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class will annotate any rule code that is on the stack with the rule
 * name that is associated with the rule code. The matching of a throwable to a
 * rule is done on the basis of the rule-code classnames, and the rule name is
 * read from the static name field of the rule class.
 */
public final class RuleStackTraceAnnotator {

	private static boolean debug = false;
	private static final String RULE_PACKAGE_NAME = "com.ibm.wbe.server.rule.comp";
	private static final String ASSET_FIELD_NAME = "name";

	private static ClassContext CLASS_CONTEXT = null;
	static {
		try {
			debug = (AccessController
					.doPrivileged(new PrivilegedAction<Boolean>() {
						public Boolean run() {
							return ((System.getProperty("wbe.RuleStackTraceAnnotator.debug", "false")).equalsIgnoreCase("true"));
						}
					})).booleanValue();

			final boolean dbg = debug;
			CLASS_CONTEXT = AccessController.doPrivileged(new PrivilegedAction<ClassContext>() {
					public ClassContext run() {
						ClassContext retVal = null;
						try {
							retVal = new ClassContext();
						} catch (Exception e) {
							if (dbg) {
								e.printStackTrace();
							}
						}
						return retVal;
					}
				});
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * We need this call stack when we discover a class name of interest.
	 * The policy is to load the classes from the same context as the class
	 * we found in the class context. However, we need access to this class
	 * context information, which is otherwise not exposed in the public API
	 * of the JDK.
	 */
	private static final class ClassContext extends SecurityManager {
		@SuppressWarnings("unchecked")
		protected Class[] getClassContext() {
			return super.getClassContext();
		}
	}

	/**
	 * Convenience method. A more general-purpose variant is {@link #annotate(Throwable,ClassLoader)}.
	 * This method determines the right context classloader
	 * to use to resolve the static rule name by introspection.
	 * @param t,
	 *            the Throwable whose stack trace should be altered.
	 */
	public static void annotate(Throwable t) {
	    
	    ClassLoader ruleClassLoader = findRuleClassLoader();
	    if (ruleClassLoader != null) {
	        annotate(t, ruleClassLoader);
	    }
	}

	/**
	 * If the classloader passed in is <null> then no processing will be done.
	 * @param t
	 * @param cl
	 */
	public static void annotate(Throwable t, ClassLoader cl) {
	    if (cl == null) return;
	    
		try {
			// obtain the stack trace
			StackTraceElement[] steArray = t.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				if (steArray[i].getClassName().contains(RULE_PACKAGE_NAME + ".")) {
					steArray[i] = modifySte(steArray[i],cl);
				}
			}
			t.setStackTrace(steArray);
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Private to this class. The rule class is loaded through the given
	 * classloader so that its static name field can be read.
	 */
	private static StackTraceElement modifySte(StackTraceElement ste,
			ClassLoader cl) {
		
		// Construct the replaced class name
		String annotatedClassName = ste.getClassName();
		try {
			final Class c = Class.forName(ste.getClassName(), true, cl);
			Field f = (Field)AccessController.doPrivileged(new PrivilegedAction() {
				public Object run()  {
					Field f = null;
					try {
						f = c.getDeclaredField(ASSET_FIELD_NAME);
					} catch (Exception e) {
						if (debug) {
							e.printStackTrace();
						}
					}
					return f;
				}
			});
			String value = (String)f.get(null);
			if (value != null && !value.equals("")) {
				annotatedClassName = "(" + value + ") " + annotatedClassName;
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		} 
		
		return new StackTraceElement(annotatedClassName, ste.getMethodName(),
				ste.getFileName(), ste.getLineNumber());
	}
	
	/**
	 * Used to find the classloader associated with a rule.
	 * @return Returns <null> or the classloader of the first class on the execution stack whose
	 * name lies in the rule package.
	 */
	private static ClassLoader findRuleClassLoader() {
	    ClassLoader ruleClassLoader = null;
	    try {
	        if (CLASS_CONTEXT != null) {
	            Class[] callStack = CLASS_CONTEXT.getClassContext();
	            for (int i = 0; i < callStack.length; i++) {
	                if (callStack[i].getName().contains(RULE_PACKAGE_NAME + ".")) {
	                    ruleClassLoader = callStack[i].getClassLoader();
	                    break;
	                }
	            }
	        }
	    } catch (Exception e) {
	        if (debug) {
	            e.printStackTrace();
	        }
	    }
	    return ruleClassLoader;
	}
}
