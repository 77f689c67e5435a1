/*
 * Decides at random whether QC is required, treating performQC as a percentage chance.
 */
package com.sysavio.util;

import java.util.Random;

public class Test{
	public static void main (String[] args) {
		String performQC = "10";
		
		Random r = new Random();
		
		boolean qcRequired = false;
		
    	Double randomValue = r.nextDouble();
    	
    	System.out.println(randomValue.doubleValue());
    	
    	// A draw of 0.07 scales to 7, which is below 10, so QC is required.
    	if ((randomValue.doubleValue() * 100) < new Double(performQC).intValue()) {
    		qcRequired = true;
    	}
    	
    	System.out.println(qcRequired);
	}

}
