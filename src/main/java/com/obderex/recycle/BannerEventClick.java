/*
 * Single no-argument callback for a banner event.
 */
package com.obderex.recycle;

public interface BannerEventClick {
  public void eventClick();
}
