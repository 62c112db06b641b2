/*
 * Marks returned to the caller, in page order and then annotation order; getMarks hands out the
 * live list.
 */
package com.wellaza.pdfps.annotation.text;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;

@JbsfResponseObject
public class MarkList {
	
	ArrayList<Mark> marks = new ArrayList<Mark>(); 

	public void add(Mark mark) {
		marks.add(mark);
	}

	public ArrayList<Mark> getMarks() {
		return marks;
	}
}
