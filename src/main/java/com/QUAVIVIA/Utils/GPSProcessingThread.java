/*
 * A Thread subclass whose run only calls Thread.run, adding no work.
 */
package com.QUAVIVIA.Utils;

public class GPSProcessingThread extends Thread {
  
  @Override
  public void run() {
    super.run();
  }
}
