package com.amazon.whisperlink.thrift;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*
 * A default implementation of InvocationHandler.
 * The base class provides default behaviors for the methods declared in the Object superclass.
 * Any other method call is rejected.
 */
public class ObjectInvocationHandler implements InvocationHandler {
	// offset added to the handler's own hash code.
	private static final int HASH_CODE_OFFSET=124;
	
	public ObjectInvocationHandler()
	{
	}

	@SuppressWarnings("static-method")
	public int objHashCode(Object proxy)
	{
		// Based on the handler's identity, so proxies sharing one handler share a hash code.
		return hashCode() + HASH_CODE_OFFSET;
	}

	// override to try to do something more useful.
	@SuppressWarnings("static-method")
	public boolean objEquals(Object proxy, Object obj)
	{
		// Identity only, which stays consistent with objHashCode.
		return(proxy == obj);
	}
	
	@SuppressWarnings("static-method")
	public Object objClone(Object proxy) throws CloneNotSupportedException
	{
		// Creates a new proxy over the same interfaces that shares this handler.
		return java.lang.reflect.Proxy.newProxyInstance(proxy.getClass().getClassLoader(), proxy.getClass().getInterfaces(), java.lang.reflect.Proxy.getInvocationHandler(proxy));
	}

	// override to do whatever you want.
	@SuppressWarnings("static-method")
	public String objToString(Object proxy)
	{
		return proxy.getClass().getName();
	}

	@SuppressWarnings("static-method")
	public void objFinalize(Object proxy) throws Throwable
	{
	}
	
	/*
	 * This is the method called by the system when a runtime proxy is invoked.
	 * It handles the methods declared by Object and rejects all others.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object result = null;
		try
		{
			// test to see if these are an object method
			@SuppressWarnings("unused")
			Method dummy = Object.class.getDeclaredMethod(method.getName(), method.getParameterTypes());
		}
		catch (NoSuchMethodException e)
		{
			// not an object method.
			throw new UnsupportedOperationException("Bad Method Call:" + method.getName());
		}
		// is an Object method, so call it.
		// hashCode
		if (method.getName().equals("hashCode"))
		{
			result = objHashCode(proxy);
		}
		// Equals
		else if (method.getName().equals("equals"))
		{
			// equals always receives exactly one argument, so args[0] exists here.
			result = objEquals(proxy, args[0]);
		}
		// Clone
		else if (method.getName().equals("clone"))
		{
			result = objClone(proxy);
		}
		// ToString
		else if (method.getName().equals("toString"))
		{
			result = objToString(proxy);
		}
		// Finalize
		else if (method.getName().equals("finalize"))
		{
			objFinalize(proxy);
		}
		else	
		{
			// Reached for Object methods without a hook, such as getClass or notify.
			throw new UnsupportedOperationException("Bad Method Call:" + method.getName());
		}
		return result;
	}
}
