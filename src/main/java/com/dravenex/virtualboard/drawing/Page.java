/*
 * Holds a page's layers, a separate undo_layers list and its background id. The copy constructor
 * builds new lists but shares the same Layer objects, so edits to a layer show in both pages; the
 * getters return the live lists.
 */
package com.dravenex.virtualboard.drawing;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private ArrayList<Layer> layers;
	private ArrayList<Layer> undo_layers;
	private int background;
	
	public Page(int bg_id) {
		layers = new ArrayList<Layer>();
		undo_layers = new ArrayList<Layer>();
		background = bg_id;
	}
	
	public Page(Page page) {
		this(page.getBackground());
		for(int i=0;i<page.layers.size();i++) {
			layers.add(i, page.layers.get(i));
		}
		for(int i=0;i<page.undo_layers.size();i++) {
			undo_layers.add(i, page.undo_layers.get(i));
		}
	}
	
	public void setBackground(int bg_id) {
		background = bg_id;
	} 
	
	public int getBackground() {
		return background;	
	}
	
	public ArrayList<Layer> getLayers() {
		return layers;
	}

	public ArrayList<Layer> getUndoLayers() {
		return undo_layers;
	}
}
