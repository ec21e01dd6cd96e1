/*
 * Android View for a drawing board: it renders a page background, the page's layers and a preview
 * layer into an offscreen bitmap, then copies that bitmap onto the view canvas. Touches build
 * strokes and shapes in the current page's layer lists. Each touch also goes to the Connection as
 * a "draw,began/moved/ended,x,y" message, with coordinates divided by the buffer size. init must
 * run first, because it allocates the buffer and sets the connection that every touch and sync
 * step uses. layers and undo_layers are bound to the current page only by updateCurrentProject,
 * which has to run after any load, project swap or page change. syncProject replays the whole
 * project to the peer as batched messages, and saving or loading goes through FileSystem while
 * project_saved tracks unsaved edits.
 */
package com.dravenex.virtualboard.drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dravenex.arlib.utils.arMisc;
import com.dravenex.arlib.utils.arPrivacy;
import com.dravenex.virtualboard.Connection;
import com.dravenex.virtualboard.FileSystem;
import com.dravenex.virtualboard.MainActivity;
import com.dravenex.virtualboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Screen extends View {
	
	// Draw
	public static int TOOL_TYPE_HAND = 0;
	/**
	 * The tool numbers are compared in the touch handlers and are also sent to the peer in
	 * "set,tool_type" messages, so their values are part of what the peer receives.
	 */
	public static int TOOL_TYPE_LINE = 1;
	public static int TOOL_TYPE_RECTANGLE = 2;
	public static int TOOL_TYPE_CIRCLE = 3;
	/**
	 * The hand-drawing mode is passed to Layer.startPath for new strokes and is sent in
	 * "set,hand_drawing_mode" messages.
	 */
	public static int HAND_DRAWING_MODE_AIDED = 0;
	public static int HAND_DRAWING_MODE_NORMAL = 1;
	
	// Defaults
	public static int DEFAULT_BG_TYPE = Background.BG_WHITEBOARD;
	/**
	 * Android ARGB colour int; syncProject and syncLayer send only its three RGB bytes, so the
	 * alpha byte never reaches the peer.
	 */
	public static int DEFAULT_PEN_COLOR = 0xFF0000FF;
	/**
	 * Pen size in buffer pixels. It is sent as a fraction of the buffer width, so 16 on a
	 * 1080-pixel-wide buffer is sent as about 0.0148.
	 */
	public static int DEFAULT_PEN_SIZE = 16;
	public static int DEFAULT_PEN_TYPE = PensHolder.PEN_BASIC;
	public static int DEFAULT_TOOL_TYPE = TOOL_TYPE_HAND;
	
	private Context context;
	private Paint buffer_paint;
	/**
	 * Sized to the display in init; getBufferWidth and getBufferHeight read it, so every
	 * coordinate sent before init has run would dereference null.
	 */
	private Bitmap buffer_image;
	private Canvas buffer;
	private int pen_color;
	private int pen_size;
	private int pen_type;
	private int tool_type;
	private int bg_type;
	private int hand_drawing_mode;
	private Background backgrounds;
	/**
	 * Assigned from the current page in updateCurrentProject and null until then, which is why
	 * onDraw tests it.
	 */
	private ArrayList<Layer> layers;
	private ArrayList<Layer> undo_layers;
	/**
	 * Holds the shape being dragged with the line, rectangle or circle tool; its object at index 0
	 * is the one updated on move and committed on touch up.
	 */
	private Layer preview_layer;
	private PensHolder pens_holder;
	private Connection connection;
	private Project project;
	private boolean project_saved;
	/**
	 * A move is applied only when x or y has changed by at least this many pixels since the last
	 * accepted point, which thins out path points and messages.
	 */
	private static float TOUCH_TOLERANCE = 4;
	private float old_x;
	private float old_y;
	/**
	 * Batch of pending sync messages, each ending in '#'; syncProject resets it to empty before
	 * use and Send flushes it.
	 */
	public String data;
	private boolean local_save;
	
	
	
	
	public Screen(Context context) {
		this(context, null);
	}
	
	public Screen(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Objects
		project = new Project();
		backgrounds = new Background();
		pens_holder = new PensHolder(context, this);
		preview_layer = new Layer();
		
		// Defaults
		bg_type = DEFAULT_BG_TYPE;
		pen_color = DEFAULT_PEN_COLOR;
		pen_size = DEFAULT_PEN_SIZE;
		pen_type = DEFAULT_PEN_TYPE;
		tool_type = DEFAULT_TOOL_TYPE;
		hand_drawing_mode = HAND_DRAWING_MODE_AIDED;
		
		// Buffer & Paint
		buffer_paint = new Paint();
		buffer_paint.setAntiAlias(true);
		buffer_paint.setDither(true);
		buffer_paint.setStyle(Paint.Style.STROKE);
		buffer_paint.setStrokeJoin(Paint.Join.ROUND);
		buffer_paint.setStrokeCap(Paint.Cap.ROUND);
		buffer_paint.setXfermode(null);
		buffer_paint.setAlpha(0xff);
		
		project_saved = true;
		old_x = 0;
		old_y = 0;
		local_save = true;
	}
	
	
	
	
	/**
	 * Must run before any drawing or touch. The Runnable drives the progress dialog through steps
	 * 1 to 4 and posts all view work through runOnUiThread.
	 */
	public void init(DisplayMetrics metrics, Connection connection) {
		// Reservar memoria para el buffer
		buffer_image = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		buffer = new Canvas(buffer_image);
		
		this.connection = connection;
	
		FileSystem.createRootFolder();
		
		// Abrir el último proyecto o uno nuevo
		((MainActivity)context).getDialogProgress().Show(R.string.open_last_project, R.string.loading_, 4, new Runnable() {
			@Override
			public void run() {		
				((MainActivity)context).getDialogProgress().setProgressUi(1); // Leyendo el proyecto
				// With no readable last project, a new one is started through the naming dialog
				// instead of syncing anything.
				if (!loadLastProject()) {
					((MainActivity)context).getDialogProgress().setProgressUi(4);
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
					((MainActivity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// -1 tells newProject to take the ID from the stored project counter;
							// first=true makes the name dialog non-cancelable, so a project always
							// gets created.
							newProject(true, -1);
						}
					});
					((MainActivity)context).getDialogProgress().Dismiss(200);
					((MainActivity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((MainActivity)context).privacy.ShowDialog(R.string.privacy_title, R.string.privacy_text, R.string.privacy_dont_ask_again,
							R.string.privacy_laccept, R.string.privacy_linfo, R.string.privacy_lexit, false, arPrivacy.MODE_DEFAULT);
						}
					});
				}
				else {
					((MainActivity)context).getDialogProgress().setProgressUi(2); // Enviando datos iniciales
					((MainActivity)context).SendInit();
					((MainActivity)context).getDialogProgress().setProgressUi(3); // Sincronizando el proyecto
					// The peer is cleared and rebuilt from the loaded project before the local
					// view is bound to it.
					syncProject();
					((MainActivity)context).getDialogProgress().setProgressUi(4); // Abriendo último proyecto
					((MainActivity)context).getDialogProgress().Dismiss(200);
					((MainActivity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Binds layers to the loaded project's current page; until this runs,
							// onDraw draws only background and preview.
							updateCurrentProject();
							((MainActivity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((MainActivity)context).privacy.ShowDialog(R.string.privacy_title, R.string.privacy_text, R.string.privacy_dont_ask_again,
									R.string.privacy_laccept, R.string.privacy_linfo, R.string.privacy_lexit, false, arPrivacy.MODE_DEFAULT);
								}
							});
						}
					});
				}
			}
		});
	}
	
	/**
	 * The index is compared before and after, so at the last page, where it does not change, the
	 * project is not marked unsaved. The layers stay bound to the old page until
	 * updateCurrentProject runs.
	 */
	public void NextPage() {
		int cp = getProject().getCurrentPageIndex();
		getProject().nextPage();
		if (cp != getProject().getCurrentPageIndex()) {
			setProjectHasNotSaved();
		}
	}
	
	public void PrevPage() {
		int cp = getProject().getCurrentPageIndex();
		getProject().prevPage();
		if (cp != getProject().getCurrentPageIndex()) {
			setProjectHasNotSaved();
		}
	}
	
	/**
	 * Each finished stroke or shape is its own Layer, so one undo removes exactly the newest
	 * stroke and pushes it on the undo stack.
	 */
	public void Undo() {
		// Layer del undo
		int count_layers = layers.size();
		if (count_layers > 0) {
			undo_layers.add(layers.get(count_layers-1));
			layers.remove(count_layers-1);
			setProjectHasNotSaved();
			invalidate();
		}
	}
	
	/**
	 * Pops the most recently undone layer back on top. touchStart and touchUp clear undo_layers,
	 * so redo works only until the next new stroke.
	 */
	public void Redo() {
		// Layer del undo
		int count_undo = undo_layers.size();
		if (count_undo > 0) {
			layers.add(undo_layers.get(count_undo-1));
			undo_layers.remove(count_undo-1);
			setProjectHasNotSaved();
			invalidate();
		}
	} 
	
	/**
	 * The preview is emptied too, so a shape in the middle of a drag is dropped rather than left
	 * drawn.
	 */
	public void Clear() {
		// Borrar todos los objetos y layers de undo
		layers.clear();
		undo_layers.clear();
		preview_layer.getObjects().clear();
		setProjectHasNotSaved();
		invalidate();
	}
	
	public boolean isProjectSaved() {
		return project_saved;
	}
	
	public ArrayList<Layer> getLayers() {
		return layers;
	}
	
	public ArrayList<Layer> getUndoLayers() {
		return undo_layers;
	}
	
	public Canvas getBuffer() {
		return buffer;
	}
	
	public int getBufferWidth() {
		return buffer_image.getWidth();
	}
	
	public int getBufferHeight() {
		return buffer_image.getHeight();
	}
	
	public int getPenColor() {
		return pen_color;
	}
	
	public int getPenSize() {
		return pen_size;
	}
	
	public int getPenType() {
		return pen_type;
	}
	
	public int getToolType() {
		return tool_type;
	}
	
	public int getBackgroundType() {
		return bg_type;
	}
	
	public Background getBackgrounds() {
		return backgrounds;
	}
	
	public int getHandDrawingMode() {
		return hand_drawing_mode;
	}
	
	public Project getProject() {
		return project;
	}
	
	public PensHolder getPensHolder() {
		return pens_holder;
	}
	
	public boolean getLocalSave() {
		return local_save;
	}
	
	
	
	
	public void setProject(Project new_project) {
		project = new_project;
	}
	
	public void setPenColor(int color) {
		pen_color = color;
	}
	
	public void setPenSize(int size) {
		pen_size = size;
	}
	
	public void setPenType(int type) {
		pen_type = type;
	}
	
	public void setToolType(int type) {
		tool_type = type;
	}
	
	public void setBackgroundType(int bg_type) {
		this.bg_type = bg_type;
	}
	
	public void setHandDrawingMode(int hand_drawing_mode) {
		this.hand_drawing_mode = hand_drawing_mode;
	}
	
	public void setProjectSaved(boolean saved) {
		project_saved = saved;
	}
	
	public void setLocalSave(boolean local_save) {
		this.local_save = local_save;
	}
	

	
	
	/**
	 * Synchronized with updateCurrentProject: the export and the screenshot capture from a worker
	 * thread into the same buffer, so the UI thread's redraw waits for them and the reverse.
	 */
	@Override 
	protected synchronized void onDraw(Canvas canvas) {
		// No hay proyecto?
		if (project == null) return;
		
		// Guardar el estado del canvas
		canvas.save();
		
		// Dibujar el background
		backgrounds.Draw(project.getCurrentPage().getBackground(), this, null);
		
		// Proyecto sin objetos?
		if (layers != null) {
			// Dibujar los objetos del proyecto
			for (int i = 0; i < layers.size(); i++) {
				// Layers paint in list order, so newer strokes cover older ones; the preview is
				// painted after all of them so a dragged shape stays on top.
				layers.get(i).Draw(buffer, buffer_paint, pens_holder);
			}
		}
		
		// Dibujar el area de interaccion del usuario
		preview_layer.Draw(buffer, buffer_paint, pens_holder);
		
		// Dibujar el buffer en el canvas
		canvas.drawBitmap(buffer_image, 0, 0, null);
		
		// Restaurar el canvas
		canvas.restore();
	}
	
	/**
	 * The hand tool opens its own Layer at once and clears redo, while shape tools only seed the
	 * preview with a zero-size shape whose points are both the touch point. Coordinates are sent
	 * as fractions, so x=540 on a 1080-wide buffer is sent as 0.5.
	 */
	private void touchStart(float x, float y) {
		if (tool_type == TOOL_TYPE_HAND) {
			layers.add(new Layer());
			undo_layers.clear();
			layers.get(layers.size()-1).startPath(x, y, pen_size, pen_color, pen_type, hand_drawing_mode);
		}
		if (tool_type == TOOL_TYPE_LINE) {
			preview_layer.addLine(x, y, x, y, pen_size, pen_color, pen_type);
		}
		if (tool_type == TOOL_TYPE_RECTANGLE) {
			preview_layer.addRectangle(x, y, x, y, pen_size, pen_color, pen_type);
		}
		if (tool_type == TOOL_TYPE_CIRCLE) {
			preview_layer.addCircle(x, y, x, y, 0, pen_size, pen_color, pen_type, false);
		}
		old_x = x;
		old_y = y;
		// Enviar coordenadas relativas
		float vx = x/(float) getBufferWidth();
		float vy = y/(float) getBufferHeight();
		connection.Send("draw,began," + vx + "," + vy);
		((MainActivity)context).updateActionBar();
	}
	
	/**
	 * Throws IndexOutOfBoundsException when there is no layer or preview object to update;
	 * onTouchEvent catches it. Lines and rectangles move their end point at index 1, while a
	 * circle keeps its centre at index 0 and only changes its radius.
	 */
	private void touchMove(float x, float y) throws IndexOutOfBoundsException {
		float dx = Math.abs(x - old_x);
		float dy = Math.abs(y - old_y);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			if (tool_type == TOOL_TYPE_HAND) {
				 layers.get(layers.size()-1).addToPath(x, y);
			}
			if (tool_type == TOOL_TYPE_LINE) {
				preview_layer.getObjects().get(0).x.set(1, x);
				preview_layer.getObjects().get(0).y.set(1, y);
			}
			if (tool_type == TOOL_TYPE_RECTANGLE) {
				preview_layer.getObjects().get(0).x.set(1, x);
				preview_layer.getObjects().get(0).y.set(1, y);
			}
			if (tool_type == TOOL_TYPE_CIRCLE) {
				// The radius is the distance from the centre to the finger, for example centre
				// (100,100) and finger (130,140) give sqrt(900+1600) = 50.
				preview_layer.getObjects().get(0).setRadius(calculateRadius(preview_layer.getObjects().get(0).x.get(0), preview_layer.getObjects().get(0).y.get(0), x, y));
			}
			old_x = x;
			old_y = y;
			// Enviar coordenadas relativas
			float vx = x/(float) getBufferWidth();
			float vy = y/(float) getBufferHeight();
			connection.Send("draw,moved," + vx + "," + vy);
		}
	}

	/**
	 * Shape tools are committed here into a new Layer, using the preview's start point and the
	 * lift point; the hand stroke needs no commit because touchMove built it live. "draw,ended" is
	 * sent with no tolerance check.
	 */
	private void touchUp(float x, float y) throws IndexOutOfBoundsException {
		if (tool_type == TOOL_TYPE_LINE) {
			layers.add(new Layer());
			undo_layers.clear();
			layers.get(layers.size()-1).addLine(preview_layer.getObjects().get(0).x.get(0), preview_layer.getObjects().get(0).y.get(0), x, y, pen_size, pen_color, pen_type);
			preview_layer.getObjects().clear();
		}
		if (tool_type == TOOL_TYPE_RECTANGLE) {
			layers.add(new Layer());
			undo_layers.clear();
			layers.get(layers.size()-1).addRectangle(preview_layer.getObjects().get(0).x.get(0), preview_layer.getObjects().get(0).y.get(0), x, y, pen_size, pen_color, pen_type);
			preview_layer.getObjects().clear();
		}
		if (tool_type == TOOL_TYPE_CIRCLE) {
			layers.add(new Layer());
			undo_layers.clear();
			// The circle is stored with both the lift point and its computed radius.
			layers.get(layers.size()-1).addCircle(preview_layer.getObjects().get(0).x.get(0), preview_layer.getObjects().get(0).y.get(0), x, y, calculateRadius(preview_layer.getObjects().get(0).x.get(0), preview_layer.getObjects().get(0).y.get(0), x, y), pen_size, pen_color, pen_type, false);
			preview_layer.getObjects().clear();
		}
		// Enviar coordenadas relativas
		float vx = x/(float) getBufferWidth();
		float vy = y/(float) getBufferHeight();
		connection.Send("draw,ended," + vx + "," + vy);
		((MainActivity)context).updateActionBar();
	}
	
	/**
	 * Every event marks the project unsaved, even a bare tap. Actions other than down, move and up
	 * are ignored, but true is still returned so the view keeps receiving the gesture.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		// Obtener posicion X,Y
		float x = event.getX();
		float y = event.getY();
		System.out.println("x = "+x+" y = "+y);
		
		setProjectHasNotSaved();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStart(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					touchMove(x, y);
				}
				catch (IndexOutOfBoundsException e) {
					// No hay objeto que actualizar
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				try {
					touchUp(x, y);
				}
				catch (IndexOutOfBoundsException e) {
					// No hay objeto que finalizar
				}
				invalidate();
				break;
		}
		return true;
	}
	
	/**
	 * Euclidean distance truncated to int: (0,0) to (3,4) gives 5, while (0,0) to (1,1) gives
	 * 1.41, which becomes 1.
	 */
	private int calculateRadius(float startx, float starty, float endx, float endy) {
		float diff_x = startx - endx;
		float diff_y = starty - endy;
		return (int) Math.sqrt((diff_x*diff_x) + (diff_y*diff_y)); 
	}
	
	public void setProjectHasSaved() {
		setProjectSaved(true);
	}
	
	public void setProjectHasNotSaved() {
		setProjectSaved(false);
	}
	
	/**
	 * Writes the project twice, once with each flag value, and counts it as saved if either write
	 * succeeds. Only then is the ID recorded as the last project, so that loadLastProject reopens
	 * it.
	 */
	public boolean saveProject() {
		boolean se1 = FileSystem.saveProjectObject(project, true);
		boolean se2 = FileSystem.saveProjectObject(project, false);
		if (se2 || se1) {
			FileSystem.writeLastProjectID(project.getID());
			setProjectHasSaved();
		}
		return se2 || se1;
	}
	
	/**
	 * project is replaced even when loading returns null, and the view stays bound to the old
	 * page's lists until updateCurrentProject runs.
	 */
	public void loadProject(int id) {
		project = FileSystem.loadProjectObject(id);
		if (project != null) {
			FileSystem.writeLastProjectID(project.getID());
			setProjectHasSaved();
		}
	}
	
	public boolean loadLastProject() {
		int id = FileSystem.readLastProjectID();
		// -1 means no last project ID was recorded.
		if (id == -1) return false;
		loadProject(id);
		System.out.println("FS: load last project: " + id + " " + project);
		return project != null;
	}
	
	public void newProject(boolean first, int project_id) {
		int id = FileSystem.readProjectCounter();
		if (project_id != -1) id = project_id;
		// The dialog can be cancelled only when this is not the first project, so at start-up a
		// name must be given.
		ProjectNameDialog(this, id, R.string.project_name, R.string.project_name_msg, true, !first, false);
	}
	
	/**
	 * With single=false the message goes out immediately and the thread sleeps for sleep ms. With
	 * single=true it is appended to data and sent only once data exceeds 2048 characters. Commas
	 * become semicolons so the batch fits into the comma-separated "project,sync," message, and a
	 * flush waits a fixed 30 ms whatever sleep is.
	 */
	public void Send(String message, int sleep, boolean single) {
		if (!single) {
			connection.Send(message);
			wait(sleep);
		}
		else {
			data += message + "#";
			int max_packet = 1024;
			if (data.length() > max_packet*2) {
				data = data.replace(",", ";");
				System.out.println("FS: data length: " + data.length());
				connection.Send("project,sync," + data);
				wait(30); // Esperar 30ms
				data = "";
			}
		}
	}
	
	/**
	 * Blocks the calling thread, and an interruption is swallowed.
	 */
	private void wait(int ms) {
		try {
			Thread.sleep(ms);
		} 
		catch (Exception e) {
		}
	}
	
	/**
	 * The order matters: the peer clears, then rebuilds every page, then jumps to the current
	 * page. The pen and tool messages come last so they undo the per-layer settings that the
	 * replay left behind. For 0xFF0000FF the colour goes out as 0,0,255. The final call uses
	 * single=false so the remaining batch is sent even if it is short or empty.
	 */
	public void syncProject() {
		data = "";
		Send("project,clear", 2, true);
		for (int a=0; a<project.getPageCount(); a++) {
			syncPage(project.getPage(a), 2);
		}
		Send("page,goto," +	project.getCurrentPageIndex(), 2, true);
		Send("set,tool_type,"+tool_type, 2, true);
		Send("set,pen_type,"+pen_type, 2, true);
		Send("set,pen_size,"+ ((float)pen_size)/((float)getBufferWidth()), 2, true);
		Send("set,pen_color,"+((pen_color & 0x00ff0000) >> 16)+","+((pen_color & 0x0000ff00) >> 8)+","+(pen_color & 0x000000ff), 2, true);
		Send("set,hand_drawing_mode,"+hand_drawing_mode, 2, true);
		Send("project,sync," + data.replace(",", ";"), 2, false);
		data = "";
	}
	
	public void syncPage(Page page, int sleep) {
		// The page is announced with its background before its layers replay into it.
		Send("page,add,"+page.getBackground(), sleep, true);
		for (int a=0; a<page.getLayers().size(); a++) {
			syncLayer(page.getLayers().get(a), sleep);
		}
	}
	
	public void syncLayer(Layer layer, int sleep) {

		// Pen settings come only from the layer's first object and are applied to all of its
		// objects.
		if (layer.getObjects().size() > 0) {
			GraphicObject first = layer.getObjects().get(0);
			Send("set,pen_size,"+ ((float)first.getStroke())/((float)getBufferWidth()), sleep, true);
			Send("set,pen_color,"+((first.getColor() & 0x00ff0000) >> 16)+","+((first.getColor() & 0x0000ff00) >> 8)+","+(first.getColor() & 0x000000ff), sleep, true);
			Send("set,pen_type,"+first.getPenType(), sleep, true);
			Send("set,hand_drawing_mode,"+first.getHandDrawingMode(), sleep, true);
		}
		
		for (int b=0; b<layer.getObjects().size(); b++) {
			GraphicObject go = layer.getObjects().get(b);
			if (go.getType() == GraphicObject.LINE) {
				Send("set,tool_type,"+TOOL_TYPE_LINE, sleep, true);
				// Lines, rectangles and circles replay as a began at point 0 and an ended at point
				// 1; no radius is sent for circles.
				Send("draw,began,"+(go.x.get(0)/(float)getBufferWidth())+","+(go.y.get(0)/(float)getBufferHeight()), sleep, true);
				Send("draw,ended,"+(go.x.get(1)/(float)getBufferWidth())+","+(go.y.get(1)/(float)getBufferHeight()), sleep, true);
			}
			if (go.getType() == GraphicObject.RECTANGLE) {
				Send("set,tool_type,"+TOOL_TYPE_RECTANGLE, sleep, true);
				Send("draw,began,"+(go.x.get(0)/(float)getBufferWidth())+","+(go.y.get(0)/(float)getBufferHeight()), sleep, true);
				Send("draw,ended,"+(go.x.get(1)/(float)getBufferWidth())+","+(go.y.get(1)/(float)getBufferHeight()), sleep, true);
			}
			if (go.getType() == GraphicObject.CIRCLE) {
				Send("set,tool_type,"+TOOL_TYPE_CIRCLE, sleep, true);
				Send("draw,began,"+(go.x.get(0)/(float)getBufferWidth())+","+(go.y.get(0)/(float)getBufferHeight()), sleep, true);
				Send("draw,ended,"+(go.x.get(1)/(float)getBufferWidth())+","+(go.y.get(1)/(float)getBufferHeight()), sleep, true);
			}
			if (go.getType() == GraphicObject.PATH) {
				Send("set,tool_type,"+TOOL_TYPE_HAND, sleep, true);
				for (int c=0; c<go.x.size(); c++) {
					// A path replays as began at its first point, moved for each later point and a
					// closing ended at 0,0, so a one-point path sends just began then ended.
					if (c == 0) Send("draw,began,"+(go.x.get(c)/(float)getBufferWidth())+","+(go.y.get(c)/(float)getBufferHeight()), sleep, true);
					else Send("draw,moved,"+(go.x.get(c)/(float)getBufferWidth())+","+(go.y.get(c)/(float)getBufferHeight()), sleep, true);
					if (c == go.x.size()-1) Send("draw,ended,0,0", sleep, true);
				}
			}
		}
	}
	
	/**
	 * Synchronized like onDraw, so the lists are never swapped in the middle of a render. It also
	 * swaps the eraser texture to match the page background.
	 */
	public synchronized void updateCurrentProject() {
		layers = project.getCurrentPage().getLayers();
		undo_layers = project.getCurrentPage().getUndoLayers();
		pens_holder.ChangeEraserTexture(project.getCurrentPage().getBackground(), this);
		invalidate();
		System.out.println("Page: "+project.getCurrentPageIndex()+"/"+project.getPageCount());
	}
	
	/**
	 * Captures the view's drawing cache and writes it as PNG; PNG is lossless, so the quality
	 * value 100 has no effect. The cache is switched off again after the write, and any exception
	 * gives false.
	 */
	public boolean saveScreen(String filename, String path) {
		FileSystem.createRootFolder();
		FileSystem.createProjectFolders(project.getID());
		String f = path + File.separator + filename;
		setDrawingCacheEnabled(true);
		Bitmap drawing = getDrawingCache();
		boolean result = true;
		try (FileOutputStream out = new FileOutputStream(f)) {
			drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e) {
			System.out.println("Save screenshot image error");
			result = false;
		}
		setDrawingCacheEnabled(false);
		return result;
	}
	
	/**
	 * Writes the same capture to a temp file and hands it to the share intent only when the write
	 * succeeded.
	 */
	public boolean shareScreen() {
		String f = FileSystem.getAppTempPath() + File.separator + FileSystem.getTempShareScreenshotFile();
		FileSystem.createRootFolder();
		FileSystem.createTempFolder();
		setDrawingCacheEnabled(true);
		Bitmap drawing = getDrawingCache();
		boolean result = true;
		try (FileOutputStream out = new FileOutputStream(f)) {
			drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e) {
			System.out.println("Save screenshot image to share error");
			result = false;
		}
		setDrawingCacheEnabled(false);
		if (!result) return result;
		return ((MainActivity)context).createIntent(R.string.share_screenshot_, f, "image/png", Intent.ACTION_SEND, true);
	} 
	
	/**
	 * Serves both naming a new project and renaming the current one. For a new name, an ID that
	 * already has a saved project loads that project instead of overwriting it.
	 */
	public void ProjectNameDialog(final Screen screen, final int project_id, int title, int message, final boolean save_project, boolean cancelable, final boolean rename) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(cancelable);
		if (rename) alert.setIcon(R.mipmap.project_folder);
		final EditText input = new EditText(context);
		// Names are limited to 24 characters.
		input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(24)});
		input.setPadding(24, 12, 24, 12);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		if (!rename) {
			String pf = FileSystem.getProjectFolder(project_id);
			// The default name is the default-name string followed by the project folder name
			// minus its folder prefix.
			input.setText(getResources().getString(R.string.project_default_name) + pf.substring(FileSystem.getProjectFolderPrefix().length()));
		}
		else {
			input.setText(getProject().getName());
		}
		// The whole text is selected so that typing replaces the default name.
		input.setSelection(0, input.getText().length());
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (rename) {
					screen.getProject().setName(input.getText().toString());
				}
				if (save_project) {
					if (!rename) {
						// Cargar el proyecto si existe
						if (FileSystem.loadProjectObject(project_id) != null) {
							loadProject(project_id);
							arMisc.Toast(context, R.string.loaded_exists_project, true);
							((MainActivity)context).SendInit();
							((MainActivity)context).SyncProject(false, false);
							// Rebinds the view to the loaded project after the peer has been
							// re-initialised and synced; the return skips creating a new project.
							updateCurrentProject();
							((MainActivity)context).updateActionBar();
							return;
						}
						screen.setProject(new Project());
						screen.getProject().setID(project_id);
						// A new project takes the currently chosen background type for its first
						// page.
						screen.getProject().getCurrentPage().setBackground(getBackgroundType());
						FileSystem.createProjectFolders(project_id);
						screen.getProject().setName(input.getText().toString());
					}
					// A failed save leaves the project marked unsaved and shows a warning toast.
					if (!saveProject()) {
						arMisc.Toast(context, R.string.project_not_saved, true);
						setProjectHasNotSaved();
					}
					else {
						setProjectHasSaved();
					}
				}
				// Renaming keeps the peer's state, so SendInit runs only for a new project;
				// updateCurrentProject then binds the view to its page.
				if (!rename) ((MainActivity)context).SendInit();
				updateCurrentProject();
				((MainActivity)context).updateActionBar();
			}
		});
		alert.show();
	}
	
}
