package com.LorreLio.cthulhu;

import com.LorreLio.cthulhu.lockscreen.LockscreenPrefs;
import com.LorreLio.potobase.base.PotoApplication;

public class CthulhuApplication extends PotoApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // The return values are ignored; both reads run once at process start.
        LockscreenPrefs.getLockscreenTime();
        LockscreenPrefs.getAlertTime();
    }
}
