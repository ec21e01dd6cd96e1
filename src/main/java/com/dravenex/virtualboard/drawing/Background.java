/*
 * Paints ten background styles, either into a new bitmap sized like the Screen buffer or straight
 * onto that buffer's canvas. CreateBackgroundImage allocates the bitmap and hands its canvas to
 * Draw, while Draw falls back to screen.getBuffer() when given a null canvas. Draw picks the
 * pattern by comparing the type with the BG_ constants and derives every spacing from the buffer
 * width and height, so each pattern scales with the buffer. The three Paint fields are shared by
 * all calls, and the Cartesian style changes the text size of axis_line each time it runs.
 */
package com.dravenex.virtualboard.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

// Questa classe crea un bitmap di background o lo renderizza sul buffer
// dell'oggetto Screen che gli viene passato.
public class Background {

	public static int BG_WHITEBOARD = 0;		// Lavagna bianca senza linee
	public static int BG_BLACKBOARD = 1;		// Lavagna nera
	public static int BG_GREENBOARD = 2;		// Lavagna verde
	public static int BG_SQUARE_LITTLE = 3;		// Sfondo a quadretti piccoli
	public static int BG_SQUARE_BIG = 4;		// Sfondo a quadretti grandi
	public static int BG_LINE_LITTLE1 = 5;		// Sfondo a righe (due righe e una interlinea) + margine
	public static int BG_LINE_LITTLE2 = 6;		// Sfondo a righe (due righe ravvicinate e una interlinea) + margine
	public static int BG_LINE_BIG = 7;			// Sfondo a righe grosse con un pò di margine
	public static int BG_COMMERCIAL = 8;		// Sfondo a righe alternate con colonne fitte
	public static int BG_CARTESIAN_AXES = 9;	// Sfondo a quadretti con assi cartesiani
	
	/**
	 * Used for every grid and ruling line; no stroke width is set, so it keeps the Paint default
	 * hairline width.
	 */
	Paint normal_line = new Paint() {{setColor(0xFF7A7C84);setDither(true);setStyle(Paint.Style.STROKE);setXfermode(null);setAlpha(0xFF);}};
	/**
	 * Draws the single vertical margin of the three ruled styles.
	 */
	Paint margin_line = new Paint() {{setColor(0xFFEE00EE);setDither(true);setStyle(Paint.Style.STROKE);setXfermode(null);setAlpha(0xFF);}};
	/**
	 * FILL_AND_STROKE lets this one Paint draw the axes, fill the arrowheads and draw the axis
	 * letters.
	 */
	Paint axis_line = new Paint() {{setColor(0xFF333333);setDither(true);setStyle(Paint.Style.FILL_AND_STROKE);setXfermode(null);setAlpha(0xFF);setStrokeWidth(3.0f);}};
		
	/**
	 * Returns a bitmap owned by the caller; the Screen buffer is untouched because Draw receives a
	 * non-null canvas.
	 */
	public Bitmap CreateBackgroundImage(int type, Screen screen) {
		Bitmap background = Bitmap.createBitmap(screen.getBufferWidth(), screen.getBufferHeight(), Bitmap.Config.ARGB_8888);
		Canvas background_canvas = new Canvas(background);
		Draw(type, screen, background_canvas);
		return background;
	}
	
	/**
	 * The type tests are not chained with else, but a type equal to one constant matches only that
	 * block; a type matching no constant draws nothing and leaves the canvas as it was.
	 */
	public void Draw(int type, Screen screen, Canvas alternate_buffer) {
		int screen_width = screen.getBufferWidth();
		int screen_height = screen.getBufferHeight();	
		Canvas canvas = (alternate_buffer != null) ? alternate_buffer : screen.getBuffer();  

		if(type == BG_WHITEBOARD) {
			// Riempie di bianco
			canvas.drawColor(0xFFFFFFFF);
		}
		if(type == BG_BLACKBOARD) {
			// Riempie di nero
			canvas.drawColor(0xFF212121);
		}
		if(type == BG_GREENBOARD) {
			// Riempie di verde
			canvas.drawColor(0xFF8AB388);
		}
		if(type == BG_SQUARE_LITTLE) {
			canvas.drawColor(0xFFFFFFFF);
			// Disegna linee verticali
			float step_row = (float)screen_width / 48.0f, step_col = (float)screen_height / 28.0f;
			// 48*2.5 makes i run from 0 to 119; lines whose x exceeds the width fall outside the
			// canvas.
			for(int i = 0; i < 48*2.5f; i++) {
				canvas.drawLine(i * step_row + step_row / 4.0f, 0.0f, i * step_row + step_row / 4.0f, screen_height, normal_line);
			}
			// Disegna linee orizzontali
			for(int i = 0; i < 30; i++) {
				canvas.drawLine(0.0f, i * step_col + step_col / 4.0f, screen_width, i * step_col + step_col / 4.0f, normal_line);
			}
		}
		if(type == BG_SQUARE_BIG) {
			canvas.drawColor(0xFFFFFFFF);
			// Disegna linee verticali
			float step_row = (float)screen_width / 24.0f, step_col = (float)screen_height / 14.0f;
			for(int i = 0; i < 24*2.5f; i++) {
				canvas.drawLine(i * step_row + step_row / 4.0f, 0.0f, i * step_row + step_row / 4.0f, screen_height, normal_line);
			}
			// Disegna linee orizzontali
			for(int i = 0; i < 14*1.125f; i++) {
				canvas.drawLine(0.0f, i * step_col + step_col / 4.0f, screen_width, i * step_col + step_col / 4.0f, normal_line);
			}
		}
		if(type == BG_LINE_LITTLE1) {
			canvas.drawColor(0xFFFFFFFF);
			// Rulings come in groups of three lines with gaps of a full step, 0.64 step and a full
			// step; with a height of 1080, step_col is 60 and lines land at y = 15, 75, 113.4,
			// 173.4, 233.4.
			float n_col = 32.0f, n_row = 18.0f;
			float step_row = (float)screen_width / n_col, step_col = (float)screen_height / n_row;
			float move=0.0f;
			for(int i = 0; i < 20; i++) {
				canvas.drawLine(0.0f, move+step_col / 4.0f, screen_width, move+step_col / 4.0f, normal_line);
				if(i%3==0) move+=step_col;
				if(i%3==1) move+=step_col*0.64f;
				if(i%3==2) move+=step_col;
			}
			// Faint columns every fourth step starting at 1.3 steps, for i = 0, 4, …, 48, which is
			// 13 lines; the first one coincides with the margin.
			for(int i = 0; i < 50; i+=4) {
				canvas.drawLine(i * step_row + step_row * 1.3f, 0.0f, i * step_row + step_row * 1.3f, screen_height, normal_line);
			}
			// The margin is drawn after the grid so it covers the normal line at the same x.
			canvas.drawLine(1.3f * step_row, 0.00f, 1.3f * step_row, screen_height, margin_line);
		}
		if(type == BG_LINE_LITTLE2) {
			canvas.drawColor(0xFFFFFFFF);
			float n_col = 32.0f, n_row = 19.0f;
			float step_row = (float)screen_width / n_col, step_col = (float)screen_height / n_row;
			float move = 0.0f;
			// Same three-line grouping as BG_LINE_LITTLE1, but with a tighter 0.44-step gap and a
			// tenth-of-a-step offset from the top.
			for(int i = 0; i < 25; i++) {
				canvas.drawLine(0.0f, move + step_col / 10.0f, screen_width, move + step_col / 10.0f, normal_line);
				if(i%3==0) move+=step_col;
				if(i%3==1) move+=step_col*0.44f;
				if(i%3==2) move+=step_col;
			}
			canvas.drawLine(1.3f * step_row, 0.00f, 1.3f * step_row, screen_height, margin_line);
		}
		if(type == BG_LINE_BIG) { 
			canvas.drawColor(0xFFFFFFFF);
			float n_col = 32.0f, n_row = 16.0f;
			float step_row = (float)screen_width / n_col, step_col = (float)screen_height / n_row;
			for(int i = 0; i < n_row; i++) {
				canvas.drawLine(0.0f, i * step_col + step_col / 4.0f, screen_width, i * step_col + step_col / 4.0f, normal_line);
			}
			canvas.drawLine(1.3f * step_row, 0.00f, 1.3f * step_row, screen_height, margin_line);
		}
		// Horizontal rules on every other step (14 lines offset by 0.8 step), crossed by the same
		// dense verticals as BG_SQUARE_LITTLE.
		if(type == BG_COMMERCIAL) {
			canvas.drawColor(0xFFFFFFFF);
			float step_row = (float)screen_width / 48.0f, step_col = (float)screen_height / 28.0f;
			for(int i = 0; i < 28; i+=2) {
				canvas.drawLine(0.0f, i * step_col + 0.8f*step_col, screen_width, i * step_col + 0.8f*step_col, normal_line);
			}
			for(int i = 0; i < 48*2.5f; i++) {
				canvas.drawLine(i * step_row + step_row / 4.0f, 0.0f, i * step_row + step_row / 4.0f, screen_height, normal_line);
			}
		}
		if(type == BG_CARTESIAN_AXES) {
			canvas.drawColor(0xFFFFFFFF);
			float center_y = (float)screen_height / 2.0f;
			float center_x = (float)screen_width / 2.0f;
			float arrow_width = screen_width * 0.01f;
			float arrow_width_2 = arrow_width / 2.0f;
			float arrow_height = screen_height * 0.02f;
			float arrow_height_2 = arrow_height / 2.0f;
			// Grid lines are placed relative to the centre, so one vertical and one horizontal
			// line pass exactly through the origin where the axes are drawn.
			float step_row = (float)screen_width / 16.0f, step_col = (float)screen_height / 10.0f;
			for(int i = -16; i < 16; i++) {
				// Linee verticali
				canvas.drawLine(step_row * i + center_x, 0.0f, step_row * i + center_x, screen_height, normal_line);
			}
			for(int i = -10; i < 10; i++) {
				// Linee orizzontali
				canvas.drawLine(0.0f, center_y + step_col * i, screen_width, center_y + step_col * i, normal_line);
			}
			// Text size follows the arrow width; a width of 1920 gives an arrow_width of 19.2 and
			// a text size of 28.8.
			axis_line.setTextSize(arrow_width * 1.5f);
			// Asse X
			canvas.drawLine(0.0f, center_y, screen_width, center_y, axis_line);
			Path arrow_x = new Path();
			arrow_x.reset();
			// Triangle with its tip at the right edge on the X axis and its base one arrow_width
			// to the left.
			arrow_x.moveTo(screen_width, center_y);
			arrow_x.lineTo(screen_width - arrow_width, center_y - arrow_height_2);
			arrow_x.lineTo(screen_width - arrow_width, center_y + arrow_height_2);
			arrow_x.close();
			canvas.drawPath(arrow_x, axis_line);
			canvas.drawText("X", screen_width - arrow_width * 2.0f, center_y + arrow_height * 2.0f, axis_line);
			// Asse Y
			canvas.drawLine(center_x, 0.0f, center_x, screen_height, axis_line);
			Path arrow_y = new Path();	
			arrow_y.reset();
			// Triangle with its tip at the top edge on the Y axis and its base arrow_height below
			// it.
			arrow_y.moveTo(center_x, 0.0f);
			arrow_y.lineTo(center_x - arrow_width_2, arrow_height);
			arrow_y.lineTo(center_x + arrow_width_2, arrow_height);
			arrow_y.close();
			canvas.drawPath(arrow_y, axis_line);
			canvas.drawText("Y", center_x - arrow_width * 2.0f, arrow_height * 2, axis_line);
			// Origine
			canvas.drawText("O", center_x - arrow_width * 1.4f, center_y + arrow_height * 1.4f, axis_line);
		}
	}
}
