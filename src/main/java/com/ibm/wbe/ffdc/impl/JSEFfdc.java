package com.ibm.wbe.ffdc.impl;

import com.ibm.wbe.ffdc.FFDCImpl;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.utils.WhGlobalResources;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * This class produces the FFDC statistics in JSE environment.
 * The FFDC entries include a GlobalProperties dump.
 */
public class JSEFfdc implements FFDCImpl {

    /**
     * Both constants are read once at class load, so setting these system properties later has no
     * effect.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    /**
     * When this is null or names a directory that does not exist, dumps go to System.err (see
     * writeFFDCFile).
     */
    private static final String OUTPUT_DIR = System.getProperty("com.ibm.wbe.ffdc.jse.output.dir");

    private static final String SPACE_EQUALS_SPACE = " = ";
    private static final String AT_SPACE = "at ";
    private static final String INDENT = "    ";
    /**
     * A masked value is replaced by a prefix of this string of the same length, capped at this
     * string's length.
     */
    private static final String MASK = "*******************************************************************************************";
    /**
     * A collection, array or map shows up to this many elements, then "........contd" when more
     * remain.
     */
    private static final int MULTIPLE_OBJECT_COUNT_TO_DUMP = 20;

    private static final Logger LOGGER = Logger.getLogger(JSEFfdc.class.getName(),
                                                          "com.ibm.wbe.ffdc.messages");

    // Used to write FFDC only once if the policies set accordingly
    private static ConcurrentMap<String, Boolean> logged = new ConcurrentHashMap<String, Boolean>();
    /**
     * This feeds the file name sequence. Only its value modulo 1000 is used.
     */
    private static AtomicLong al = new AtomicLong();
    /**
     * Makes the "no output directory" message appear once per class loader, not once per dump.
     */
    private static AtomicBoolean invoked = new AtomicBoolean(false);

    /**
     * Selected by the com.ibm.wbe.ffdc.jse.policy system property. Values are matched
     * case-insensitively.
     */
    private static enum Policy {
        OFF, // Don't log
        ONCE, // Once per source and probe ID, which is the default
        ALWAYS
    }

    /**
     * This method invokes writeFFDCFile to dump out the FFDC capture file
     * @param th
     * @param sourceId
     * @param probeId
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId) {
        if (shouldLog(sourceId, probeId)) {
            writeFFDCFile(th, sourceId, probeId, null, null);
        }
    }

    /**
     * This method invokes writeFFDCFile to dump out the FFDC capture file
     * @param th
     * @param sourceId
     * @param probeId
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        if (shouldLog(sourceId, probeId)) {
            writeFFDCFile(th, sourceId, probeId, callerThis, null);
        }
    }

    /**
     * This method invokes writeFFDCFile to dump out the FFDC capture file
     * @param th
     * @param sourceId
     * @param probeId
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId,
            Object[] objectArray) {
        if (shouldLog(sourceId, probeId)) {
            writeFFDCFile(th, sourceId, probeId, null, objectArray);
        }
    }

    /**
     * This method invokes writeFFDCFile to dump out the FFDC capture file
     * @param th
     * @param sourceId
     * @param probeId
     */
    @Override
    public void processException(Throwable th, String sourceId, String probeId, Object callerThis,
            Object[] objectArray) {
        if (shouldLog(sourceId, probeId)) {
            writeFFDCFile(th, sourceId, probeId, callerThis, objectArray);
        }
    }

    // Set while the global properties are looked up, so that FFDC calls made
    // during that lookup are skipped instead of recursing
    private static ThreadLocal<Boolean> globalPropsFlag = new ThreadLocal<Boolean>();

    /**
     * This method determines if we need to write FDC based on the logging policy
     * and on whether this source and probe id was already logged
     * @param sourceId
     */
    public static boolean shouldLog(String sourceId, String probeId) {

        // skip recursive calls
        if (globalPropsFlag.get() != null) {
            // This returns before the ONCE bookkeeping, so a skipped nested call does not use up
            // its source/probe key.
            return false;
        }

        // The policy is read on every call, so unlike OUTPUT_DIR it can be changed at runtime. An
        // unrecognised value falls back to ONCE.
        String prop = System.getProperty("com.ibm.wbe.ffdc.jse.policy", "ONCE");
        Policy loggingPolicy = Policy.ONCE; // default policy
        try {
            loggingPolicy = Policy.valueOf(prop.toUpperCase());
        } catch (IllegalArgumentException e) {
            // ignore, use default
        }

        switch (loggingPolicy) {
        case OFF:
            return false;
        case ALWAYS:
            return true;
        case ONCE:
        default:
            String key = getKey(sourceId, probeId);
            // putIfAbsent makes the first-time check atomic, so among threads racing on the same
            // key exactly one gets true. The map is never cleared, so under ONCE each pair is
            // written at most once and the map grows with the number of distinct pairs.
            if (logged.putIfAbsent(key, Boolean.TRUE) != null) {
                // already logged
                return false;
            }
            return true;
        }
    }

    /**
     * This method gets the key from source id and probe id for logging.
     * @param sourceId
     * @param probeId
     * @return String - key for source and probedi
     */
    private static String getKey(String sourceId, String probeId) {
        // Both ids must be non-null, or length() throws. The separator keeps ("ab","c") and
        // ("a","bc") apart as long as neither id contains "^@".
        StringBuilder sb = new StringBuilder(sourceId.length() + probeId.length() + 2);
        sb.append(sourceId);
        sb.append("^@"); // invalid character, should avoid double keys
        sb.append(probeId);
        return sb.toString();
    }

    /**
     * Gets a file name by combining the current thread id,
     * the date and a sequence number
     *
     * @param th Throwable
     * @param date Date
     * @return String The generated file name.
     */
    private static String getFileName(Throwable th, Date date) {

        StringBuilder sb = new StringBuilder();

        // This gives uniqueness for multiple threads sharing postit dir at the
        // exepense of uniqueness for multiple instances of the class
        // running in the same thread concurrently, but this should not
        // occur too often
        sb.append("wbe_");
        // The name has the form wbe_<threadId>_yy.MM.dd_HH.mm.ss_<seq>.txt.
        sb.append(Thread.currentThread().getId());
        sb.append("_");

        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // runs on many threads.
        DateFormat df = new SimpleDateFormat("yy.MM.dd_HH.mm.ss");
        sb.append(df.format(date));
        // The sequence keeps names apart within one second. It wraps at 1000, e.g. the 1001st dump
        // gets 1 again.
        sb.append("_"); // append a sequence number to avoid multiappend.

        // add a sequence
        sb.append(al.incrementAndGet() % 1000);

        sb.append(".txt");

        return sb.toString();
    }

    /**
     * This method writesthe FFDC Capture to the disk.
     * @param Throwable
     * @param sourceId
     * @param probeId
     */
    private static void writeFFDCFile(Throwable th, String sourceId, String probeId,
            Object callerThis, Object[] objectArray) {

        Writer writer = null;
        // The directory is checked on every dump, so creating it later switches output to files
        // without a restart.
        if (OUTPUT_DIR == null || !new File(OUTPUT_DIR).exists()) {
            if (!invoked.getAndSet(true))
                Log.info(LOGGER, "BEER1853");
            // The platform default charset is used for stderr output.
            writer = new OutputStreamWriter(System.err);
        }
        try {
            Date date = new Date(); 
            File f = null;
            if (writer == null) {
                String filename = getFileName(th, date);
                f = new File(OUTPUT_DIR, filename);
                // If a file with the same name exists, FileWriter overwrites it.
                writer = new FileWriter(f);
            }

            ffdcOutput(th, sourceId, probeId, callerThis, objectArray,
                    date, writer);

            // The flush is needed because the stderr writer is never closed. Without it, buffered
            // output would be lost.
            writer.flush();
            if (f != null)
               Log.info(LOGGER, "BEER1852", new Object[] { f.getAbsolutePath() });
        } catch (Exception ioe) {
            // Failures are printed to System.out and dropped, so a failing dump never propagates
            // to the code that reported the exception.
            ioe.printStackTrace(System.out);
            return; // This method writes a postit or nothing!

        } finally {
            // only the file writer is closed; closing the stderr wrapper would close System.err
            if (writer instanceof FileWriter) {
                // A failed close is only printed. The dump has already been flushed at this point.
                try {
                    writer.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace(System.out);

                }
            }
        }
    }

    /**
     * This method writes the output to the passed in java.io.writer.
     * @param Throwable
     * @param sourceId
     * @param probeId
     * @param callerThis
     * @param objectArray
     * @param writer
     * @throws Exception
     */
    public static void ffdcOutput(Throwable th, String sourceId, String probeId, Object callerThis,
            Object[] objectArray, Date date, Writer writer) throws Exception {

        /* ----------------------------------------- */
        /* Output throwable details                  */
        /* ----------------------------------------- */
        writeLine(writer, "IBM Business Events FFDC dump (JSE)");
        writeLine(writer, "-----------------------------------------");
        // th must be non-null. getClass() and writeStack both dereference it.
        writeLine(writer, "Throwable", th.getClass().getName());
        DateFormat df = DateFormat.getDateTimeInstance();
        writeLine(writer, "DateTime", df.format(date));
        writeLine(writer, "Source", sourceId);
        writeLine(writer, "ProbeId", probeId);
        // This comes from the jar manifest. It is null when the class was not loaded from a jar
        // that declares it.
        String tempVersion = JSEFfdc.class.getPackage().getImplementationVersion();
        String implVersion = tempVersion == null ? "unknown" : tempVersion;
        writeLine(writer, "Implementation-Version", implVersion);

        writer.write(LINE_SEPARATOR);

        // Stack trace
        writeStack(writer, th);

        // Spacer
        writer.write(LINE_SEPARATOR);

        //GlobalProperties
        Properties props = null;
        try {
            // While the flag is set, any FFDC call made by the lookup on this thread is refused by
            // shouldLog, which prevents recursion. The finally block removes it so later
            // exceptions on this thread are reported again.
            globalPropsFlag.set(Boolean.TRUE);
            // Throwable is caught so that a lookup failure is written into the dump rather than
            // ending it.
            props = (Properties) WhGlobalResources.getResource("Properties");
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            writeLine(writer, "FFDC was unable to lookup GlobalProperties due to exception: " + t);
            writeLine(writer, "caused by: " + t.getCause());
            writer.write(LINE_SEPARATOR);
        } finally {
            globalPropsFlag.remove();
        }

        if (props != null) {
            // The identity hash tells apart property instances seen in different dumps.
            writeLine(writer, "GlobalProperties", "0x" + Integer.toHexString(System.identityHashCode(props)));
            Set<Map.Entry<Object,Object>> properties = props.entrySet();
            Iterator<Map.Entry<Object,Object>> iter = properties.iterator();
            while(iter.hasNext()) {
                Map.Entry<Object,Object> property = iter.next();
                // This assumes String keys and values. A non-String entry throws
                // ClassCastException, which ends the dump in writeFFDCFile.
                String propName = (String) property.getKey();
                String propVal = (String) property.getValue();

                // Any key containing "password" in any case is masked. The length is kept but not
                // the content, e.g. an 8-character value prints as "********".
                if (propName != null &&
                        propName.toUpperCase().contains("PASSWORD") &&
                                propVal != null) {
                    int l = propVal.length();
                    if (l > MASK.length()) {
                        l = MASK.length();
                    }
                    propVal = MASK.substring(0, l);
                }

                writeLine(writer, toFFDCString(propName), toFFDCString(propVal), true);
            }
            writer.write(LINE_SEPARATOR);
        }

        // Object dump
        if (callerThis != null) {
            writeLine(writer, "Dump of callerThis", toFFDCString(callerThis));
            // Only com.ibm.wbe classes get field detail; other objects show just their class name.
            introspectAndWriteLine(writer, "Introspection of callerThis", callerThis);

            // Spacer
            writer.write(LINE_SEPARATOR);
        }

        // Object array
        if (objectArray != null) {

            for (int i = 0; i < objectArray.length; i++) {

                // A null element prints "<null>" and "object is null" rather than being skipped.
                writeLine(writer, "callerArg [" + i + "]", toFFDCString(objectArray[i]));
                introspectAndWriteLine(writer,
                                       "callerArg [" + i + "] (Introspection)",
                                       objectArray[i]);

                // Spacer
                writer.write(LINE_SEPARATOR);
            }
        }

    }

    /**
     * This method writes the stack trace, including any chained causes
     * @param writer
     * @param th
     * @throws IOException
     */
    private static void writeStack(Writer writer, Throwable th) throws IOException {

        StringBuilder sb = new StringBuilder();

        sb.append("Stack Dump = ");
        sb.append(th.toString());
        sb.append(LINE_SEPARATOR);

        StackTraceElement[] stackEl = th.getStackTrace();

        for (StackTraceElement ste : stackEl) {

            sb.append(INDENT);
            sb.append(AT_SPACE);
            sb.append(ste.toString());
            sb.append(LINE_SEPARATOR);
        }


        // Also print the chained causes, stopping at a cause that refers to itself
        for (Throwable previous = th, cause = previous.getCause();
                cause != null &&
                cause != previous;
                previous = cause, cause = cause.getCause()) {

            // The loop stops on a null cause or a cause that is its own cause.
            sb.append("Caused by: ");
            sb.append(cause.toString());
            sb.append(LINE_SEPARATOR);

            StackTraceElement[] causeEl = cause.getStackTrace();

            for (StackTraceElement ste : causeEl) {

                sb.append(INDENT);
                sb.append(AT_SPACE);
                sb.append(ste.toString());
                sb.append(LINE_SEPARATOR);
            }
        }

        writer.write(sb.toString());
    }


    /**
     * Utility method which writes a simple line to the writer. 
     * @param writer
     * @param text
     * @throws IOException
     */
    private static void writeLine(Writer writer, String text) throws IOException {
        if (text != null) {
            StringBuilder sb = new StringBuilder(text.length() + 2);
            sb.append(text);
            sb.append(LINE_SEPARATOR);
            writer.write(sb.toString());
        }
    }


    /**
     * Utility method which writes a key = value line.
     * @param writer
     * @param text
     * @param value
     * @throws IOException
     */
    private static void writeLine(Writer writer, String text, Object value)
                    throws IOException {
        writeLine(writer, text, value, false);
    }


    /**
     * Utility method which writes a key = value line with optional leading indenting
     * @param writer
     * @param text
     * @param value
     * @param indentLine
     * @throws IOException
     */
    private static void writeLine(Writer writer, String text, Object value, boolean indentLine)
                    throws IOException {
        // The capacity is only a sizing hint, and output is not truncated to it. A null text
        // writes the value with no " = " prefix.
        int cap = (text == null) ? 20 : text.length() + 25;
        StringBuilder sb = new StringBuilder(cap);
        if (indentLine) {
            sb.append(INDENT);
        }
        if (text != null) {
            sb.append(text);
            sb.append(SPACE_EQUALS_SPACE);
        }
        // The value goes through toFFDCString, so maps, collections and arrays are expanded.
        sb.append(toFFDCString(value));
        sb.append(LINE_SEPARATOR);
        writer.write(sb.toString());
    }


    /**
     * Utility method which writes dumps the Introspection of an object 
     * @param writer
     * @param text
     * @param value
     * @throws IOException
     */
    private static void introspectAndWriteLine(Writer writer, String text, Object value)
                    throws IOException {

        StringBuilder sb = new StringBuilder();

        if (text != null) {

            sb.append(text);
            sb.append(SPACE_EQUALS_SPACE);
            sb.append(LINE_SEPARATOR);
        }

        if (value == null) {

            sb.append(INDENT);
            sb.append("object is null");
            sb.append(LINE_SEPARATOR);

        } else {

            sb.append(INDENT);
            sb.append("class = ");

            Class cls = value.getClass();
            sb.append(cls.getName());
            sb.append(LINE_SEPARATOR);

            // Only introspect WBE instances. 
            // TODO: What about user defined classes?
            if (cls.getName().startsWith("com.ibm.wbe")) {

                // Use a hash map to track the fields processed so we 
                // don't dump them twice if they are inherited from a 
                // super-class.
                Map<String, Boolean> fieldsProcessed = new HashMap<String, Boolean>();

                // Fields and their value will only be dumped if 
                // toFFDCStringSingleObject returns
                // something and we can successfully call get().                
                Field[] decFields = cls.getDeclaredFields();

                StringBuilder dfsb = new StringBuilder(decFields.length * 20);
                for (Field f : decFields) {

                    // This makes private fields readable. The declared fields include static ones,
                    // whose value get() reads regardless of the instance.
                    f.setAccessible(true);
                    try {

                        dfsb.append(INDENT);
                        String fName = f.getName();
                        dfsb.append(fName);
                        dfsb.append(SPACE_EQUALS_SPACE);
                        dfsb.append(toFFDCString(f.get(value)));
                        dfsb.append(LINE_SEPARATOR);
                        // Matching is by name only, so a superclass field hidden by a same-named
                        // subclass field is never shown.
                        fieldsProcessed.put(fName, Boolean.TRUE);
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }

                sb.append(dfsb.toString());


                // The walk goes up to Object. For superclasses, only public and protected fields
                // are shown; private and package-private ones are skipped.
                Class supercls = cls.getSuperclass();
                while (supercls != null) {

                    Field[] fields = supercls.getDeclaredFields();

                    StringBuilder fsb = new StringBuilder(fields.length * 20);
                    for (Field f : fields) {

                        String fName = f.getName();
                        if (fieldsProcessed.get(fName) == null) {

                            int m = f.getModifiers();

                            // setAccessible is still needed, because a public field of a
                            // non-public class is not otherwise readable by reflection.
                            if (Modifier.isPublic(m) || Modifier.isProtected(m)) {

                                try {
                                    f.setAccessible(true);

                                    fsb.append(INDENT);
                                    fsb.append(fName);
                                    fsb.append(SPACE_EQUALS_SPACE);

                                    String fValue = toFFDCString(f.get(value));
                                    fsb.append(fValue);

                                    fsb.append(LINE_SEPARATOR);

                                    fieldsProcessed.put(fName, Boolean.TRUE);

                                } catch (Exception e) {

                                    e.printStackTrace(System.out);

                                }

                            }
                        }
                    }

                    sb.append(fsb.toString());

                    supercls = supercls.getSuperclass();
                }

            }
        }

        writer.write(sb.toString());

    }

    // ----------------------------------------
    // toFFDCString methods
    // ----------------------------------------

    private static String toFFDCString(Object obj) {
        // Map is tested before Collection. Primitive arrays other than byte[] are not Object[] and
        // print via toString.
        if (obj instanceof Map) {
            return toFFDCString((Map)obj);
        } else if (obj instanceof Collection) {
            return toFFDCString((Collection)obj);
        } else if (obj instanceof Object[]) {
            return toFFDCString((Object[])obj);
        } else {
            return toFFDCStringSingleObject(obj);
        }
    }

    /**
     * Converts an individual Object to a String with null
     * and String awareness. If the Object is an instance of
     * byte[] this method will attempt to convert it to
     * something more readable. An Object with a null value
     * yields "<null>".
     * @param obj Object
     * @return String
     */
    public static String toFFDCStringSingleObject(Object obj) {
        if (obj == null) {
            return "<null>";

        } else if (obj instanceof String) {
            return (String)obj;

        } else if (obj instanceof byte[]) {
            return toFFDCString((byte[])obj);

        } else {
            return obj.toString();
        }
    }

    /**
     * Dump a byte array. Resultant string shows a combination
     * of a hex dump and ASCII text
     *
     * @param toDump The byte array
     * @return String The dumped byte array as a String
     */
    public static final String toFFDCString(byte[] toDump)  {
        String result;

        // find out whether all bytes are ASCII and assume
        // that they are therefore a moreorless readable string
        boolean text = true;
        // Only bytes from 32 to 126 count as printable text. An empty array counts as text and
        // yields "".
        for (int i = 0; i < toDump.length; i++) {
            byte b = toDump[i];
            if (b < 32 || b > 126) {
                text = false;
                break;
            }
            text = true;
        }

        if (text) {
            // The bytes are known to be printable ASCII here, so the default charset decodes them
            // one to one.
            result = new String(toDump);
        } else {
            result = toFFDCString(toDump, 0, toDump.length);
        }
        return result;
    }

    /**
     * Dump the bytes from position start up to but not including
     * start+length. Resultant string shows a combination of a
     * hex dump and ASCII text
     *
     * @param toDump The byte array
     * @param start Start position
     * @param length Number of bytes to dump
     * @return String The dumped byte array as a String
     */
    public static final String toFFDCString(byte[] toDump, int start, int length) {

        // The result buffer
        StringBuilder result = new StringBuilder();

        // Number to dump per line of output
        final int BYTES_PER_LINE = 32;

        // Each line holds 32 bytes: a 4-digit hex offset, the hex pairs with a wider gap after the
        // 16th byte, then the same bytes as ASCII with "." for unprintable ones.
        for (int lineStart = 0; lineStart < length; lineStart += BYTES_PER_LINE) {

            int lineEnd = Math.min(lineStart + BYTES_PER_LINE, length);

            // A line. Contains hex dump then reprint as ASCII        
            StringBuilder hex = new StringBuilder();
            StringBuilder ascii = new StringBuilder();

            for (int i = lineStart; i < lineEnd; i++) {

                int b = toDump[start + i];
                // This maps a signed byte to 0..255, e.g. -1 becomes 255 and prints as "ff". 65
                // prints as "41" and 'A'.
                b = (b + 256) % 256;
                int c1 = b / 16;
                int c2 = b % 16;
                hex.append((char)((c1 < 10) ? '0' + c1 : 'a' + c1 - 10));
                hex.append((char)((c2 < 10) ? '0' + c2 : 'a' + c2 - 10));

                if ((b < 32) || (b > 126)) {
                    ascii.append('.');
                } else {
                    ascii.append((char)b);
                }

                // lineStart is a multiple of 32, so this always marks the 16th byte of a line.
                if (i % 32 == 15) {
                    hex.append("  ");
                    ascii.append("  ");
                }
            }

            // The last, shorter line is padded so its ASCII column lines up with full lines.
            int pad = (BYTES_PER_LINE) - (lineEnd - lineStart);

            for (int i = 0; i < pad; i++) {
                hex.append("  ");
                if ((i % BYTES_PER_LINE) == 16)
                    hex.append("  ");
            }

            hex.append("   ");

            // Only the last four hex digits are kept, e.g. the third line from start 0 shows
            // "0040". Offsets of 0x10000 or more show only their low four digits.
            String offset = "0000" + Integer.toHexString(lineStart + start);
            offset = offset.substring(offset.length() - 4);

            result.append(offset);
            result.append(":  ");
            result.append(hex.toString());
            result.append(ascii.toString());
            result.append(LINE_SEPARATOR);
        }
        return result.toString();
    }

    /**
     * Converts the supplied collection to a String.
     *
     * @param aCollection Collection
     * @return String
     */
    private static final String toFFDCString(Collection aCollection) {

        StringBuilder buffer = new StringBuilder();

        buffer.append('{');

        if (aCollection == null) {

            buffer.append("<null>");

        } else {

            Iterator i = aCollection.iterator();
            boolean hasNext = i.hasNext();
            int ctr = 0;
            while (hasNext) {

                Object value = i.next();

                // A self-reference prints a marker instead of recursing. Elements use the
                // single-object form, so nested collections print via their own toString.
                buffer.append((value == aCollection ? "<this list>" : toFFDCStringSingleObject(value))
                        + LINE_SEPARATOR);

                hasNext = i.hasNext();

                if (hasNext && (++ctr) >= MULTIPLE_OBJECT_COUNT_TO_DUMP) {

                    buffer.append("........contd");
                    hasNext = false;
                }

            }

        }

        buffer.append('}');

        return buffer.toString();
    }

    /**
     * Converts the supplied array to a String.
     *
     * @param objects Object[]
     * @return String
     */
    private static final String toFFDCString(Object[] objects) {

        StringBuilder buffer = new StringBuilder();
        buffer.append('{');

        if (objects != null) {

            for (int i = 0; i < objects.length; i++) {

                Object value = objects[i];
                // As for collections, a self-reference prints a marker and nested arrays are not
                // expanded.
                buffer.append(value == objects ? "<this array>" : toFFDCStringSingleObject(value));
                buffer.append(LINE_SEPARATOR);

                if (i + 1 >= MULTIPLE_OBJECT_COUNT_TO_DUMP && i + 1 < objects.length) {
                    buffer.append("........contd");
                    break;
                }

            }
        } else {
            buffer.append("<null>");
        }

        buffer.append('}');

        return buffer.toString();
    }

    /**
     * Converts the supplied map to a String.
     *
     * @param aMap Map
     * @return String
     */
    private static final String toFFDCString(Map aMap) {

        StringBuilder buffer = new StringBuilder();
        buffer.append('{');

        if (aMap == null) {

            buffer.append("<null>");

        } else {

            Iterator i = aMap.entrySet().iterator();
            boolean hasNext = i.hasNext();

            int ctr = 0;

            while (hasNext) {

                Map.Entry entry = (Map.Entry)i.next();

                Object key = entry.getKey();
                Object value = entry.getValue();

                // Keys and values that are the map itself print as "<this map>" to avoid endless
                // recursion.
                buffer.append(key == aMap ? "<this map>" : toFFDCStringSingleObject(key));
                buffer.append("=");
                buffer.append(value == aMap ? "<this map>" : toFFDCStringSingleObject(value));
                buffer.append(LINE_SEPARATOR);

                hasNext = i.hasNext();

                if (hasNext && ++ctr >= MULTIPLE_OBJECT_COUNT_TO_DUMP) {

                    buffer.append("........contd");

                    hasNext = false;
                }

            }

        }

        buffer.append('}');

        return buffer.toString();
    }


}
