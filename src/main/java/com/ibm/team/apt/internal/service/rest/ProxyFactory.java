/*
 * Wraps result DTOs and JSON parameter objects in dynamic proxies, and unwraps them again. The
 * timing Handler passes each call on a proxied ResultDTO to the wrapped delegate method with the
 * same name and parameter types, and records when that call ended. finish() then writes those
 * records into the delegate's trace and returns the plain delegate. createResultDTO hands out a
 * DTO from the items factory without a proxy, so finish() returns such values as they are.
 * createPutItemsParamWrapper presents a JSONObject as an interface whose getter methods read
 * matching keys, and it wraps nested objects the same way.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class ProxyFactory
{
    /**
     * One timed call, with start and end in epoch milliseconds; toString gives "[getItems 12ms]"
     * for a getItems call with start 1000 and end 1012.
     */
    private static class InvocationRecord
    {
        public final long start;
        public final long end;
        public final String methodName;

        public InvocationRecord(long start, long end, String methodName)
        {
            this.start= start;
            this.end= end;
            this.methodName= methodName;
        }

        @Override
        public String toString()
        {
            return NLS.bind("[{0} {1}ms]", methodName, new Object[] { end - start }); //$NON-NLS-1$
        }
    }

    private static class Handler implements InvocationHandler
    {
        private List<InvocationRecord> fInvocationRecords;
        /**
         * Set only in the constructor, and each record uses it as its start, so every recorded
         * duration is measured from handler creation to the end of that call, not from the end of
         * the previous call.
         */
        private long fLastCall;

        private ResultDTO fDelegate;

        public Handler(ResultDTO delegate)
        {
            fInvocationRecords= new ArrayList<InvocationRecord>();
            fLastCall= System.currentTimeMillis();
            fDelegate= delegate;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name= method.getName();
            Class[] paramTypes= method.getParameterTypes();
            // The target is found on ResultDTO by name and parameter types, so a proxied interface
            // method with no matching ResultDTO method throws NoSuchMethodException here.
            Method delegateMethod= ResultDTO.class.getMethod(name, paramTypes);

            // Calls with no arguments arrive with null args, so an empty array is passed instead.
            // A record is added only when the delegate returns normally.
            Object result= delegateMethod.invoke(fDelegate, args == null ? new Object[0] : args);
            long t1= System.currentTimeMillis();
            fInvocationRecords.add(new InvocationRecord(fLastCall, t1, name));
            return result;
        }

        void finishTrace()
        {
            // Total is -1 when no call was recorded; otherwise it is the time from the first
            // record's start, which is handler creation, to now.
            long total= fInvocationRecords.isEmpty() ? -1 : System.currentTimeMillis() - fInvocationRecords.get(0).start;
            // Reverses in place so the trace lists the latest call first; calling finishTrace a
            // second time would reverse the list back.
            Collections.reverse(fInvocationRecords);
            fDelegate.set_trace(NLS.bind("TOTAL {0}ms _trace {1}", total, new Object[] { fInvocationRecords })); //$NON-NLS-1$
        }
    }



    public static ResultDTO createResultDTO(int flags)
    {
        ResultDTO delegate= ItemsFactory.eINSTANCE.createResultDTO();
        return delegate;
    }


    public static ResultDTO finish(ResultDTO value)
    {
        // Values that were not built by Proxy, such as those from createResultDTO, come back
        // unchanged.
        boolean isProxy= Proxy.isProxyClass(value.getClass());
        if (!isProxy) {
            return value;
        }
        InvocationHandler handler= Proxy.getInvocationHandler(value);
        // Only proxies driven by this class's Handler get a trace; the unwrapped delegate is
        // returned so the caller keeps the real DTO, not the proxy.
        if (handler instanceof Handler) {
            Handler traceHandler= (Handler) handler;
            traceHandler.finishTrace();
            return traceHandler.fDelegate;
        }
        return value;
    }


    /**
     * The returned proxy reads values lazily from the given JSONObject on each getter call, so
     * later changes to the object show through; type must be an interface for Proxy to accept it.
     */
    public static <T> T createPutItemsParamWrapper(final Class<T> type, final JSONObject object)
    {
        InvocationHandler handler= new InvocationHandler()
        {

            private static final String PREFIX_GET= "get";
            private static final String PREFIX_IS= "is";

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                String methodName= method.getName();

                int len= -1;
                if (methodName.startsWith(PREFIX_GET)) {
                    len= PREFIX_GET.length();
                }
                else if (methodName.startsWith(PREFIX_IS)) {
                    len= PREFIX_IS.length();
                }
                else {
                    // Any other method, including toString, equals and hashCode called on the
                    // proxy, fails here.
                    throw new IllegalArgumentException();
                }

                // Strips the prefix and lower-cases the next character, e.g. getItemId reads
                // "itemId" and isVisible reads "visible"; a method named exactly "get" or "is"
                // makes charAt throw.
                String fieldName= String.valueOf(Character.toLowerCase(methodName.charAt(len))) + methodName.substring(len + 1);

                Object value= object.get(fieldName);
                Class<?> returnType= method.getReturnType();

                if (boolean.class.equals(returnType)) {
                    // A missing key becomes the text "null", which yields false; only "true" in
                    // any case yields true.
                    return Boolean.valueOf(String.valueOf(value));
                }

                if (int.class.equals(returnType)) {
                    // "12" yields 12, while a missing key becomes "null" and throws
                    // NumberFormatException.
                    return Integer.valueOf(String.valueOf(value));
                }

                if (Collection.class.isAssignableFrom(returnType)) {
                    // Collections are returned as stored, without wrapping their elements.
                    return value;
                }

                if (value instanceof JSONObject) {
                    // Nested objects become proxies of the getter's declared return type, so their
                    // getters resolve the same way.
                    return createPutItemsParamWrapper(returnType, (JSONObject) value);
                }

                return value;
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
    }

}
