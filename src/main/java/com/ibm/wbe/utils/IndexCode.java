/*
 * Maps string ids to array slots either with a table-driven CRC over the characters or with
 * String.hashCode. A static block fills a 256-entry table once, and addCrcCharacter folds one byte
 * at a time through it. The main method times both approaches on a million StreamID strings and
 * prints how they spread over ten slots.
 */
package com.ibm.wbe.utils;

import com.ibm.wbe.common.StreamID;

public class IndexCode
{
   private static IndexCode m_indexCode;
   private static int [] m_table;
   private static int ETHERNET_CRC_KEY = 0x04c11db7;

   static {
      // Each entry is the index shifted into the top byte and then run through eight shift steps;
      // whenever the top bit is set before a shift, the key is XORed in afterwards.
      m_table = new int[256];
      for(int iTable = 0 ; iTable < m_table.length; iTable++) {
         int value = iTable << 24;
         for(int iByte = 0; iByte < 8; ++ iByte) {
            boolean isTop = value < 0;
            value = value << 1;
            if(isTop) {
               value = value ^ ETHERNET_CRC_KEY;
            }
         }
         m_table[iTable] = value;
      }
   }

   /**
    * Only the low 8 bits of the character are used, so characters above 0xFF add just their low
    * byte. The top byte of the running code, XORed with that byte, selects the table entry.
    */
   public static int addCrcCharacter(int crcCode, char character)
   {
      int top = (crcCode >> 24) & 0xFF;
      top ^= character & 0xFF;
      crcCode = (crcCode << 8) ^ m_table[top];
      return(crcCode);
   }

   /**
    * Pads with zero characters up to a multiple of four: "abc" gets one zero and "abcd" gets none.
    * An empty id gives 0.
    */
   public static int getCrcCode(String id)
   {
      int crcCode = 0;
      for(int iID = 0 ; iID < id.length(); ++ iID) {
         crcCode = addCrcCharacter(crcCode, id.charAt(iID));
      }
      for(int iID = id.length(); iID % 4 != 0; ++iID) {
         crcCode = addCrcCharacter(crcCode, (char)0);
      }
      return(crcCode);
   }

   /**
    * The remainder keeps the sign of the code, so abs maps it into 0 to arraySize-1; for example,
    * -7 % 10 gives -7, which becomes slot 7.
    */
   public static int getCrcIndex(String id, int arraySize)
   {
      return(Math.abs(getCrcCode(id) % arraySize));
   }

   public static int getHashIndex(String id, int arraySize)
   {
      return(Math.abs(id.hashCode() % arraySize));
   }
   
   /**
    * Both distributions print from slot 9 down to slot 0.
    */
   public static void main(String[] args)
   {
      int testArraySize = 10;
      int testQuantity = 1000000;
      int[] hashDistribution = new int[10];
      long start = System.currentTimeMillis();
      for (int iteration = testQuantity; iteration-- > 0;) {
         hashDistribution[getHashIndex(new StreamID().toString(), testArraySize)]++;
      }
      long end = System.currentTimeMillis();
      System.out.println("Hash Took: " + (end - start) + "ms.");
      
      int[] crcDistribution = new int[10];
      start = System.currentTimeMillis();
      for (int iteration = testQuantity; iteration-- > 0;) {
         crcDistribution[getCrcIndex(new StreamID().toString(), testArraySize)]++;
      }
      end = System.currentTimeMillis();
      System.out.println("CRC Took: " + (end - start) + "ms.");
      
      for(int iDistribution = testArraySize; iDistribution-- > 0;) {
         System.out.print(String.valueOf(hashDistribution[iDistribution]) + " ");
      }
      System.out.println("Hash");
      for(int iDistribution = testArraySize; iDistribution-- > 0;) {
         System.out.print(String.valueOf(crcDistribution[iDistribution]) + " ");
      }
      System.out.println("CRC");
   }
}
