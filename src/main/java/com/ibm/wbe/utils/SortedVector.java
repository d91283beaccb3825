package com.ibm.wbe.utils;

import java.util.Vector;

public class SortedVector extends Vector {
	private ICompare m_compare;
	private int m_direction = 0;
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;


	private SortedVector() {
	}
	
	public SortedVector(ICompare comp) {
		m_compare = comp;
	}
	
	public SortedVector(ICompare comp, int dir) {
		m_direction = dir;
		m_compare = comp;
	}	



	 /**
	  * Sorts the elements in place using the comparator and direction.
	  */
	 public void sort() {
		  quickSort(0, size()-1);
	 }
	
	 /** 
	  * Recursively perform quicksort. 
	  * 
	  * @param left leftmost element index 
	  * @param right rightmost element index 
	  */
	 private void quickSort(int left, int right) {
		  int i, j;
		  Object pivot1;
		  if (right > left) {
			   pivot1 = elementAt(right);
			   i = left - 1;
			   j = right;
			   do {
				    do {
				        if (m_direction == ASCENDING) {
					  		i++;
				        } else {
					  		i++;
				        }
				   } while (m_direction == ASCENDING ? m_compare.lessThan(elementAt(i), pivot1) : m_compare.greaterThan(elementAt(i), pivot1));
				   
				   do {
					    if (j > 0) {
							if (m_direction == ASCENDING) {
							  	j--;
							} else {
							  	j--;
							}
						} else {
							break;
						}
				   } while (m_direction == ASCENDING ? !m_compare.lessThanOrEqual(elementAt(j), pivot1) : !m_compare.greaterThanOrEqual(elementAt(j), pivot1));
				   
				   if (i < j) {
				   		swap(i, j);
				   }
			  } while (i < j);
			  
			  swap(i, right);
			  quickSort(left, i - 1);
			  quickSort(i + 1, right);
		 }
	 }
	
	 /** 
	  * Swap two elements. 
	  * 
	  * @param loc1 the element 1 index 
	  * @param loc2 the element 2 index 
	  */
	 private void swap(int loc1, int loc2) {
		  Object tmp = elementAt(loc1);
		  setElementAt(elementAt(loc2), loc1);
		  setElementAt(tmp, loc2);
	 }
}
