package com.ibm.wbe.db;

import com.ibm.wbe.common.Step;
import com.ibm.wbe.common.WorkflowInfo;
import com.ibm.wbe.logger.Log;
import com.ibm.wbe.model.AsAssetMetaObject;
import com.ibm.wbe.model.AsGuidObject;
import com.ibm.wbe.model.AsTimeBasedMetaObject;
import com.ibm.wbe.protocol.Asset;
import com.ibm.wbe.utils.Date;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Base for a query or row description: named attributes, each with a value, a relational operator
 * and a logical operator joining it to the preceding attribute, plus table, order-by and group-by
 * settings. Subclasses own entry storage. The set methods here only call put, so that storage must
 * already exist when a subclass constructor calls them.
 */
public abstract class AbstractAssetMap {
   /*--------------------------- Common Attributes --------------------------*/

   /**
    * The UUID (unique id) of the asset map. This is an optional parameter which is used as the
    * key when this map is nested in another map.
    */
   protected String              m_uuid                = null;

   /**
    * The name of the table with which the map is associated
    */
   protected String              m_tableName           = null;

   /**
    * The column by which the results to the query, which this AssetMap represents, are sorted.
    */
   protected DbColumn            m_orderByColumn       = null;

   /**
    * GROUP BY columns in the query.
    */
   protected LinkedList<DbColumn>  m_groupByColumns        = null;

   /*------------------------- End Common Attributes ------------------------*/

   private static final Logger      m_logger          = Logger.getLogger(AbstractAssetMap.class.getName(), "com.ibm.wbe.db.messages");

   /**
    * Copies SOAP asset fields into column-named entries with the '=' operator. type and version
    * are written only when present. folder, enabled and locked are always written, with an empty
    * string or 0 as the default, so those columns are never left unset.
    */
   protected void set(Asset soapAsset) {
      put("id",   soapAsset.getId());
      put("name", soapAsset.getName());

      if (soapAsset.hasType())
         put("type", new Integer(soapAsset.getType()));

      if (soapAsset.hasVersion())
         put("version", new Integer(soapAsset.getVersion()));

      if (soapAsset.getCreatetime() != null) {
         Date ct = null;
         try {
            // A timestamp that cannot be parsed falls back to the current time instead of failing
            // the whole conversion.
            ct = new Date(soapAsset.getCreatetime(), 0);
         } catch (ParseException pe) {
            ct = new Date();
         }
         put("createtime", ct.getSQLTimestamp());
      }

      if (soapAsset.getModifytime() != null) {
         Date mt = null;
         try {
            mt = new Date(soapAsset.getModifytime(), 0);
         } catch (ParseException pe) {
            mt = new Date();
         }
         put("modifytime", mt.getSQLTimestamp());
      }

      if (soapAsset.getFolder() != null)
         put("folder", soapAsset.getFolder());
      else
         put("folder", new String());

      // Booleans are stored as 1 or 0; an absent flag is stored as 0.
      if (soapAsset.hasEnabled())
         put("enabled", new Integer(soapAsset.getEnabled() == true?1:0));
      else
         put("enabled", new Integer(0));

      if (soapAsset.hasLock())
         put("locked", new Integer(soapAsset.getLock() == true?1:0));
      else
         put("locked", new Integer(0));

   }


   /**
    * Sentinel values mean "unset": an empty name, type 0 or version -1 is skipped. locked,
    * lockedby and enabled are always put, so a null lock holder becomes an entry with a null
    * value.
    */
   protected void set(AsAssetMetaObject metaObject) {
      put("id",   metaObject.getGUID().toString());

      if (metaObject.getName().length() > 0)
         put("name", metaObject.getName());

      if (metaObject.getType() != AsGuidObject.REPOBJECT_TYPE.UNDEFINED)
         put("type", new Integer(metaObject.getType()));

      if (metaObject.getVersion() != -1)
         put("version", new Integer(metaObject.getVersion()));

      if (metaObject.getCreateTime() != null)
         put("createtime", metaObject.getCreateTime().getSQLTimestamp());

      if (metaObject.getModificationTime() != null)
         put("modifytime", metaObject.getModificationTime().getSQLTimestamp());

      if (metaObject.getFolder() != null)
         put("folder", metaObject.getFolder());
      else
         put("folder", new String());


      put("locked", new Integer(metaObject.isLocked() ?1 : 0));

      put("lockedby", metaObject.getLockHolder());

      put("enabled", new Integer(metaObject.isEnabled() ? 1 : 0));

      // content_size is the String.length() character count, not a byte count. For example, a
      // 10-character string gives 10 whatever encoding is later used. Size and content are written
      // together or not at all.
      String xmlContent = metaObject.getContent();
      if (xmlContent != null) {
         put("content_size", new Integer(xmlContent.length()));
         put("content", xmlContent);
      }
   }

   /**
    * Maps only workflow context, process time and asset id. streamid and workflowid are written as
    * a pair, and only when a context exists.
    */
   protected void set(Step step) {
      WorkflowInfo ctx = step.getWorklowInfo();
      if (ctx != null) {
         put("streamid", ctx.getStreamID().toString());
         put("workflowid", ctx.getWorkflowID().toString());
      }

      if (step.getProcessTime() != null)
         put("processtime", step.getProcessTime().getSQLTimestamp());

      if (step.getEventActionAssetGUID() != null)
         put("assetid", step.getEventActionAssetGUID().toString());
   }

   /**
    * id, info, type and createtime are always written, so getGUID() and getCreateTime() must not
    * return null or a NullPointerException follows. firetime and expiretime are optional.
    */
   protected void set(AsTimeBasedMetaObject metaObj) {

      put("id",
              metaObj.getGUID().toString());

      // The partition id is stored as decimal text, e.g. 7 becomes "7".
      put("info",
              String.valueOf(metaObj.getPartitionID()));

      put("type",
              new Integer(metaObj.getType()));

      WorkflowInfo ctx = metaObj.getWorkflowInfo();
      if (ctx != null) {
         put("streamid", ctx.getStreamID().toString());
         put("workflowid", ctx.getWorkflowID().toString());
      }

      if (metaObj.getFireTime() != null)
         put("firetime",
               metaObj.getFireTime().getSQLTimestamp());

      if (metaObj.getExpireTime() != null)
         put("expiretime",
               metaObj.getExpireTime().getSQLTimestamp());

      put("createtime",
              metaObj.getCreateTime().getSQLTimestamp());


      String xmlContent = metaObj.getContent();
      if (xmlContent != null) {
         put("content_size", new Integer(xmlContent.length()));
         put("content", xmlContent);
      }
   }

   /**
    * Enumeration defining relational operator values.
    */
   public enum Operator {
      /**
       * Each string includes surrounding spaces, so joining column, operator and value text gives
       * e.g. "a >= 5" without extra separators.
       */
      LT(" < "), LTE(" <= "), EQUAL(" = "), NOT_EQUAL(" != "), GTE(" >= "), GT(" > "), LIKE(" like ");

      private final String m_stringValue;

      private Operator(String s) {
         m_stringValue = s;
      }

      @Override
      public String toString() {
         return m_stringValue;
      }
   }

   /**
    * Enumeration defining logical operator values.
    */
   public enum LogicalOperator {
      /**
       * Surrounding spaces allow direct concatenation between conditions, e.g. "a = 1" + AND + "b
       * = 2".
       */
      AND(" and "), OR(" or ");

      private final String m_stringValue;

      private LogicalOperator(String s) {
         m_stringValue = s;
      }

      @Override
      public String toString() {
         return m_stringValue;
      }
   }

   /**
    * Query attribute value nested class. This represents an attribute value and its
    * operator (=, >, <, like etc.) and logical operator with other attributes.
    */
   public class AssetMapEntry implements Cloneable {
      /**
       * The key under which the value is stored in the map.
       */
      public String m_key;

      /**
       * The data associated with the key.
       */
      public Object m_value;

      /**
       * The relational operator.
       */
      public Operator m_operator;

      /**
       * The logical operator.
       */
      public LogicalOperator m_logicalOperator;

      /**
       * Constructor for the nested class AssetMapEntry. Takes all the parameters that are
       * required for the entry. Entries can be set partially later, but at least the key
       * must be set.
       * @param key The key
       * @param value The attribute value
       * @param op The relational operator
       * @param logicalOp The logical operator
       */
      public AssetMapEntry(String key, Object value, Operator op, LogicalOperator logicalOp)
         { if (key == null) {
              // A null key is rejected because the key becomes the map key and is dereferenced by
              // equals and hashCode.
              String message = Log.format(m_logger, "BEER_ASSET_MAP_KEY_NULL_ERROR");
              throw new IllegalArgumentException(message);
           }
           m_key             = key;
           m_value           = value;
           m_operator        = op;
           m_logicalOperator = logicalOp;
         }

      /**
       * Clones the nested class. This leaves the values of parent class and logical parameters intact.
       * @return The clone.
       */
      @Override
      public Object clone()
         { try {
              // super.clone() already copies all four fields, so the copy is shallow: the value
              // object, including a nested map, is shared by both entries.
              AssetMapEntry entry = (AssetMapEntry)super.clone();

              entry.m_key             = m_key;
              entry.m_value           = m_value;
              entry.m_operator        = m_operator;
              entry.m_logicalOperator = m_logicalOperator;

              return entry;
           } catch (CloneNotSupportedException cnse) {
              // Not reached in practice because this class implements Cloneable.
              return null;
           }
         }

      /**
       * Sets the entry fields to the data contained in the supplied object.
       * @param src The source object data from which to fill.
       */
      public void set(AssetMapEntry src)
         { m_key             = src.m_key;
           m_value           = src.m_value;
           m_operator        = src.m_operator;
           m_logicalOperator = src.m_logicalOperator;
         }

      /**
       * Sets *all* the fields contained in this object, except for the key field.
       * @param value The attribute value
       * @param op The relational operator
       * @param logicalOp The logical operator
       */
      public void set(Object value, Operator op, LogicalOperator logicalOp)
         { m_value           = value;
           m_operator        = op;
           m_logicalOperator = logicalOp;
         }

      /**
       * Gets the key name.
       * @return The key name.
       */
      public String getKey()
         { return m_key; }

      /**
       * Gets the value.
       * @return The value.
       */
      public Object getValue()
         { return m_value; }

      /**
       * Gets the operator.
       * @return The operator.
       */
      public Operator getOperator()
         { return m_operator; }

      /**
       * Gets the operator string.
       * @return The operator string.
       */
      public String getOperatorString()
         { return m_operator.toString(); }

      /**
       * Gets the logical operator.
       * @return The logical operator.
       */
      public LogicalOperator getLogicalOperator()
         { return m_logicalOperator; }

      /**
       * Gets the string for the logical operator.
       * @return The string for the logical operator.
       */
      public String getLogicalOperatorString()
         { return m_logicalOperator.toString(); }

      /**
       * Test for equality.
       * @param obj The object to test with.
       * @return True if obj represents the same key.
       */
      @Override
      public boolean equals(Object obj)
         { return obj instanceof AssetMapEntry && m_key.equals(((AssetMapEntry)obj).m_key); }

      /**
       * Gets hashcode.
       * @return The hascode.
       */
      @Override
      public int hashCode()
         { return m_key.hashCode(); }
   }


   /**
    * Makes sure that all the entries from the source are put into this object.
    * @param src The source from which the entries are copied.
    */
   public void putAll(AbstractAssetMap src)
      { Iterator<AssetMapEntry> srcIt = src.entryIterator();
        // Entries go through put, so existing keys are overwritten and the subclass decides the
        // storage. uuid, table name, ordering and grouping are not copied.
        while(srcIt.hasNext() == true) {
           AssetMapEntry entry = srcIt.next();
           put(entry.m_key, entry.m_value, entry.m_operator, entry.m_logicalOperator);
        }
      }


   /**
    * Removes an entry from the nested map.
    * @param key The key for the entry which needs to be removed
    * @return Object The value of the removed entry
    */
   abstract public Object remove (String key);

   /**
    * Removes all of the mappings from this map.
    * The map will be empty after this call returns.
    */
   public void clear()  {
      // Resets only the settings held here; subclasses must also drop their own entries. Clearing
      // m_uuid means the next nesting gets a fresh uuid.
      m_uuid          = null;
      m_tableName     = null;
      m_orderByColumn = null;

      // The list is emptied before it is dropped, so a caller still holding it from
      // getGroupByColumns sees it become empty.
      if (m_groupByColumns != null)
      {
         m_groupByColumns.clear();
         m_groupByColumns = null;
      }
   }

   /**
    * Sets the table Name.
    * @param tableName The table name.
    */
   public void setTableName(String tableName)
      { m_tableName = tableName; }

   /**
    * Gets the table name.
    * @return The table name.
    */
   public String getTableName()
      { return m_tableName; }

   /**
    * Sets the column by which the results of the query, which this AssetMap represents, are sorted.
    * @param orderByCol - the column by which results will be ordered
    */
   public void setOrderByColumn(DbColumn orderByCol)
      { m_orderByColumn = orderByCol; }

   /**
    * Gets the column by which the results to the query, which this AssetMap represents, are sorted.
    * @return the column by which results will be ordered
    */
   public DbColumn getOrderByColumn()
      { return m_orderByColumn; }

    /**
    * Set the column by which the results of the query are grouped together.
    * @param groupByColumn the column by which the results will be grouped
    */
   public void setGroupByColumn(DbColumn groupByColumn)
   {
      // Created lazily: getGroupByColumns returns null until the first add. Columns keep call
      // order, and duplicates are kept.
      if (m_groupByColumns == null)
         m_groupByColumns = new LinkedList<DbColumn>();

      m_groupByColumns.add(groupByColumn);
   }
   /**
    * Get the column(s) by which the results of the query, which this AssetMap represents, are grouped.
    * @return the column(s) by which results of the query are grouped
    */
   public LinkedList<DbColumn> getGroupByColumns()
      { return m_groupByColumns; }

   /**
    * Puts the attribute into the map with the '=' operator. This is the most basic put operation.
    */
   abstract public Object put(String attributeName, Object attributeValue);

   /**
    * Puts the attribute into the map with a specific operator
    * @param op The operator used for relating the key/value pair
    */
   abstract public Object put(String attributeName, Object attributeValue, Operator op);

   /**
    * Puts the attribute into the map with a specific operator and a logical operator with the
    * preceding key/value pair.
    * @param op The operator used for relating the key/value pair
    * @param logicalOp The logical operator
    */
   abstract public Object put(String attributeName, Object attributeValue, Operator op, LogicalOperator logicalOp);

   /**
    * Puts the nested map into this map keeping all query attributes in person.
    * @param nestedAssetMap The map to insert
    * @param logicalOp The logical operator
    */
   abstract public void put(AbstractAssetMap nestedAssetMap, LogicalOperator logicalOp);

   /**
    * Gets an object given a key
    * @param key the key to find and return
    * @return Object the value found corresponding to the key
    */
   abstract public Object get (String key);

   /**
    * Gets an object corresponding to an index
    * @param index index of entry to return
    * @return Object an object corresponding to an index
    */
   abstract public Object get (int index);

   /**
    * Returns true if this map contains a mapping for the specified key.
    * @param key the key to search for
    * @return boolean <b>true</b> if a mapping is found in the map
    */
   abstract public boolean containsKey (String key);

   /**
    * Returns true if this map contains a key value mapping for the specified value.
    * @param value the value to search for
    * @return boolean <b>true</b> if a key value mapping exists for 'value'
    */
   abstract public boolean containsValue (Object value);

   /**
    * Returns the number of entries in this map data structure.
    * @return The number of entries
    */
   abstract public int size();

   /**
    * Returns true if and only if this map data structure is empty
    * @return true if empty, false otherwise
    */
   abstract public boolean isEmpty();

   /**
    * Returns an iterator over this map's entries.
    * @return Iterator an iterator object.
    */
   abstract public Iterator<AssetMapEntry> entryIterator();

   /**
    * Returns an iterator over this map's values.
    * @return Iterator an iterator object.
    */
   abstract public Iterator valueIterator();

   /**
    * Returns an iterator over this map's keys.
    * @return Iterator an iterator object.
    */
   abstract public Iterator<String> keyIterator();
}
