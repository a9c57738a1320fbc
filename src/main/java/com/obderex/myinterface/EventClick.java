/*
 * Callback that hands a listener a type string and an id string.
 */
package com.obderex.myinterface;

public interface EventClick {
  public void eventClick(String type,String urid);
}
