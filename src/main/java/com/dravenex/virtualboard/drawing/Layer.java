/*
 * Ordered list of GraphicObjects drawn in insertion order, so later objects paint over earlier
 * ones. The add methods store two-point shapes. startPath appends a one-point PATH, and addToPath
 * extends whatever object is last, so it must follow startPath; on an empty list it throws
 * IndexOutOfBoundsException.
 */
package com.dravenex.virtualboard.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;

public class Layer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<GraphicObject> objects;
	
	public Layer() {
		objects = new ArrayList<GraphicObject>();
	}
	
	// Aggiunge una linea
	public void addLine(float x0, float y0, float x1, float y1, int stroke, int color, int pen_type) {
		objects.add(new GraphicObject(GraphicObject.LINE, new float[]{x0,x1}, new float[]{y0,y1}, 0, stroke, color, pen_type));
	}
	
	public void addRectangle(float x0, float y0, float x1, float y1, int stroke, int color, int pen_type) {
		objects.add(new GraphicObject(GraphicObject.RECTANGLE, new float[]{x0,x1}, new float[]{y0,y1}, 0, stroke, color, pen_type));
	}
	
	/**
	 * Two points are stored, but GraphicObject.Draw uses only the first one together with the
	 * radius.
	 */
	public void addCircle(float x0, float y0, float x1, float y1, int radius, int stroke, int color, int pen_type, boolean fill) {
		objects.add(new GraphicObject(fill ? GraphicObject.CIRCLE_FILL : GraphicObject.CIRCLE, new float[]{x0,x1}, new float[]{y0,y1}, radius, stroke, color, pen_type));
	}
	
	public void startPath(float x0, float y0, int stroke, int color, int pen_type, int hand_drawing_mode) {
		objects.add(new GraphicObject(GraphicObject.PATH, x0, y0, 0, stroke, color, pen_type, hand_drawing_mode));
	}
	
	public void addToPath(float x0, float y0) {
		objects.get(objects.size()-1).x.add(x0);
		objects.get(objects.size()-1).y.add(y0);
	}
	
	public void Draw(Canvas canvas, Paint paint, PensHolder pens_holder) {
		for(int i=0;i<objects.size();i++) {
			objects.get(i).Draw(canvas, paint, pens_holder);
		}
	}
	
	/**
	 * Returns the live list, so callers can modify the layer's contents directly.
	 */
	public ArrayList<GraphicObject> getObjects() {
		return objects;
	}
}
