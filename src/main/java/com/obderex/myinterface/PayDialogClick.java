/*
 * Dialog callback whose confirm carries a code string, plus cancel and setCode.
 */
package com.obderex.myinterface;

public interface PayDialogClick {
	  public void dialogOk(String code);
	  public void dialogCancel();	
	  public void setCode();

}
