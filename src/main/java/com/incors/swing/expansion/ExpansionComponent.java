/*
 * Defines the settings an expanding component exposes: the popup delay, an on/off switch, and a
 * bit mask choosing which exceeded bounds trigger expansion; the combined mask means either
 * direction.
 */
package com.incors.swing.expansion;

public interface ExpansionComponent {
	public static final int CONDITION_HORIZONTAL_BOUNDS_EXCEEDED = 0x1;
	public static final int CONDITION_VERTICAL_BOUNDS_EXCEEDED = 0x2;
	public static final int CONDITION_BOUNDS_EXCEEDED = CONDITION_HORIZONTAL_BOUNDS_EXCEEDED | CONDITION_VERTICAL_BOUNDS_EXCEEDED; 
	public void setDelay(int timeMillis);
	public void setExpansionEnabled(boolean enabled);
	public boolean isExpansionEnabled();				
	public void setExpansionCondition(int condition);
	public int getExpansionCondition();		  
}
