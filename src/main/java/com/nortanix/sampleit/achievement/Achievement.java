/*
 * Base for persisted achievements. Each one is identified by a single-bit flag whose bit position
 * becomes its index and the two-digit prefix of its SharedPreferences keys; for example, flag 1 <<
 * 7 is 128, giving index 7 and prefix "07_". Callers feed events through processEvent and then
 * call saveIfDirty, which writes only after setDone or setDirty and clears the dirty flag in
 * either case.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

public abstract class Achievement {
  private final long flag;
  private final int index;
  protected final String keyPrefix;
  private boolean dirty;
  private boolean done;

  protected Achievement(long flag, SharedPreferences prefs) {
    this.flag = flag;
    index = bitIndex(flag);
    keyPrefix = String.format("%02d_", index);
    // load runs before any subclass constructor body, so overrides see their own fields still
    // unset; a field initializer in a subclass would overwrite whatever load read.
    load(prefs);
  }

  static int bitIndex(long flag) {
    return flag == 0 ? 0 : (int) (Math.log(flag) / Math.log(2));
  }

  public final void saveIfDirty(SharedPreferences prefs) {
    if (dirty) {
      save(prefs);
    }
    dirty = false;
  }

  protected void setDone(boolean done) {
    this.done = done;
    dirty = true;
  }

  public boolean isDone() {
    return done;
  }

  public final boolean processEvent(AppEvent event) {
    return checkEvent(event, System.currentTimeMillis());
  }

  /**
   * Tells if the event object matched the achievement and after that event the achievement should be fulfilled.
   */
  protected abstract boolean checkEvent(AppEvent event, long currentTime);

  public int getIndex() {
    return index;
  }

  protected void save(SharedPreferences prefs) {
    prefs.edit().putBoolean(keyPrefix + "IS_DONE", done).apply();
  }

  protected final void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  protected void load(SharedPreferences prefs) {
    done = prefs.getBoolean(keyPrefix + "IS_DONE", false);
  }

}
