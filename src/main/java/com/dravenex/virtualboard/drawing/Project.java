/*
 * Serializable list of pages with a current_page cursor and metadata (name, id, date). The
 * constructor starts with one page on Screen.DEFAULT_BG_TYPE. addPage appends a page and moves the
 * cursor to it, prevPage and nextPage stop at the ends, and deletePage keeps at least one page.
 * clearProject leaves no page, so getCurrentPage throws until addPage is called.
 */
package com.dravenex.virtualboard.drawing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Project implements Serializable {
	
	public static final long VERSION = 1L;
	
	private static final long serialVersionUID = 1L;

	private ArrayList<Page> pages;
	private String name;
	private int id;
	private Date date;
	private int current_page;
	
	public Project() {
		pages = new ArrayList<Page>();
		name = "";
		id = 0;
		date = new Date();
		current_page = 0;
		addPage(Screen.DEFAULT_BG_TYPE);
	}

	public void addPage(int bg_id) {
		pages.add(new Page(bg_id));
		current_page = pages.size()-1;
	}
	
	public void movePageAfter() {		
	}
	
	public void movePageBefore() {
	}

	public void duplicatePage() {
		System.out.println("Page: duplicate TODO ... current " + current_page + "  Size: " + pages.size());
		// The copy is inserted at the cursor, ahead of the original, and the cursor then points at
		// the copy: pages [A,B] with current 1 become [A,B',B]. Layers are shared with the
		// original through the Page copy constructor.
		pages.add(current_page, new Page(pages.get(current_page)));
	}
	
	public void deletePage() {
		System.out.println("Page: current " + current_page + "  Size: " + pages.size());
		if(pages.size()>1) {
			pages.remove(current_page);
			// Removing the last page moves the cursor back one; with size 3 and current 2, the
			// list shrinks to 2 and current becomes 1.
			if(current_page==pages.size()) current_page--;
		}
	}
	
	public void clearProject() {
		pages.clear();
		current_page = 0;
	}
	
	public void prevPage() {
		if(current_page > 0) {
			current_page--;
		}
	}
	
	public void nextPage() {
		if(current_page < pages.size()-1) { // Only if not last page
			current_page++;
		}
	}
	
	public Page getPage(int index) {
		return pages.get(index);
	}
	
	public Page getCurrentPage() {
		return pages.get(current_page);
	}
	
	public int getCurrentPageIndex() {
		return current_page;
	}
	
	public int getPageCount() {
		return pages.size();
	}
	
	public String getName() {
		return name;
	}

	public int getID() {
		return id;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setID(int id) {
		this.id = id;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public void setCurrentPage(int index) {
		current_page = index;
	}
}
