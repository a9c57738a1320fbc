package com.obderex.scrollview;

/**
 * Lets a view report whether it can currently be pulled down or up.
 */
public interface Pullable { 
	boolean canPullDown();
	boolean canPullUp(); 
}
