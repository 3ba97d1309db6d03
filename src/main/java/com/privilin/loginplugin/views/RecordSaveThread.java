/*
 * Saves a user record on its own thread, passing the application from LoginManager, so the caller
 * returns without waiting for the write.
 */
package com.privilin.loginplugin.views;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserRecord;

final class RecordSaveThread extends Thread {
  private final ZHUserRecord record;
  
  RecordSaveThread(ZHUserRecord record)
  {
    this.record = record;
  }
  
  @Override
  public final void run()
  {
    this.record.save(LoginManager.getApplication());
  }
}
