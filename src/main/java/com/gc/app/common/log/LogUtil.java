package com.gc.app.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.common.util.PrefUtility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * The Log Utility.
 *
 */
public class LogUtil
{

    /**
     * Sits above every Android priority, so a level check against it fails for all of them.
     */
    public static final int DISABLE = 1024;

    /**
     * Priority constant for the println method; problem report.
     */
    public static final int ASSERT = 7;

    /**
     * Priority constant for the println method; ERROR log.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for the println method; WARNING log.
     */
    public static final int WARN = 5;

    /**
     * Priority constant for the println method; INFORMATION log.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for the println method; DEBUGING log.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; DETAILED log.
     */
    public static final int VERBOSE = 2;

    /**
     * Zero means not yet set up; the first level check then runs init lazily.
     */
    private static int _logLevel = 0;
    private static String _tag = null;
    private static boolean _debug = false;
    private static Logger log4j = null;
    private static final String TAG = "JSK";

    protected LogUtil()
    {
    }

    /**
     *
     * <p>
     * The log level is configured in AndroidManifest.xml, for example:
     * <pre>
     * &lt;meta-data android:name="jsk_log_level" android:value="DEBUG"/&gt;
     * </pre>
     * Usage:
     * <pre>
     * &#064;Override
     * public void onCreate(Bundle savedInstanceState)
     * {
     *     super.onCreate(savedInstanceState);
     *     setContentView(R.layout.main);
     *     LogUtil.init(this);
     *     LogUtil.d("Yesterday's gone, tomorrows not here,");
     *     LogUtil.e("Enjoy yourself today.");
     * }
     * </pre>
     *
     * @param context
     */
    public static void init(Context context)
    {
        setDebug(context);
        initLogLevel(context);
        if (context != null)
        {
            _tag = context.getPackageName();
        }
    }

    /**
     * Verbose(Detail) Level should be used for low level debug information such method in/out.
     *
     * @param msg object to log
     */
    public static void v(Object msg)
    {
        log(VERBOSE, null, msg, null);
    }

    /**
     * Verbose(Detail) Level should be used for low level debug information such method in/out.
     *
     * @param tag String to log
     * @param msg object to log
     */
    public static void v(String tag, String msg)
    {
        log(VERBOSE, tag, msg, null);
    }

    /**
     * Debug Level should be used for debug information such method in/out.
     *
     * @param msg object to log
     */
    public static void d(Object msg)
    {
        log(DEBUG, null, msg, null);
    }

    /**
     * Debug Level should be used for debug information such method in/out.
     *
     * @param tag String to log
     * @param msg Object to log
     */
    public static void d(String tag, Object msg)
    {
        log(DEBUG, tag, msg, null);
    }

    /**
     * Log information.
     *
     * @param obj Object to log
     */
    public static void i(Object obj)
    {
        log(INFO, null, obj, null);
    }

    /**
     * Log information.
     *
     * @param tag String to log
     * @param obj Object to log
     */
    public static void i(String tag, Object obj)
    {
        log(INFO, tag, obj, null);
    }

    /**
     * Log warning.
     *
     * @param msg object to log
     */
    public static void w(Object msg)
    {
        log(WARN, null, msg, null);
    }

    /**
     * Log warning.
     *
     * @param tag String to log
     * @param msg Object to log
     */
    public static void w(String tag, Object msg)
    {
        log(WARN, tag, msg, null);
    }

    /**
     * Log error.
     *
     * @param msg object to log
     */
    public static void e(Object msg)
    {
        log(ERROR, null, msg, null);
    }

    /**
     * Log Error.
     *
     * @param tag String to log
     * @param msg Object to log
     */
    public static void e(String tag, Object msg)
    {
        log(ERROR, tag, msg, null);
    }

    /**
     * Log error.
     *
     * @param tag       String to log
     * @param msg       Object to log
     * @param throwable Exception
     */
    public static void e(String tag, String msg, Throwable throwable)
    {
        log(ERROR, tag, msg, throwable);
    }

    /**
     * Log Error.
     *
     * @param msg String to log
     */
    public static void e(Throwable throwable, String msg)
    {
        log(ERROR, null, msg, throwable);
    }

    /**
     * Log with assert level.
     */
    public static void wtf()
    {
        log(ASSERT, null, "WTF", null);
    }

    /**
     * Log with assert level.
     *
     * @param msg
     */
    public static void wtf(Object msg)
    {
        log(ASSERT, null, msg, null);
    }

    /**
     * Whether Log level is equal to trace. And it is useful for the performance optimization if we need prepare the logging.
     *
     * @return true for the same level.
     */
    public static boolean isTraceEnabled()
    {
        return getLogLevel() == VERBOSE;
    }

    /**
     * Whether debug level is enabled. And it is useful for the performance optimization if we need prepare the logging.
     *
     * @return true if enabled.
     */
    public static boolean isDebugEnabled()
    {
        return isEnabledFor(DEBUG);
    }

    /**
     * Whether info level is enabled.
     *
     * @return true if enabled.
     */
    public static boolean isInfoEnabled()
    {
        return isEnabledFor(INFO);
    }

    /**
     * Whether level of log is enabled.
     *
     * @param level
     * @return true if in debug mode or level is higher or equal to current settings.
     */
    public static boolean isEnabledFor(int level)
    {
        // In debug mode every level passes, whatever the configured level is.
        return isDebug() || level >= getLogLevel();
    }

    /**
     * Set debug.
     *
     * @param debug true/false
     */
    public static void setDebug(boolean debug)
    {
        LogUtil._debug = debug;
    }

    /**
     * Set debug.
     *
     * @param context Application context.
     */
    private static void setDebug(Context context)
    {
        if (context != null)
        {
            // Debug mode follows the app's debuggable flag.
            LogUtil._debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } else
        {
            // With no context, debug is forced on, so all levels are logged.
            LogUtil._debug = true;
        }
    }

    /**
     * @return Log is in debug mode.
     */
    private static boolean isDebug()
    {
        // The lazy setup is keyed on the level, not on the debug flag, so setDebug alone does not
        // stop it.
        if (_logLevel == 0)
        {
            init(ApplicationBase.getContext());
        }
        return _debug;
    }

    /**
     * @return log level.
     */
    private static int getLogLevel()
    {
        return _logLevel == 0 ? initLogLevel(ApplicationBase.getContext()) : _logLevel;
    }

    /**
     * init log level and log4j.
     *
     * @return log level, or DISABLE without context.
     */
    private static int initLogLevel(Context context)
    {
        // Without a context the level stays at 0, so the next check tries to set up again.
        int result = DISABLE;
        if (context != null)
        {
            try
            {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;

                String level = null;
                if (metaData != null)
                {
                    level = metaData.getString(ManifestMeta.LOG_LEVEL);
                }
                // A missing or empty meta-data value means INFO, while an unknown value disables
                // logging.
                if (level == null || level.length() == 0)
                {
                    _logLevel = INFO;
                } else if (ManifestMeta.DISABLE.equalsIgnoreCase(level) || "off".equalsIgnoreCase(level))
                {
                    _logLevel = DISABLE;
                } else if (ManifestMeta.VERBOSE.equalsIgnoreCase(level) || "trace".equalsIgnoreCase(level))
                {
                    _logLevel = VERBOSE;
                } else if (ManifestMeta.DEBUG.equalsIgnoreCase(level))
                {
                    _logLevel = DEBUG;
                } else if (ManifestMeta.INFO.equalsIgnoreCase(level))
                {
                    _logLevel = INFO;
                } else if (ManifestMeta.WARN.equalsIgnoreCase(level))
                {
                    _logLevel = WARN;
                } else if (ManifestMeta.ERROR.equalsIgnoreCase(level))
                {
                    _logLevel = ERROR;
                } else if (ManifestMeta.ASSERT.equalsIgnoreCase(level) || "fatal".equalsIgnoreCase(level))
                {
                    _logLevel = ASSERT;
                } else
                {
                    _logLevel = DISABLE;
                    Log.i("--->>", "No <meta-data android:name=\""
                            + ManifestMeta.LOG_LEVEL
                            + "\" android:value=\"...\"/> in AndroidManifest.xml. Logging disabled.");
                }
            } catch (Exception e)
            {
                _logLevel = DISABLE;
                Log.e(TAG, "initLogLevel", e);
            }
            // Test devices always log at least at debug level
            if ((_logLevel > DEBUG || _logLevel == DISABLE) && PrefUtility.isTestDevice(PrefUtility.getDeviceId()))
            {
                _logLevel = DEBUG;
            }
            try
            {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    // In debug mode the file log is opened at DEBUG, whatever the manifest level.
                    ConfigureLog4j.configure(context, isDebug() ? DEBUG : _logLevel);
                    log4j = Logger.getLogger("com.gc.app.common.log4j");
                    log4j.info("Startup log4j successfully with log dir: " + ConfigureLog4j.getLogDir());
                } else
                {
                    LogUtil.log4j = null;
                }
            } catch (Exception e)
            {
                // Logging from here calls back into isDebug; this is safe because the level is
                // already non-zero.
                e(null, "Error when config log4j", e);
            }
            result = _logLevel;
        }
        return result;
    }

    /**
     * Get log tag.
     *
     * @param debug is in log debug mode.
     */
    private static String getTag(boolean debug)
    {
        // In debug mode the tag is the first caller outside LogUtil, for example
        // "main.MainActivity.onCreate(:42)", at the cost of a stack walk on every call.
        if (debug)
        {
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean found = false;
            for (StackTraceElement st : sts)
            {
                if (st.getClassName().equals(LogUtil.class.getName()))
                {
                    found = true;
                    continue;
                }

                if (found)
                {
                    String klass = st.getClassName();
                    int lastDot = klass.lastIndexOf(".");
                    // Keeps the last two name segments; for a class with no package, lastIndexOf
                    // with -2 gives -1 and the whole name is kept.
                    int lastDot2 = klass.lastIndexOf(".", lastDot - 1);
                    klass = klass.substring(lastDot2 + 1, klass.length());
                    StringBuilder sb = new StringBuilder(5);
                    sb.append(klass).append(".")
                            .append(st.getMethodName()).append("(:")
                            .append(st.getLineNumber())
                            .append(")");
                    return sb.toString();
                }
            }
        }
        if (_tag == null)
        {
            Context context = ApplicationBase.getContext();
            if (context != null)
            {
                _tag = context.getPackageName();
            }
        }
        return (_tag != null) ? _tag : TAG;
    }

    public static void log(int level, String tag, Object msgObj, Throwable ex)
    {
        if (isDebug() || level >= getLogLevel())
        {
            StringBuilder sw;
            sw = new StringBuilder();
            // A Throwable passed as the message is treated as the exception, so its stack trace is
            // printed.
            if (ex == null && msgObj instanceof Throwable)
            {
                ex = (Throwable) msgObj;
                msgObj = null;
            }
            if (msgObj != null)
            {
                sw.append(msgObj);
            }
            if (ex != null)
            {
                StringWriter sw2 = new StringWriter();
                PrintWriter pw = new PrintWriter(sw2);
                ex.printStackTrace(pw);

                if (sw.length() > 0)
                {
                    sw.append("\n");
                }
                sw.append(sw2.toString());
            } else if (sw.length() == 0)
            {
                // An empty message is printed as two quote marks so the line is never blank.
                sw.append("\"\"");
            }
            String tagForLog4j = null;
            if (tag == null)
            {
                tag = getTag(isDebug());
                if (isDebug())
                {
                    // An explicit tag is never reused for log4j; the file log gets the caller tag
                    // found from the stack instead.
                    tagForLog4j = tag;
                }
            }
            Log.println(level, tag, sw.toString());
            if (log4j != null)
            {
                if (msgObj == null)
                {
                    msgObj = "";
                }
                if (tagForLog4j == null)
                {
                    tagForLog4j = getTag(true);
                }
                // The log4j line carries the message without the stack trace text; the exception
                // is passed to log4j on its own.
                String msg = "[" + tagForLog4j + "] " + msgObj;
                if (ex != null)
                {
                    log4j.log(ConfigureLog4j.toLevel(level), msg, ex);
                } else
                {
                    log4j.log(ConfigureLog4j.toLevel(level), msg);
                }
            }
        }
    }

    /**
     * Meta-data names and values used in AndroidManifest.xml.
     *
     */
    interface ManifestMeta
    {
        /**
         * log level of jsk on AndroidManifest.xml
         */
        public static final String LOG_LEVEL = "jsk_log_level";

        /**
         * Log level verbose.
         */
        public static final String VERBOSE = "verbose";

        /**
         * Log level debug.
         */
        public static final String DEBUG = "debug";

        /**
         * Log level INFO.
         */
        public static final String INFO = "info";

        /**
         * Log level warn.
         */
        public static final String WARN = "warn";

        /**
         * Log level error.
         */
        public static final String ERROR = "error";

        /**
         * Log level assert.
         */
        public static final String ASSERT = "assert";

        /**
         * Log level disable.
         */
        public static final String DISABLE = "disable";

        /**
         * Dependency provider meta-data name.
         */
        public static final String DEPENDENCY_PROVIDER = "jsk_dependency_provider";

    }
}
