package com.jalretra.utils;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

import org.apache.log4j.Logger;

/**
* Routines for handling nested Exceptions.
*/
public class ExceptionUtils {

	private static final Logger cat = Logger.getLogger(ExceptionUtils.class);

	/**
	* Accessor names used by known wrapper classes to expose the underlying Exception.
	*/
	private static final String[] wrapperMethods = {
		"getCause",
		"getSource",
		"getRootCause",
		"getWrappedException",
		"getTargetException",
		"getUndeclaredThrowable"};

	/**
	* Attempts to unwrap nested Exceptions beneath those known to cause recursive
	* danger (<code>UndeclaredThrowableException</code>, 
	* <code>InvocationTargetException</code>).
	* 
	* @param base original Throwable
	*/
	public static Throwable unwrap(Throwable base) {
		if (base == null) return null;
		Throwable cause = null;
		if (base instanceof UndeclaredThrowableException) {
			cause = ((UndeclaredThrowableException)base).getUndeclaredThrowable();
		} else if (base instanceof InvocationTargetException) {
			cause = ((InvocationTargetException)base).getTargetException();
		}
		// Only these two wrapper types are descended into. Any other throwable is returned
		// unchanged.
		if (cause == null) return base;
		// Descends through the reflective lookup, which tries getCause first, not through the
		// value read above.
		cause = getCause(base);
		// Stops on a throwable that reports itself as its own cause.
		if (base == cause) return base;
		return unwrap(cause);
	}

	/**
	* Attempts to find a nested cause using introspection.
	*
	* @param base base throwable
	* @return nested cause 
	*/
	public static Throwable getCause(Throwable base) {
		if (base == null) return null;
		Throwable wrapped = null;
		for (int i=0; i<wrapperMethods.length; i++) {
			try {
				// Finds only public no-argument methods. Lookup failures, invocation failures and
				// non-Throwable results are ignored, and the next name is tried.
				Method getCause = base.getClass().getMethod(wrapperMethods[i]);
				wrapped = (Throwable) getCause.invoke(base); 
				if (wrapped != null) return wrapped;
			} catch (Throwable e) {
			}
		}
		// Null whenever this point is reached.
		return wrapped;
	}

	/**
	* Tries to identify a known wrapped exception by traversing any nested
	* throwable causes.
	*
	* @param base original Throwable
	* @param type Throwable type to find
	* @return nested Throwable or <code>null</code> if there is no such nested type
	*/
	public static Throwable findWrappedException(Throwable base, Class type) {
		Throwable current = base;
		if (type == null) return null;
		// The depth cap of 99 ends the loop on cyclic cause chains.
		int count = 99;
		while ((current != null) && (count > 0)) {
			count--;
			if (type.isInstance(current)) return current;
			current = getCause(current);
		}
		return null;
	}

	/**
	* Print all stack traces with underlying Exceptions.
	*
	* @param base original Throwable
	* @param out output target
	*/
	public static void printAllStackTraces(Throwable base, PrintWriter out) {
		if (out == null) return;
		Throwable current = base;
		out.print("Exception: ");
		// Same depth cap as findWrappedException, for the same reason.
		int count = 99;
		while ((current != null) && (count > 0)) {
			count--;
			try {
				// Errors thrown while printing are swallowed so that the remaining causes are
				// still printed.
				current.printStackTrace(out);
			} catch (Throwable e) {
			}
			Throwable wrapped = getCause(current);
			if (wrapped != null) {
				out.println();
				out.print("Caused by: ");
			}
			current = wrapped;
		}
	}

}
