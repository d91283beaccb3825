package com.ibm.wbe.db;

public class AggregateOpMap extends AssetMap {
   
   /**
    * Functions enumeration
    */
   public enum Function {
      MAX("MAX");
      
      private final String m_func;
      
      private Function(String func) {
         m_func = func;
      }
      
      @Override
      public String toString() {
         return m_func;
      }
   }

   /**
    * Put operation for attributes with aggregation functions.
    * @param aggFunc the aggregation function to be applied to the attribute
    * @param attributeName name of the attribute
    * @param attributeValue value of the attribute
    * @param op operator used for relating the key/value pair
    */
   public void put(Function aggFunc, String attributeName, Object attributeValue, Operator op)
   {
      // The key becomes the function applied to the column name, e.g. MAX and "version" give
      // "MAX(version)". The condition is always joined with AND.
      put(aggFunc.toString() + "(" + attributeName + ")", attributeValue, op, LogicalOperator.AND);
   }
}
