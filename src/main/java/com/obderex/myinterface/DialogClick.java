/*
 * Callback interface with one method for confirming and one for cancelling.
 */
package com.obderex.myinterface;

public interface DialogClick {
	  public void dialogOk();
	  public void dialogCancel();	
}
