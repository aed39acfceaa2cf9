/*
 * Times a REST call and the methods it invokes, then writes a summary to the debug log and into
 * the result's trace. A meter exists only when tracing is requested; otherwise the factories
 * return null and the static helpers ignore it, so callers can pass the meter around without
 * checks. signalInvoke, called directly or through an intercepted proxy, adds counts and times per
 * name into a map. appendResults, called once at the end, sorts those entries by total time and
 * formats the report.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.ItemStoreProfiler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class PerfMeter {

    private final String fName;
    private long fStartTime;
    private final Log fLog;
    private Map<String, ProfileInfo> fMeasurements;
    private ItemStoreProfiler fItemStoreProfiler;

	private static class ProfileInfo {
		public int numberInvocations = 0;
		public long totalTime = 0;
		private final String name;

		public ProfileInfo(String name) {
			this.name = name;
		}

		public void addInvoke(double timeSpent) {
			this.numberInvocations++;
			this.totalTime += timeSpent;
		}
	}
    
    /**
     * Returns a meter only when the log has debug enabled.
     */
    public static PerfMeter create(Log log, String name) {
        if (log.isDebugEnabled())
            return new PerfMeter(log, name);
        return null;
    }

    public static PerfMeter create(int flags, Log log, String name) {
        // Returns a meter only when flag bit 4 is set in the request flags, whatever the log
        // level.
        boolean traceCalls= Flags.isSet(flags, 4);
        if (traceCalls)
            return new PerfMeter(log, name);
        return null;
    }
    
    public static void takeMeasurement(PerfMeter perf, String name, long startTime) {
    	if (perf != null) {
    		perf.signalInvoke(name, System.nanoTime()-startTime);
    	}
    }
    
    public static void appendResults(PerfMeter perf, Object result) {
    	if (perf != null && result instanceof ResultDTO) {
    		perf.appendResults((ResultDTO)result);
    	}
    }

	private PerfMeter(Log log, String name) {
		this.fName= name;
		this.fLog= log;
		this.fStartTime= System.nanoTime();
		this.fItemStoreProfiler = new ItemStoreProfiler();
        if (log.isDebugEnabled())
            log.debug(name);
        
		this.fMeasurements = new HashMap<String, ProfileInfo>();
	}

    public ItemStoreProfiler getItemStoreProfiler() {
        return fItemStoreProfiler;
    }
	
	/**
	 * Entries are keyed by name, created on the first call and added to afterwards, so repeated
	 * calls under one name sum into one report line.
	 */
	public void signalInvoke(String name, long timeSpent) {
		ProfileInfo profileInfo = this.fMeasurements.get(name);
		if (profileInfo == null) {
			profileInfo = new ProfileInfo(name);
			this.fMeasurements.put(name, profileInfo);
		}
		profileInfo.addInvoke(timeSpent); 
	}
	
	private void appendResults(ResultDTO finish) {
		// Elapsed time counts from construction, so the meter has to be created at the start of
		// the call it measures.
		long diff = System.nanoTime()-fStartTime;
        StringBuilder buf= new StringBuilder(fName);
        buf.append(' ').append(formatNanos(diff));
        if (finish != null && finish.get_trace() != null)
        	buf.append(finish.get_trace());
        
        buf.append(' ').append(fItemStoreProfiler.toString());
        
        ArrayList<ProfileInfo> list = new ArrayList<ProfileInfo>(this.fMeasurements.values());
		// Orders entries by total time, largest first.
		Collections.sort(list, new Comparator<ProfileInfo>() {
			public int compare(ProfileInfo o1, ProfileInfo o2) {
				long delta = o2.totalTime-o1.totalTime;
				if (delta > 0)
					return 1;
				if (delta == 0)
					return 0;
				return -1;
			}
		});

		for (ProfileInfo info : list) {
			buf.append("\n"+info.name).append(" invocationCount: "+info.numberInvocations+", timeSpent: "+formatNanos(info.totalTime));
		}
        
        fLog.debug(buf.toString()); 
        // The report replaces any trace already on the result; that earlier trace text was
        // included in the report above.
        if (finish != null)
        	finish.set_trace(buf.toString());
	}

    public static String formatNanos(long nanos) {
        // Truncates to whole milliseconds: 2,700,000 ns gives "2ms " with a trailing space.
        return String.valueOf((int)(nanos/1000000))+"ms ";
    }
    
    /**
     * Wraps object in a dynamic proxy for the interface type and times every call made through it.
     */
    public <T> T intercept(Class<T> type, final Object object){
    	InvocationHandler handler = new InvocationHandler(){
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				long time = System.nanoTime();
				try{
					return method.invoke(object, args);
				}catch(InvocationTargetException e){
					// Rethrows the target's own exception instead of the reflection wrapper, so
					// callers see the same exceptions as they would without the proxy.
					throw e.getCause();
				}finally{
					// Recorded in finally, so calls that throw are timed too; overloads share one
					// entry because only the class and method name form the key.
					String name = method.getDeclaringClass().getName()+"."+method.getName();
					signalInvoke(name, System.nanoTime() - time);
				}
			} 
    		
    	};
    	T proxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
    	return proxy;
    }

}
