/*
 * Configures log4j once per process to write a rolling file named jsk_app.log in a
 * gc/<package>/logs directory, on external storage when it is mounted. It also maps LogUtil's
 * integer priorities to log4j levels. configure is synchronized and guarded by a static flag, so
 * only the first call's context and level take effect. getLogDir returns the chosen directory, or
 * null before configure has run.
 */
package com.gc.app.common.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class ConfigureLog4j
{

    private static boolean initialized = false;
    private static File logDir = null;

    public synchronized static void configure(Context context, int level)
    {
        if (!initialized)
        {
            File sdDir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                sdDir = Environment.getExternalStorageDirectory();
            } else
            {
                // Without external storage the log directory falls back to
                // "gc/<package>/logs" under the app's internal files directory.
                sdDir = context.getFilesDir();
            }
            logDir = new File(sdDir, "gc/" + context.getPackageName() + "/logs");
            if (!logDir.exists())
            {
                logDir.mkdirs();
            }
            String filePath = new File(logDir, "jsk_app.log").getAbsolutePath();
            Log.i("ConfigureLog4J", "path: " + filePath);
            Level logLevel = toLevel(level);
            LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(filePath);
            // The root level comes from toLevel; org.apache loggers stay at ERROR whatever the
            // root level is.
            logConfigurator.setRootLevel(logLevel);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            // Each line holds the date, the level padded to five characters, the last two parts of
            // the class name, the message and a newline.
            logConfigurator.setFilePattern("%d %-5p %C{2} %m%n");
            // 1024 * 1024 = 1,048,576 bytes per file, with up to 3 backups kept; immediate flush
            // writes each event without buffering.
            logConfigurator.setMaxFileSize(1024 * 1024);
            logConfigurator.setMaxBackupSize(3);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.configure();
            // This is set only after configure() returns, so an exception there leaves the flag
            // false and a later call tries again.
            initialized = true;
        }
    }

    private static void configureCommonAppender(String path, Level logLevel)
    {
        try
        {
            Logger logger = Logger.getLogger("com.gc.app.common.log4j");

            Layout layout = new PatternLayout("%d %-5p %m%n");
            RollingFileAppender appender = new RollingFileAppender(layout, path);
            appender.setMaxBackupIndex(2);
            appender.setMaximumFileSize(1024 * 1024);///1m
            appender.setImmediateFlush(true);

            logger.addAppender(appender);
            logger.setAdditivity(false);
            logger.setLevel(logLevel);
        } catch (Exception e)
        {
            throw new RuntimeException("Exception configuring log system", e);
        }
    }

    public static File getLogDir()
    {
        return logDir;
    }

    public static void setLevel(String loggerName, String logLevel)
    {
        // Level.toLevel(String) returns DEBUG for a name it does not recognise.
        Logger.getLogger(loggerName).setLevel(Level.toLevel(logLevel));
    }

    public static Level toLevel(int logLevel)
    {
        Level level;
        // LogUtil's constants are Android priorities plus DISABLE = 1024; for example, 2 (VERBOSE)
        // gives TRACE and 1024 gives OFF.
        switch (logLevel)
        {
            case LogUtil.DEBUG:
                level = Level.DEBUG;
                break;
            case LogUtil.INFO:
                level = Level.INFO;
                break;
            case LogUtil.ERROR:
                level = Level.ERROR;
                break;
            case LogUtil.VERBOSE:
                level = Level.TRACE;
                break;
            case LogUtil.DISABLE:
                level = Level.OFF;
                break;
            case LogUtil.WARN:
                level = Level.WARN;
                break;
            case LogUtil.ASSERT:
                level = Level.FATAL;
                break;
            default:
                // Any other value is tried as one of log4j's own integer levels and falls back to
                // ERROR; for example, 99 gives ERROR.
                level = Level.toLevel(logLevel, Level.ERROR);
        }
        return level;
    }
}
