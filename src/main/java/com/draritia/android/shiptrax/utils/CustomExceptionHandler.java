/*
 * Logs the stack trace of any uncaught exception, then hands it on to the default handler that was
 * installed before this one.
 */
package com.draritia.android.shiptrax.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	   private Thread.UncaughtExceptionHandler defaultUEH;
	 
	   public CustomExceptionHandler() {
	       this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	   }
	 
	   @Override
	   public void uncaughtException(Thread t, Throwable e ) {
		   
	       // The trace is rendered into a string first so it can be logged as one message.
	       final Writer result = new StringWriter();
	       final PrintWriter printWriter = new PrintWriter(result);
	       e.printStackTrace(printWriter);
	       String stacktrace = result.toString();
	       Logger.debug("UEX", stacktrace);
	       printWriter.close();
	       defaultUEH.uncaughtException(t, e);
	   }
	 
	   public static void installHandler() {

		   // The instanceof check stops repeated calls from chaining a second copy, which would
		   // log each crash twice.
		   if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			   Logger.debug("RB", "CustomExceptionHandler installed");
			   
			   Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		   }
	   }
}
