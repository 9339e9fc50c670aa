/*
 * Loads runtime settings from an XML file named ltealive_config.xml in a storage directory and
 * keeps them in fields that callers read through the getters. updateConfig builds the path, opens
 * the file and hands the stream to parseConfig, which walks the XML events and passes every
 * attribute of each start tag to applyAttribute. applyAttribute accepts only attributes on a
 * configuration element and routes each known name to its private setter. Getters return the field
 * defaults until updateConfig has run and applied a matching attribute.
 */
package com.priralio.ltealive.util;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EngineerConfigParser {

    private static final String mTAG = "EngineerConfigParser";
    private static final int mLogEnter = 0;
    private static final int mLogLeave= 0;

    /**
     * Holds the stream opened by the most recent updateConfig call; each call replaces it.
     */
    private FileInputStream configStream = null;

    /**
     * Each field keeps its value across updateConfig calls, so a setting from an earlier file
     * survives if a later file omits that attribute.
     */
    private int     width = 0;
    private int     height = 0;
    private int     logLevel = 0;
    private boolean logFunc = false;
    private String  logDumpPath = null;
    private int     logDumpSize = 1;
    private boolean printFps = false;
    private boolean displayFps = false;

    public EngineerConfigParser() {
        Logger.d(Logger.LOG_CATEGORY, mTAG);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getLogLevel() {
        return this.logLevel;
    }

    public boolean getLogFunc() {
        return this.logFunc;
    }

    public String getLogDumpPath() {
        return this.logDumpPath;
    }

    public int getLogDumpSize() {
        return this.logDumpSize;
    }

    public boolean getPrintFps() {
        return this.printFps;
    }

    public boolean getDisplayFps() {
        return this.displayFps;
    }

    private void setWidth(int width) {
        Logger.d(Logger.LOG_CATEGORY, "width : " + width);
        this.width = width;
        Logger.d(mLogLeave, mTAG);
    }

    private void setHeight(int height) {
        Logger.d(Logger.LOG_CATEGORY, "height : " + height);
        this.height = height;
        Logger.d(mLogLeave, mTAG);
    }

    private void setLogLevel(int logLevel) {
        Logger.d(Logger.LOG_CATEGORY, "level : " + logLevel);
        this.logLevel = logLevel;
        Logger.d(mLogLeave, mTAG);
    }

    private void setLogFunc(boolean logFunc) {
        Logger.d(Logger.LOG_CATEGORY, "func : " + (logFunc ? "enable" : "disable"));
        this.logFunc = logFunc;
        Logger.d(mLogLeave, mTAG);
    }

    private void setLogDumpPath(String logDumpPath) {
        Logger.d(Logger.LOG_CATEGORY, "path : " + logDumpPath);
        this.logDumpPath = logDumpPath;
        Logger.d(mLogLeave, mTAG);
    }

    private void setLogDumpSize(int logDumpSize) {
        Logger.d(Logger.LOG_CATEGORY, "size : " + logDumpSize);
        this.logDumpSize = logDumpSize;
        Logger.d(mLogLeave, mTAG);
    }

    private void setPrintFps(boolean printFps) {
        Logger.d(Logger.LOG_CATEGORY, "print " + (printFps ? "enable" : "disable"));
        this.printFps = printFps;
        Logger.d(mLogLeave, mTAG);
    }

    private void setDisplayFps(boolean displayFps) {
        Logger.d(Logger.LOG_CATEGORY, "display " + (displayFps ? "enable" : "disable"));
        this.displayFps = displayFps;
        Logger.d(mLogLeave, mTAG);
    }

    /**
     * With emulated external storage the data directory is used, otherwise the external storage
     * directory; updateConfig appends "/ltealive_config.xml" to the result.
     */
    private String getStoragePath() {
        String storagepath = null;
        Logger.e(Logger.LOG_CATEGORY, "getStoragePath");
        if (Environment.isExternalStorageEmulated() == true) {
            storagepath = Environment.getDataDirectory().getAbsolutePath();
        } else {
            storagepath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return storagepath;
    }

    /**
     * Returns false when the file cannot be opened; otherwise returns parseConfig's result, which
     * is true only if at least one attribute was applied.
     */
    public boolean updateConfig() {
        Logger.d(Logger.LOG_CATEGORY, "updateConfig");
        boolean ret = true;
        String configFileName = "ltealive_config.xml";
        String configFilePath = getStoragePath() + "/" + configFileName;

        try {
            configStream = new FileInputStream(configFilePath);
            ret = parseConfig(configStream);
        } catch (FileNotFoundException ex) {
            Logger.e(Logger.LOG_CATEGORY, "not found config file : " + configFilePath);
            ret = false;
        }

        Logger.d(mLogLeave, mTAG);

        return ret;
    }

    /**
     * Starts at false and becomes true once any applyAttribute call succeeds, so a file whose
     * attributes are all unknown or rejected yields false even when it parses.
     */
    private boolean parseConfig(FileInputStream configStream) {
        boolean ret = false;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(configStream, "UTF-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Logger.d(Logger.LOG_CATEGORY, "START_DOCUMENT");
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        Logger.d(Logger.LOG_CATEGORY, "END_DOCUMENT");
                        break;
                    case XmlPullParser.START_TAG:
                        Logger.d(Logger.LOG_CATEGORY, "START_TAG : " + xpp.getName());
                        // Attributes are applied in document order, so a name repeated on a later
                        // configuration element overwrites the earlier value.
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            Logger.d(Logger.LOG_CATEGORY, "attribute name : " + xpp.getAttributeName(i) + " " + "value : " + xpp.getAttributeValue(i));

                            // A false result here, such as an attribute on a tag other than
                            // configuration, is only logged and does not clear an earlier success.
                            if (applyAttribute(xpp.getName(), xpp.getAttributeName(i), xpp.getAttributeValue(i)) == true) {
                                ret =true;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        Logger.d(Logger.LOG_CATEGORY, "TEXT : " + xpp.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        Logger.d(Logger.LOG_CATEGORY, "END_TAG : " + xpp.getName());
                        break;
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException xmlppEx) {
            xmlppEx.printStackTrace();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns true only when the tag is configuration and the name and value are recognised; for
     * example, an attribute on a settings tag, or log_level="trace", returns false and leaves the
     * fields unchanged.
     */
    private boolean applyAttribute(String tag, String name, String value) {
        if (tag.equals("configuration") == false) {
            Logger.e(Logger.LOG_CATEGORY, "unknown tag tag : " + tag);
            return false;
        } else {
            if (name.equals("width") == true) {
                // Integer.parseInt throws NumberFormatException for non-numeric text such as
                // "wide"; neither catch in parseConfig handles it, so it leaves updateConfig to
                // the caller.
                setWidth(Integer.parseInt(value));
            } else if (name.equals("height") == true) {
                setHeight(Integer.parseInt(value));
            } else if (name.equals("log_level") == true) {
                // Maps level names to 1 through 6 in ascending order from verbose to assert; the
                // field default of 0 means no level has been read.
                if (value.equals("verbose") == true) {
                    setLogLevel(1);
                } else if (value.equals("debug") == true) {
                    setLogLevel(2);
                } else if (value.equals("info") == true) {
                    setLogLevel(3);
                } else if (value.equals("warn") == true) {
                    setLogLevel(4);
                } else if (value.equals("error") == true) {
                    setLogLevel(5);
                } else if (value.equals("assert") == true) {
                    setLogLevel(6);
                } else {
                    Logger.e(Logger.LOG_CATEGORY, "unknown log level value : " + value);
                    return false;
                }
            } else if (name.equals("log_func") == true) {
                // Only the exact lowercase string "true" enables the flag; "TRUE" or "1" disable
                // it.
                setLogFunc(value.equals("true") ? true : false);
            } else if (name.equals("log_dump") == true) {
                // The value is stored as given, with no check that the path exists.
                setLogDumpPath(value);
            } else if (name.equals("log_dump_size") == true) {
                // Replaces the default size of 1; an unparsable value fails the same way as width.
                setLogDumpSize(Integer.parseInt(value));
            } else if (name.equals("print_fps") == true) {
                // Uses the same exact-match rule as log_func.
                setPrintFps(value.equals("true") ? true : false);
            } else if (name.equals("display_fps") == true) {
                setDisplayFps(value.equals("true") ? true : false);
            } else {
                Logger.e(Logger.LOG_CATEGORY, "unknown name name : " + name);
                return false;
            }

            return true;
        }
    }
}
