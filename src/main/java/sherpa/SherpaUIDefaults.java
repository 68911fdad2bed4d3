/*
 * Keeps the application's settings in one static UIDefaults table. The table is seeded from four
 * built-in key/value arrays and then overlaid with values from a properties file in the user's
 * home directory. The arrays also act as the schema. Each default value's class decides how text
 * from the file is parsed, and only the arrays' keys are written back. Typed getters read the
 * shared table, and save or saveBackup write it out through writeToString, in text that load
 * parses again.
 */
package sherpa;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.plaf.FontUIResource;

import sherpa.util.StringUtil;

public class SherpaUIDefaults 
{
    /**
     * Shared by every caller through the static methods. Instances hold no state of their own, so
     * constructing the class only reruns the load sequence against this table.
     */
    static UIDefaults uiDefaults = new UIDefaults();

    private static final String PREFIX = "Sherpa.";

    public static final String READ_BUFFER_SIZE = "Sherpa.readBufferSize";
    public static final String LAST_HOST = "Sherpa.lastHost";
    public static final String PORT = "Sherpa.port";
    public static final String RESPONSE_TIMEOUT = "Sherpa.responseTimeout";
    public static final String AUTOCONNECT = "Sherpa.autoConnect";
    public static final String AUTOLOAD = "Sherpa.autoload";
    public static final String LAST_APP_NAME = "Sherpa.lastAppName";
    public static final String LAST_APP_PATH = "Sherpa.lastAppPath";
    public static final String LAST_LOOK_N_FEEL = "Sherpa.lastLookNFeel";
    public static final String LAST_WINDOW_X = "Sherpa.lastWindowX";
    public static final String LAST_WINDOW_Y = "Sherpa.lastWindowY";
    public static final String LAST_WINDOW_WIDTH = "Sherpa.lastWindowWidth";
    public static final String LAST_WINDOW_HEIGHT = "Sherpa.lastWindowHeight";
    public static final String LOG_FILE = "Sherpa.logFile";

    public static final String INSPECT_BACKGROUND = "Sherpa.inspect.background";
    public static final String INSPECT_FOREGROUND = "Sherpa.inspect.forground";
    public static final String TRACE_BACKGROUND = "Sherpa.trace.background";
    public static final String TRACE_FONT = "Sherpa.trace.font";
    public static final String LISP_BACKGROUND = "Sherpa.lispWin.background";
    public static final String UNPARSED_FOREGROUND = "Sherpa.unparsed.foreground";
    public static final String WORLD_EVENT_FOREGROUND = "Sherpa.worldEvent.foreground";
    public static final String RA_EVENT_FOREGROUND = "Sherpa.raEvent.foreground";
    public static final String ASA_EVENT_FOREGROUND = "Sherpa.asaEvent.foreground";
    public static final String PDL_USE_COLORS = "Sherpa.pdl.useColors";
    public static final String PDL_STEP_FOREGROUND = "Sherpa.pdl.step.foreground";
    public static final String PDL_PARAMETER_FOREGROUND = "Sherpa.pdl.parameter.foreground";
    public static final String PDL_PRIMITIVE_FOREGROUND = "Sherpa.pdl.primitive.foreground";
    public static final String PDL_VARIABLE_FOREGROUND = "Sherpa.pdl.variable.foreground";
    public static final String PDL_VARIABLE_ASSIGN_FOREGROUND = "Sherpa.pdl.variableAssign.foreground";
    public static final String TREE_VS_MAIN = "Sherpa.treeVsMain";
    public static final String OBJECT_TREE_BACKGROUND = "Sherpa.objectTree.background";

    public static final String INSET_SIZE = "Sherpa.insetSize";
    public static final String ZAP_MAC_TRACE = "Sherpa.zapMacTrace";
    public static final String MAX_MAC_TRACE = "Sherpa.maxMacTrace";
    public static final String MAX_CHART_AGENTS = "Sherpa.maxChartAgents";

    /**
     * Joins the home directory and sherpa.properties with the platform separator; the backup name
     * below appends .backup to this path.
     */
    public static final String propFilename = System.getProperty("user.home") + System.getProperty("file.separator") + "sherpa.properties";
    public static final String backupPropFilename = propFilename + ".backup";

    // line ending characters Apex expects to accept
    public static String ApexSendEol = "\r\n";
    // line ending characters Sherpa expects to receive from Apex
    public static int ApexRecvEol1 = '\n';
    public static int ApexRecvEol2 = '\r';

    /**
     * Each array below is flat, alternating a String key at an even index with its default value
     * at the next odd index. The value's class fixes how load parses that key's text, so an
     * Integer default makes file text parse as an integer.
     */
    private static Object[] basicDefaults = new Object[] {
        SherpaUIDefaults.PORT, new Integer(5555),
        SherpaUIDefaults.LAST_HOST, "",
        SherpaUIDefaults.RESPONSE_TIMEOUT, new Integer(15),
        SherpaUIDefaults.AUTOCONNECT, new Boolean(false),
        SherpaUIDefaults.LAST_APP_NAME, "Roshambo",
        SherpaUIDefaults.LAST_APP_PATH, "C:/apexames/apex248/examples/roshambo.lisp",
        SherpaUIDefaults.LAST_LOOK_N_FEEL, "",
        SherpaUIDefaults.AUTOLOAD, new Boolean(false),
        SherpaUIDefaults.READ_BUFFER_SIZE, new Integer(128),
        SherpaUIDefaults.LAST_WINDOW_X, new Integer(50),
        SherpaUIDefaults.LAST_WINDOW_Y, new Integer(50),
        SherpaUIDefaults.LAST_WINDOW_WIDTH, new Integer(800),
        SherpaUIDefaults.LAST_WINDOW_HEIGHT, new Integer(600),
        SherpaUIDefaults.LOG_FILE, "",
    };

    private static Object[] colorDefaults = new Object[] {
        SherpaUIDefaults.INSPECT_BACKGROUND, new Color(255, 255, 255),
        SherpaUIDefaults.INSPECT_FOREGROUND, new Color(0, 0, 0),
        SherpaUIDefaults.TRACE_BACKGROUND, new Color(255, 255, 255),
        SherpaUIDefaults.OBJECT_TREE_BACKGROUND, new Color(255, 255, 255),
        SherpaUIDefaults.UNPARSED_FOREGROUND, new Color(0, 0, 0),
        SherpaUIDefaults.WORLD_EVENT_FOREGROUND, new Color(0, 0, 0),
        SherpaUIDefaults.ASA_EVENT_FOREGROUND, new Color(0, 0, 0),
        SherpaUIDefaults.RA_EVENT_FOREGROUND, new Color(0, 0, 0),
        SherpaUIDefaults.LISP_BACKGROUND, new Color(215, 215, 168),
        SherpaUIDefaults.PDL_USE_COLORS, new Boolean(true),
        SherpaUIDefaults.PDL_STEP_FOREGROUND, new Color(0, 0, 204),
        SherpaUIDefaults.PDL_PARAMETER_FOREGROUND, new Color(148, 0, 211),
        SherpaUIDefaults.PDL_PRIMITIVE_FOREGROUND, new Color(0, 0, 0),
        SherpaUIDefaults.PDL_VARIABLE_FOREGROUND, new Color(184, 134, 11),
        SherpaUIDefaults.PDL_VARIABLE_ASSIGN_FOREGROUND, new Color(255, 105, 180)
    };

    private static Object[] fontDefaults = new Object[] {
        SherpaUIDefaults.TRACE_FONT, new FontUIResource("Dialog", Font.PLAIN, 12),
        "Sherpa.inspect.font", new FontUIResource("Dialog", Font.PLAIN, 12),
    };

    private static Object[] guiDefaults = new Object[] {
        SherpaUIDefaults.INSET_SIZE, new Integer(100),
        "Sherpa.dblClickDly", new Integer(250),
        SherpaUIDefaults.TREE_VS_MAIN, new Float(0.10546139359698682),
        SherpaUIDefaults.MAX_MAC_TRACE, new Integer(1000),
        SherpaUIDefaults.ZAP_MAC_TRACE, new Integer(200),
        SherpaUIDefaults.MAX_CHART_AGENTS, new Integer(5),
    };

    /**
     * The order matters. Built-in defaults go in first so every listed key has a value, then the
     * file overrides what it contains, and only then is the merged state written to the backup. If
     * the main file is missing or unreadable, the backup records the built-in values.
     */
    public SherpaUIDefaults()
    {
        loadDefaults();
        load();
        saveBackup();
    }

    /**
     * Searches the basic, colour, font and gui arrays in that order and returns the first match.
     * Returns null when no array has the key, and load then keeps that key's text as a plain
     * String.
     */
    public static Object getDefaultValue(String prop)
    {
        Object result = null;
        if ((result = getDefaultValue(prop, basicDefaults)) != null) {
            return result;
        }

        if ((result = getDefaultValue(prop, colorDefaults)) != null) {
            return result;
        }

        if ((result = getDefaultValue(prop, fontDefaults)) != null) {
            return result;
        }

        if ((result = getDefaultValue(prop, guiDefaults)) != null) {
            return result;
        }

        return result;
    }

    /**
     * Steps two slots at a time and compares keys ignoring case, so sherpa.port finds the
     * Sherpa.port entry. Requires an even-length array with String keys at even indexes.
     */
    public static Object getDefaultValue(String name, Object[] defaultObjs)
    {
        String prop = null;
        Object val = null;

        for (int i = 0; i < defaultObjs.length; i += 2) {
            prop = (String) defaultObjs[i];
            val = defaultObjs[i + 1];
            if (prop.equalsIgnoreCase(name)) {
                return val;
            }
        }

        return null;
    }

    /**
     * UIDefaults.putDefaults reads the same alternating layout and overwrites current entries.
     * Calling this after load therefore discards every file value for the listed keys.
     */
    public static void loadDefaults()
    {
        uiDefaults.putDefaults(basicDefaults);
        uiDefaults.putDefaults(colorDefaults);
        uiDefaults.putDefaults(fontDefaults);
        uiDefaults.putDefaults(guiDefaults);
    }

    /**
     * Writes one key=value line per listed key, taking the key from the arrays and the value from
     * the shared table, so the current setting is saved rather than the default. Keys that exist
     * only in the shared table, such as unknown keys read from a file, are not written.
     */
    public static void saveAll(BufferedWriter out) throws IOException
    {
        saveDefaults(out, basicDefaults);
        saveDefaults(out, colorDefaults);
        saveDefaults(out, fontDefaults);
        saveDefaults(out, guiDefaults);
    }

    public static void saveDefaults(BufferedWriter out, Object[] defaultObjs) throws IOException
    {
        String prop = null;
        Object value = null;

        for (int i = 0; i < defaultObjs.length; i += 2) {
            prop = (String) defaultObjs[i];
            value = get(prop);
            out.write(prop + "=" + writeToString(value) + System.getProperty("line.separator"));
        }
    }

    public static Object get(Object key)
    {
        return uiDefaults.get(key);
    }

    public static Object put(Object key, Object value)
    {
        return uiDefaults.put(key, value);
    }

    /**
     * UIDefaults.getBoolean gives false when the stored value is not a Boolean, including when the
     * key is absent.
     */
    public static boolean getBoolean(Object key)
    {
        return uiDefaults.getBoolean(key);
    }

    /**
     * UIDefaults.getInt gives 0 when the stored value is not an Integer, including when the key is
     * absent.
     */
    public static int getInt(Object key)
    {
        return uiDefaults.getInt(key);
    }

    /**
     * Casts directly, so the key must hold a Float. A missing key or a value of another type
     * throws instead of giving a fallback.
     */
    public static float getFloat(Object key)
    {
        return ((Float) get(key)).floatValue();
    }

    public static String getString(Object key)
    {
        return (String) get(key);
    }

    /**
     * Substitutes black when the key holds no Color, so callers never receive null here.
     */
    public static Color getColor(Object key)
    {
        Color result = uiDefaults.getColor(key);

        if (result == null) {
            System.err.println("No color set for " + key + " using black");
            result = Color.black;
        }

        return result;
    }

    /**
     * No fallback font is substituted, so callers must handle a null result.
     */
    public static Font getFont(Object key)
    {
        Font result = uiDefaults.getFont(key);

        if (result == null) {
            System.err.println("No fontset for " + key + " using black");
        }

        return result;
    }

    public static void save()
    {
        save(propFilename);
    }

    public static void saveBackup()
    {
        save(backupPropFilename);
    }

    /**
     * FileWriter replaces any existing file at the path. An IOException is printed to standard
     * error and not rethrown, so callers cannot tell whether the write succeeded.
     */
    public static void save(String filepath)
    {
        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new FileWriter(filepath));
            saveAll(out);
            out.close();
        } catch (IOException e) {
            System.err.println("Error loading prop file:" + e);
        }
    }

    /**
     * Produces text that load can parse back. Strings stay as they are, Booleans, Integers and
     * Floats go through toString, Colors become #rrggbb and FontUIResource fonts become family,
     * style and size. Any other value, including null, becomes the empty string.
     */
    private static String writeToString(Object value)
    {
        String result = "";

        if (value instanceof String) {
            result = (String) value;
        } else if (value instanceof Boolean || value instanceof Integer || value instanceof Float) {
            result = value.toString();
        } else if (value instanceof Color) {
            result = colorToString((Color) value);
        } else if (value instanceof FontUIResource) {
            result = fontToString((Font) value);
        }

        return result;
    }

    public static void load()
    {
        load(propFilename);
    }

    /**
     * Overlays the file onto the shared table without clearing it, so keys the file omits keep
     * their current values. A missing file raises an IOException, which is reported and leaves the
     * table unchanged.
     */
    public static void load(String filepath)
    {
        Properties defaultProps = new Properties();

        try (FileInputStream in = new FileInputStream(filepath)) {
            defaultProps.load(in);

            Enumeration props = defaultProps.propertyNames();
            String prop = null;
            String value = null;
            Object val = null;
            Object defVal = null;

            while (props.hasMoreElements()) {
                prop = (String) props.nextElement();
                value = (String) defaultProps.get(prop);
                // The default's class selects the parser below. The lookup ignores case, but the
                // value is stored under the key exactly as spelled in the file.
                defVal = getDefaultValue(prop);

                // Empty values are skipped. A saved line Sherpa.lastHost= therefore leaves the
                // host at its current value instead of storing an empty string.
                if (StringUtil.isEmptyString(value)) {
                    continue;
                }

                // Badly formed numeric or colour text leaves the key at its current value. new
                // Boolean yields true only for "true", ignoring case, and false for anything else.
                try {
                    if (defVal instanceof Integer) {
                        val = new Integer(value);
                    } else if (defVal instanceof Float) {
                        val = new Float(value);
                    } else if (defVal instanceof Boolean) {
                        val = new Boolean(value);
                    } else if (defVal instanceof Color) {
                        val = Color.decode(value);
                    } else if (defVal instanceof FontUIResource) {
                        val = new FontUIResource(Font.decode(value));
                    } else {
                        val = value;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
                if (prop.indexOf(".pdl.") == -1) {  // never store resource file colors for pdl log
                    uiDefaults.put(prop, val);
                }
            }
        } catch (IOException e) {
            System.err.println("Error loading prop file:" + e);
        }
    }

    /**
     * Builds text that Font.decode accepts: family, style word and point size separated by spaces,
     * for example Dialog plain 12. A bold italic font uses the single word bolditalic.
     */
    public static String fontToString(Font font)
    {
        String style = "plain";
        if (font.isBold()) {
            style = font.isItalic() ? "bolditalic" : "bold";
        } else {
            style = font.isItalic() ? "italic" : "plain";
        }

        return font.getFamily() + " " + style + " " + font.getSize();
    }

    /**
     * getRGB packs alpha, red, green and blue into one int, and dropping the first two hex digits
     * removes the alpha byte. For Color(0, 0, 204) the hex is ff0000cc, giving #0000cc, which
     * Color.decode reads back as the same colour.
     */
    public static String colorToString(Color color)
    {
        return "#" + Integer.toHexString(color.getRGB()).substring(2);
    }

    /**
     * Prefers the backup written by the constructor and falls back to the main file when no backup
     * exists. Either way, values are overlaid onto the current table.
     */
    public static void loadBackup()
    {
        File backup = new File(backupPropFilename);
        if (backup.exists()) {
            load(backupPropFilename);
        } else {
            load();
        }
    }

    /**
     * Runs the startup sequence, then rewrites the main file with a line for every listed key at
     * its current value.
     */
    public static void main(String[] args)
    {
        new SherpaUIDefaults();
        save();
    }
}
