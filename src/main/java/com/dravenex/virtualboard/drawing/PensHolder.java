/*
 * Builds three preconfigured Paints indexed by PEN_CHALK, PEN_MARKER and PEN_ERASER and hands them
 * to GraphicObject.Draw. The Paints are shared by every stroke of their type, so updatePenType
 * must recolour one before each use. Chalk and eraser paint with a repeating bitmap texture, and
 * ChangeEraserTexture makes the eraser texture follow the page background. PEN_BASIC (-1) has no
 * slot; GraphicObject handles it with the caller's paint, and passing it to getPen would throw
 * ArrayIndexOutOfBoundsException.
 */
package com.dravenex.virtualboard.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.dravenex.virtualboard.R;

public class PensHolder {
	
	// Tipi di penna
	public static int PEN_BASIC = -1;
	public static int PEN_CHALK = 0;
	public static int PEN_MARKER = 1;
	public static int PEN_ERASER = 2;
	
	/**
	 * Must equal the highest pen index plus one so that the arrays cover PEN_ERASER (2).
	 */
	private int LEN = 3; // Numero di matite
	
	private Paint[] pen_paints;
	private Bitmap[] textures;
	private Shader[] shaders;

	private Context context;
	private Screen screen;
	
	public PensHolder(Context context, Screen screen) {
		this.context = context;
		this.screen = screen;
		pen_paints = new Paint[LEN];
		textures = new Bitmap[LEN];
		shaders = new Shader[LEN];
		// Gesso
		textures[PEN_CHALK] = BitmapFactory.decodeResource(context.getResources(), R.raw.chalk);
		// REPEAT tiling lets the texture cover strokes anywhere on the canvas, whatever their
		// size.
		shaders[PEN_CHALK] = new BitmapShader(textures[PEN_CHALK], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		pen_paints[PEN_CHALK] = new Paint();
		pen_paints[PEN_CHALK].setShader(shaders[PEN_CHALK]);
		pen_paints[PEN_CHALK].setStrokeCap(Paint.Cap.ROUND);
		pen_paints[PEN_CHALK].setStrokeJoin(Paint.Join.ROUND);
		// Pennarello
		pen_paints[PEN_MARKER] = new Paint();
		pen_paints[PEN_MARKER].setStrokeCap(Paint.Cap.SQUARE);
		pen_paints[PEN_MARKER].setStrokeJoin(Paint.Join.BEVEL);
		// Gomma
		textures[PEN_ERASER] = BitmapFactory.decodeResource(context.getResources(), R.raw.whiteboard);
		shaders[PEN_ERASER] = new BitmapShader(textures[PEN_ERASER], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		pen_paints[PEN_ERASER] = new Paint();
		pen_paints[PEN_ERASER].setShader(shaders[PEN_ERASER]);
		pen_paints[PEN_ERASER].setStrokeCap(Paint.Cap.ROUND);
		pen_paints[PEN_ERASER].setStrokeJoin(Paint.Join.ROUND);
		// Runs after all three Paints exist, because it dereferences every slot.
		for(int i=0;i<LEN;i++) {
			pen_paints[i].setAntiAlias(true);
			pen_paints[i].setDither(true);
		}
	}
	
	public void updatePenType(int pen_type, int color) {
		if(pen_type == PEN_CHALK) {
			// With SRC_ATOP, the colour is painted only where the chalk texture is opaque, so the
			// grain survives the tint.
			pen_paints[pen_type].setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		}
		if(pen_type == PEN_MARKER) {
			pen_paints[pen_type].setColor(color);
			// setColor also overwrites alpha, so the fixed half transparency must be applied after
			// it.
			pen_paints[PEN_MARKER].setAlpha(0x80);
		}
	}
	
	public Paint getPen(int pen_type) {
		return pen_paints[pen_type];
	}
	
	// Permette di cambiare la gomma in base al background scelto
	public void ChangeEraserTexture(int type, Screen screen) {
		if(type == Background.BG_WHITEBOARD) {
			textures[PEN_ERASER] = BitmapFactory.decodeResource(context.getResources(), R.raw.whiteboard);
		}
		if(type == Background.BG_BLACKBOARD) {
			textures[PEN_ERASER] = BitmapFactory.decodeResource(context.getResources(), R.raw.blackboard);
		}
		if(type == Background.BG_GREENBOARD) {
			textures[PEN_ERASER] = BitmapFactory.decodeResource(context.getResources(), R.raw.greenboard);
		}
		// Ruled and squared styles have no texture resource, so the eraser paints with a rendered
		// copy of that background, restoring the pattern where it erases.
		if(type > Background.BG_GREENBOARD) {
			textures[PEN_ERASER] = screen.getBackgrounds().CreateBackgroundImage(type, screen);
		}
		// The old shader still holds the previous bitmap, so a new shader must be built and
		// attached for the new texture to take effect.
		shaders[PEN_ERASER] = new BitmapShader(textures[PEN_ERASER], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		pen_paints[PEN_ERASER].setShader(shaders[PEN_ERASER]);
	}	
}
