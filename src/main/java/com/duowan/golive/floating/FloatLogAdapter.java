/*
 * Forwards each ILog call to the LogFacade method of the same level, so code that logs through the
 * ILog interface ends up in the app's own log.
 */
package com.duowan.golive.floating;

import com.duowan.golive.common.log.LogFacade;
import com.drarorix.gamelivesdk.util.ILog;

public class FloatLogAdapter implements ILog {

    @Override
    public void verbose(String tag, String msg) {
        LogFacade.verbose(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        LogFacade.debug(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        LogFacade.info(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        LogFacade.warn(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        LogFacade.error(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        // The three-argument error is routed to logThrowable rather than error, with an empty
        // Object array as its last argument.
        LogFacade.logThrowable(tag, msg, e, new Object[0]);
    }
}
