/*
 * Serializable record of one stroke or shape: its type, parallel coordinate lists x and y, radius,
 * stroke width, colour, pen type and hand-drawing mode. Every constructor funnels into the
 * array-based one, which copies the coordinates into the lists; the single-point forms wrap one
 * point, and the forms without a mode default to Screen.HAND_DRAWING_MODE_AIDED. Draw picks a
 * Paint: for PEN_BASIC it recolours the caller's paint, otherwise it takes the shared PensHolder
 * pen and tints it with updatePenType. It then sets the stroke width and style on that Paint, so
 * the changes stay on it after Draw returns.
 */
package com.dravenex.virtualboard.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class GraphicObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static int LINE = 0;
	public static int RECTANGLE = 1;
	public static int RECTANGLE_FILL = 2;
	public static int CIRCLE = 3;
	public static int CIRCLE_FILL = 4;
	public static int PATH = 5;
	
	private int type;
	/**
	 * Public and mutable so that Layer.addToPath can append points to a growing PATH; both lists
	 * grow together.
	 */
	public ArrayList<Float> x,y;
	private int radius; // Usato per il cerchio
	private int stroke;
	private int color;
	private int pen_type;
	private int hand_drawing_mode;

	// Oggetto singolo ( punto )
	public GraphicObject(int type, float x, float y, int radius, int stroke, int color, int pen_type) {
		this(type, new float[]{x} , new float[]{y}, radius, stroke, color,  pen_type, Screen.HAND_DRAWING_MODE_AIDED);
	}
	
	// Oggetto singolo con handdrawing mode
	public GraphicObject(int type, float x, float y, int radius, int stroke, int color, int pen_type, int hand_drawing_mode) {
		this(type, new float[]{x} , new float[]{y}, radius, stroke, color, pen_type, hand_drawing_mode);
	}
	
	// Oggetto vettoriale
	public GraphicObject(int type, float[] x, float[] y, int radius, int stroke, int color, int pen_type) {
		this(type, x, y, radius, stroke, color, pen_type, Screen.HAND_DRAWING_MODE_AIDED);
	}
	
	// Oggetto vettoriale
	public GraphicObject(int type, float[] x, float[] y, int radius, int stroke, int color, int pen_type, int hand_drawing_mode) {
		this.type = type;
		this.x = new ArrayList<Float>();
		for(int i=0;i<x.length;i++) {
			this.x.add(x[i]);
		}
		this.y = new ArrayList<Float>();
		for(int i=0;i<y.length;i++) {
			this.y.add(y[i]);
		}
		this.radius = radius;
		this.stroke = stroke;
		this.color = color;
		this.pen_type = pen_type;
		this.hand_drawing_mode = hand_drawing_mode;
	}
	
	public int getType() {
		return type;
	}
	
	public int getRadius() {
		return radius;
	}
	
	public int getStroke() {
		return stroke;
	}
	
	public int getColor() {
		return color;
	}
	
	public int getPenType() {
		return pen_type;
	}
	
	public int getHandDrawingMode() {
		return hand_drawing_mode;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	//------------------------------------------------------------------------------------------------------------

	public void Draw(Canvas canvas, Paint paint, PensHolder pens_holder) {
		if(type == LINE) {
			Paint pen;
			if(pen_type == PensHolder.PEN_BASIC) {
				paint.setColor(color);
				pen = paint;
			} else {
				// getPen returns the same Paint object that updatePenType modifies, so the order
				// of these two calls does not matter.
				pen = pens_holder.getPen(pen_type);
				pens_holder.updatePenType(pen_type, color);
			}
			pen.setStrokeWidth(stroke);
			pen.setStyle(Paint.Style.STROKE);
			canvas.drawLine(x.get(0),y.get(0),x.get(1),y.get(1), pen);
		}
		if(type == RECTANGLE) {
			Paint pen;
			if(pen_type == PensHolder.PEN_BASIC) {
				paint.setColor(color);
				pen = paint;
			} else {
				pen = pens_holder.getPen(pen_type);
				pens_holder.updatePenType(pen_type, color);
			}
			pen.setStrokeWidth(stroke);
			pen.setStyle(Paint.Style.STROKE);
			canvas.drawRect(x.get(0),y.get(0),x.get(1),y.get(1), pen);
		}
		if(type == CIRCLE) {
			Paint pen;
			if(pen_type == PensHolder.PEN_BASIC) {
				paint.setColor(color);
				pen = paint;
			} else {
				pen = pens_holder.getPen(pen_type);
				pens_holder.updatePenType(pen_type, color);
			}
			pen.setStrokeWidth(stroke);
			pen.setStyle(Paint.Style.STROKE);
			// This permanently raises the stored radius; for example, radius 2 with stroke 5
			// becomes 5 and is kept on serialization.
			if(radius<stroke)radius=stroke;
			canvas.drawCircle(x.get(0),y.get(0),radius, pen);
		}
		if(type == CIRCLE_FILL) {
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			// Always uses the caller's paint, whatever the pen type, and divides the radius as an
			// int, so radius 7 draws with 3.
			canvas.drawCircle(x.get(0),y.get(0),radius/2, paint);
		}
		if(type == PATH) {
			Path path = new Path();
			if(pen_type == PensHolder.PEN_BASIC) {
				paint.setColor(color);
			} else {
				// The parameter is rebound to the shared pen, so the width and style set below
				// apply to that pen.
				paint = pens_holder.getPen(pen_type);
				pens_holder.updatePenType(pen_type, color);
			}
			paint.setStrokeWidth(stroke);
			paint.setStyle(Paint.Style.STROKE);
			path.moveTo(x.get(0),y.get(0));
			if(hand_drawing_mode == Screen.HAND_DRAWING_MODE_AIDED) {
				for(int i=1;i<x.size()-1;i++) {
					// Each stored point becomes a control point and the midpoint to the next point
					// becomes the end point; for points (0,0), (10,0), (10,10), this draws
					// quadTo((10,0),(10,5)) and then lineTo(10,10). A single-point path only draws
					// a lineTo onto itself.
					path.quadTo(x.get(i),y.get(i),(x.get(i+1)+x.get(i))/2,(y.get(i+1)+y.get(i))/2); // Usato per lisciare la linea
				}
				path.lineTo(x.get(x.size()-1),y.get(y.size()-1));
			}
			if(hand_drawing_mode == Screen.HAND_DRAWING_MODE_NORMAL) {
				// Plain polyline through every stored point, without smoothing.
				for(int i=1;i<x.size()-1;i++) {
					path.lineTo(x.get(i),y.get(i));
				}
				path.lineTo(x.get(x.size()-1),y.get(y.size()-1));
			}
			canvas.drawPath(path, paint);
		}
	}
	
}
