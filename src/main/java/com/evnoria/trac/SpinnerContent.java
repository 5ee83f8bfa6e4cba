/*
 * Holds one list entry's id, title, subtitle and target. toString leaves out the target, so id 3,
 * title "Ward", subtitle "Night" gives "3. Ward [Night]".
 */
package com.evnoria.trac;

public class SpinnerContent {
	 
	  private String spinnerTitle;
	  private String spinnerSubtitle;
	  private String spinnerTarget;
	  
	  private int id;

	  public SpinnerContent() {
	    super();
	  }

	  public SpinnerContent(int id, String spinnerTitle, String spinnerSubtitle, String spinnerTarget) {
	    this.id = id;
	    this.spinnerTitle = spinnerTitle;
	    this.spinnerSubtitle = spinnerSubtitle;
	    this.spinnerTarget = spinnerTarget;
	  }
	  
	  @Override
	  public String toString() {
	    return id + ". " + spinnerTitle + " [" + spinnerSubtitle + "]";
	  }
}
