package com.evnoria.trac;

import java.util.Date;

public final class Functions {
	
	private Functions() {
	}
	
	/**
	 * Works out the number of days from a unix start time (num seconds from 1970) until now.
	 * 
	 * @param unixStart
	 * 		Unix time (in seconds) of start date
	 * 
	 * @return
	 * 		Number of days since 'unixStart'
	 */
	public static int getDaysSinceUNIX(long unixStart){
		
		long unixNow = System.currentTimeMillis() / 1000L;
		
		//Calculate days past and write to int variable
		Date unixSetupMS = new Date();
		unixSetupMS.setTime(unixStart*1000L);
		Date unixNowMS = new Date();
		unixNowMS.setTime(unixNow*1000L);
		
		int diffInDays = (int)( (unixNowMS.getTime() - unixSetupMS.getTime()) / (1000 * 60 * 60 * 24) );
		
		return diffInDays;		
	}
}
