package com.ibm.wbe.model;

import com.ibm.icu.text.MessageFormat;
import com.ibm.wbe.logger.Log;

import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A problem or message on a point contained in a WBTK object or derived class.
 */
public class AsProblem
implements Comparable {
    /**
     * A problem/message level.
     */
    public static enum Level
      {OK(' '),INFO('I'),AUDIT('A'),WARNING('W'),ERROR('E'),SEVERE('S');
        /**
         * Constants are declared in ascending severity. isDeployable, isProblem, isFatal, getWorst
         * and compareTo all rely on this order, so reordering changes their results.
         */
        private char m_letter;
          private Level(char letter) {
            // The letter is stored in upper case and isLetter() upper-cases its argument, so 'w'
            // and 'W' both give WARNING.
            m_letter = Character.toUpperCase(letter);
          }
          /*
           * Find the level for the given letter; unknown letters map to ERROR.
           */
          public static Level fromLetter(char letter) {
            for (Level l : values()) {
              if (l.isLetter(letter)) return l;
            }
            // An ID ending in a letter no level uses is treated as ERROR, which makes the problem
            // non-deployable.
            return ERROR;
          }
          public char getLetter() { return m_letter; }
          public boolean isDeployable() {
            // we don't deploy an asset with an error of severity E or S.
            return (compareTo(ERROR)<0);
          }
          public boolean isProblem() {
            // True for AUDIT, WARNING, ERROR and SEVERE. OK and INFO are not problems.
            return (compareTo(INFO)>0);
          }
          public boolean isFatal() {
            // only severe errors are fatal / show stoppers.
            return (compareTo(SEVERE)>=0);
          }
          public boolean isLetter(char letter) {
            return Character.toUpperCase(letter)==m_letter;
          }
        };
    /**
     * point name (main attribute of the point)
     */
    private String     m_locationKey = null;
    private String     m_locationParam = null;
    private Locale     m_locale;
    private String     m_message = null;

    public AsProblem(Locale locale) {
        super();
        setLocale(locale);
    }

    // default constructor
    public AsProblem() {
        this(Locale.getDefault());
    }

    public AsProblem(Locale locale, String key, Object... args) {
        this(locale);
        setMessageKey(key,args);
    }

    // simple constructor
    public AsProblem(String key, Object... args) {
        this();
        setMessageKey(key,args);
    }

    // Orders by level, then by message, then by location key.
    public int compareTo(Object o) {
        // Order is by level, then full message, then location key. Anything that is neither an
        // AsProblem nor a Level compares as less (-1).
        if (o == null) throw new NullPointerException();
        int compare = -1;
        if (o instanceof AsProblem) {
            AsProblem that = (AsProblem) o;
            compare = getLevel().compareTo(that.getLevel());
            if (compare == 0) {
                compare = m_message.compareTo(that.m_message);
                if (compare == 0 && m_locationKey != that.m_locationKey) {
                    compare = (m_locationKey == null) ? -1 : (that.m_locationKey == null) ? 1 : m_locationKey.compareTo(that.m_locationKey);
                }
            }
        }
        if (o instanceof Level) {
            compare = getLevel().compareTo((Level)o);
        }
        return compare;
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        // A problem also equals a Level of the same severity, or a String equal to its full
        // message. findProblem() relies on the String case.
        if (o instanceof Level) {
            return (getLevel().equals((Level)o));
        }
        if (o instanceof String) {
            return (getMessage().equals((String)o));
        }
        if (!(o instanceof AsProblem)) return false;
        AsProblem that = (AsProblem) o;
        return equals(m_locale,that.m_locale)
           &&  equals(m_locationKey,that.m_locationKey)
           &&  equals(m_locationParam,that.m_locationParam)
           &&  equals(m_message,that.m_message);
    }

    protected static boolean equals(Object o1, Object o2) {
        if (o1 == o2) return true;
        if (o1 == null) return false;
        return o1.equals(o2);
    }

    public int hashCode() {
        // The four fields summed here are the same ones equals() compares for two problems.
        int hashCode = m_locale.hashCode();
        if (m_locationKey!=null) hashCode += m_locationKey.hashCode();
        if (m_locationParam!=null) hashCode += m_locationParam.hashCode();
        if (m_message!=null) hashCode += m_message.hashCode();
        return hashCode;
    }

    /**
     * Find the position of the ID/Alert string.
     * An ID should be the first word in a message, and should end with a
     * colon before the end of the whole word.  If the ID is not the first
     * word, then there is no ID.
     */
    protected static int findID(String msg) {
      // Example: "XYZ1W: text" returns 4. "XYZ1W : text" returns 6, because a colon after
      // whitespace still ends the ID. "Two words: x" returns -1. A colon at index 0 returns 0,
      // which getID() treats as no ID.
      boolean first = false;
      for (int ii=0;ii<msg.length();ii++) {
          switch (msg.charAt(ii)) {
              default:
                  if (first) return -1; // already hit whitespace
                  break;
              case ' ':
              case '\t':
              case '\n':
              case '\r':
                  // we are now past the first token on the string
                  first = true;
                  break;
              case ':':
                  // found the end of the ID
                  return ii;
          }
      }
      // the whole message is 1 (or 0) tokens, but no colon.
      return -1;
    }

    public static boolean addUnique(LinkedList<AsProblem> list, AsProblem o) {
      // Duplicates are detected with equals(), so the locale, both location fields and the message
      // must all match. The check is a linear scan.
      if (list.contains(o)) return false;
      list.addLast(o);
      return true;
    }

    public static AsProblem findProblem(LinkedList<AsProblem> list, String key, Object... args) {
        AsProblem out = null;
        for (AsProblem p : list) {
            // The key is formatted in each problem's own locale before the text comparison. A
            // problem created in another locale will not match.
            if (p.equals(p.getMessageByKey(key,args))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Get the ID/Alert of the problem.  ID/Alert is at the beginning of the message if present
     * immediately preceding a colon.
     * @return the ID/Alert or zero-length string if not present.
     */
    public String getID() {
      int iID = findID(m_message);
      if (iID>0) return m_message.substring(0,iID).trim();
      return "";
    }

    /**
     * Get the Level of the problem.  Extracted from the ID if present.
     * @return the Level or OK if none found.
     */
    public Level getLevel() {
      // The level is derived from the message text on every call and is not stored. A message
      // without an ID is OK.
      return toLevel(getID());
    }

    public Locale getLocale() { return m_locale; }

    public String getLocationKey() {
        return m_locationKey;
    }
    public String getLocationParam() {
        return m_locationParam;
    }

    /**
     * Get the Location text of the problem.  Formatted to include both the key and the param.
     * @return The formatted Location text
     */
    public String getLocationText() {
      if (m_locationKey==null&&m_locationParam==null) return "";
      // Example: key K with param "p" gives "<text for K> (p)". A key missing from the strings
      // bundle throws MissingResourceException.
      if (m_locationParam==null||m_locationParam.isEmpty())
          return getString(m_locationKey);
      if (m_locationKey==null||m_locationKey.isEmpty())
          return MessageFormat.format("({0})",new Object[]{m_locationParam});
      return MessageFormat.format("{1} ({0})",new Object[]{m_locationParam,getString(m_locationKey)});
    }

    /**
     * @return the m_message
     */
    public String getMessage() {
        return m_message;
    }

    /**
     * Get the Message of the problem.  The Message stripped of any message ID/Alert if present.
     * @return the Message
     */
    public String getMessageText() {
      return getMessageText(m_message);
    }

    /**
     * Get the Message of the problem.  The Message stripped of any message ID/Alert if present.
     * @return the Message
     */
    public static String getMessageText(String msg) {
      int iID = findID(msg);
      // Drops the ID and its colon: "XYZ1W: disk full" gives "disk full".
      if (iID>0) return msg.substring(iID+1).trim();
      return msg;
    }

    /**
     * Get the Message of the problem with the ID/Alert appended.
     * @return the Message with the ID
     */
    public String getMessageWithID() {
      // The PROBLEM_WITH_ID pattern receives the text as {0} and the ID as {1}.
      return  MessageFormat.format(getString("PROBLEM_WITH_ID"),
          new Object[]{getMessageText(), getID()});
    }


    public String getString(String key) {
      return getString(m_locale,key);
    }

    public static String getString(Locale locale, String key) {
        return ResourceBundle.getBundle("com.ibm.wbe.model.strings",locale).getString(key);
    }

    /**
     * Find the worst Level in the list.
     */
    public static Level getWorstLevel(LinkedList<AsProblem> result) {
      AsProblem p = getWorst(result);
      if (p!=null) return p.getLevel();
      return Level.OK;
    }

    /**
     * Find the worst Problem in the list.
     */
    public static AsProblem getWorst(LinkedList<AsProblem> result) {
      AsProblem worst = null;
      if (result!=null) {
          for (AsProblem problem : result) {
              // A strict comparison means the first of several equally bad problems is returned. A
              // null or empty list gives null, which getWorstLevel() maps to OK.
              if ((worst==null)||(problem.getLevel().compareTo(worst.getLevel())>0)) {
                  worst = problem;
              }
          }
      }
      return worst;
    }

    public boolean isDeployable() {
      return getLevel().isDeployable();
    }

    public boolean isProblem() {
      return getLevel().isProblem();
    }

    public boolean isFatal() {
      return getLevel().isFatal();
    }

    public AsProblem setLocale(Locale locale) {
      // The stored message is not re-translated. The new locale affects only later lookups such as
      // location text and findProblem().
      m_locale = locale;
      return this;
    }

    public AsProblem setLocationKey(String l) {
      // The argument must be non-null, because trim() is called on it.
      m_locationKey = l.trim();
      return this;
    }

    public AsProblem setLocationParam(String l) {
        m_locationParam = l.trim();
        return this;
    }

    protected AsProblem setMessage(String m) {
        // Trimming keeps the ID at index 0. Leading whitespace would make findID() report no ID.
        m_message = m.trim();
        return this;
      }

    protected String getMessageByKey(String key, Object... args) {
        return getMessageByKey("com.ibm.wbe.model.messages", key, args);
    }

    protected String getMessageByKey(String baseName, String key, Object... args) {
        return getMessageByKey(m_locale, baseName, key,args);
    }


    protected static String getMessageByKey(Locale locale, String baseName, String key, Object... args) {
        ResourceBundle rb = ResourceBundle.getBundle(baseName, locale);
        return Log.localiseAndFormatMessage(rb, key, args);
    }

    public AsProblem setMessageKey(String key, Object... args) {
      return setMessage(getMessageByKey(key,args));
    }

    public AsProblem setMessageKey(String baseName, String key, Object... args) {
        return setMessage(getMessageByKey(baseName,key,args));
      }

    /**
     * Change the error level of the problem.
     * <br/>
     * If the problem has an ID, its last character is replaced with the letter
     * for the given level; for OK, which has no letter, the ID is removed.
     *
     * @param newLevel The Level to be changed to.
     */
    public void setErrorLevel(Level newLevel) {
      String currID = getID();
      // A message without an ID has no letter to change, so its level stays OK.
      if (currID.isEmpty()) return;
      if (toLevel(currID)==newLevel) return;
      if (newLevel==Level.OK) {
        m_message = getMessageText();
        return;
      }

      StringBuffer sb = new StringBuffer();
      // Example: ID "XYZ1W" with ERROR gives "XYZ1E" plus the unchanged rest of the message. The
      // substring offset matches because the trimmed message begins with the ID.
      sb.append(currID.substring(0,currID.length()-1));
      sb.append(newLevel.getLetter());
      sb.append(m_message.substring(currID.length()));
      m_message = sb.toString();
    }

    /**
     * Convert an ID (Alert) to its severity Level (if any).
     * @param ID the ID/Alert whose last letter gives the level
     * @return the Level, or OK if the ID is empty
     */
    public static Level toLevel(String ID) {
      if (ID.isEmpty()) return Level.OK;
      // Only the last character counts. An ID such as "XYZ1" that ends in no level letter maps to
      // ERROR.
      return Level.fromLetter(ID.charAt(ID.length()-1));
    }

}
