/*
 * Robolectric tests of drawing on the board: hand strokes, the tool, pen and background dialogs,
 * undo, redo and clear, page handling, and how many items the action bar shows. Each test starts a
 * fresh app with App.start and drives the Screen view with touches or menu items. It then checks
 * the Screen's state, the icons of the menu items and the commands sent as datagrams. Coordinates
 * and pen sizes are sent divided by the screen's buffer width and height, so the expected strings
 * are built from getBufferWidth and getBufferHeight.
 */
package com.dravenex.virtualboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.dravenex.virtualboard.drawing.GraphicObject;
import com.dravenex.virtualboard.drawing.Background;
import com.dravenex.virtualboard.drawing.Layer;
import com.dravenex.virtualboard.drawing.PensHolder;
import com.dravenex.virtualboard.drawing.Project;
import com.dravenex.virtualboard.drawing.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import androidx.appcompat.view.menu.MenuItemImpl;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Test
    public void handDrawingMakesOneLayerAndSendsRelativeCoordinates() throws Exception {
        App app = App.start();
        Screen screen = app.activity.screen;
        // The buffer size turns touch points into the sent coordinates, x / w and y / h.
        float w = screen.getBufferWidth(), h = screen.getBufferHeight();
        // Down at (100,100), moves to (110,100) and (111,102), up at (120,120).
        app.stroke(100, 100, 110, 100, 111, 102, 120, 120);
        List<Layer> layers = screen.getLayers();
        assertEquals(1, layers.size());
        GraphicObject path = layers.get(0).getObjects().get(0);
        assertEquals(GraphicObject.PATH, path.getType());
        // The stored path holds x values 100 and 110 only: the move to 111 and the up point at 120
        // are not among its points.
        assertEquals("[100.0, 110.0]", path.x.toString());
        // Only three commands are sent: the move to (111,102) is dropped, while the up point still
        // goes out as "ended".
        assertEquals(List.of("draw,began," + 100 / w + "," + 100 / h, "draw,moved," + 110 / w + "," + 100 / h,
                "draw,ended," + 120 / w + "," + 120 / h), app.received());
    }

    /** The resource a menu item's icon was made from. */
    static int icon(App app, int item) {
        // Returns the resource the icon drawable was made from, so tests can compare it with
        // R.mipmap ids.
        return shadowOf(app.activity.menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void toolDialogSetsToolAndBarIconThenShapesCommitOnTouchUp() throws Exception {
        App app = App.start();
        Screen screen = app.activity.screen;
        float w = screen.getBufferWidth(), h = screen.getBufferHeight();
        app.menu(R.id.btn_tool_type);
        // The third button of the tool dialog selects the rectangle, which sets the tool, shows a
        // toast, swaps the bar icon and sends "set,tool_type,2".
        App.views(app.activity.dialog_tool_type.getView(), DialogToolType.ToolTypeImageButton.class).get(2).performClick();
        assertEquals(Screen.TOOL_TYPE_RECTANGLE, screen.getToolType());
        assertEquals("Rectangle selected", App.toast());
        assertEquals(R.mipmap.tool_rectangle, icon(app, R.id.btn_tool_type));
        assertEquals(List.of("set,tool_type,2"), app.received());

        app.touch(MotionEvent.ACTION_DOWN, 10, 20);
        app.touch(MotionEvent.ACTION_MOVE, 50, 60);
        // A shape is not committed while the finger is down, so after down and move there is still
        // no layer.
        assertEquals(0, screen.getLayers().size());
        app.touch(MotionEvent.ACTION_UP, 80, 90);
        assertEquals(1, screen.getLayers().size());
        GraphicObject rectangle = screen.getLayers().get(0).getObjects().get(0);
        assertEquals(GraphicObject.RECTANGLE, rectangle.getType());
        // The rectangle keeps the down point (10,20) and the up point (80,90) as its corners; the
        // move point (50,60) is not stored.
        assertEquals("[10.0, 80.0] [20.0, 90.0]", rectangle.x + " " + rectangle.y);
        // All three touches are still sent, including the move.
        assertEquals(List.of("draw,began," + 10 / w + "," + 20 / h, "draw,moved," + 50 / w + "," + 60 / h,
                "draw,ended," + 80 / w + "," + 90 / h), app.received());
    }

    @Test
    public void penTypeSizeAndColorDialogsSetThePen() throws Exception {
        App app = App.start();
        Screen screen = app.activity.screen;
        app.menu(R.id.btn_pen_type);
        App.views(app.activity.dialog_pen_type.getView(), DialogPenType.PenTypeImageButton.class).get(2).performClick();
        assertEquals(PensHolder.PEN_CHALK, screen.getPenType());
        assertEquals("Chalk selected", App.toast());
        assertEquals(R.mipmap.type_chalk, icon(app, R.id.btn_pen_type));
        app.menu(R.id.btn_pen_size);
        // The seventh size button sets size 24, which is sent as 24 divided by the buffer width.
        App.views(app.activity.dialog_pen_size.getView(), DialogPenSize.PenSizeImageButton.class).get(6).performClick();
        assertEquals(24, screen.getPenSize());
        app.menu(R.id.btn_pen_color);
        List<DialogPenColor.PenColorImageButton> colors =
                App.views(app.activity.dialog_pen_color.getView(), DialogPenColor.PenColorImageButton.class);
        // The color dialog offers 48 buttons; the twelfth gives 0xFFCC0000, which is sent as
        // decimal RGB 204,0,0.
        assertEquals(48, colors.size());
        colors.get(11).performClick();
        assertEquals(0xFFCC0000, screen.getPenColor());
        assertEquals(List.of("set,pen_type,0", "set,pen_size," + 24f / screen.getBufferWidth(), "set,pen_color,204,0,0"),
                app.received());
    }

    @Test
    public void undoRedoMoveTheLastLayerAndClearEmptiesThePage() throws Exception {
        App app = App.start();
        Screen screen = app.activity.screen;
        // Undo with nothing drawn changes nothing and leaves the undo icon in its off state.
        app.menu(R.id.btn_undo);
        assertEquals(0, screen.getUndoLayers().size());
        assertEquals(R.mipmap.undo_off, icon(app, R.id.btn_undo));
        app.stroke(10, 10, 30, 30, 50, 50);
        app.stroke(60, 60, 80, 80);
        app.received();
        // Undo moves the last of the two stroke layers onto the undo list and turns the redo icon
        // on.
        app.menu(R.id.btn_undo);
        assertEquals(1, screen.getLayers().size());
        assertEquals(1, screen.getUndoLayers().size());
        assertEquals(R.mipmap.redo, icon(app, R.id.btn_redo));
        // Redo moves that layer back, and with the undo list empty the redo icon turns off.
        app.menu(R.id.btn_redo);
        assertEquals(2, screen.getLayers().size());
        assertEquals(R.mipmap.redo_off, icon(app, R.id.btn_redo));
        assertEquals(List.of("undo", "redo"), app.received());

        // Clear empties both the screen's layers and the current page's layers.
        app.menu(R.id.btn_clear);
        assertEquals(0, screen.getLayers().size());
        assertEquals(0, app.activity.screen.getProject().getCurrentPage().getLayers().size());
        List<String> sent = app.received();
        assertEquals("clear", sent.get(0));
        assertEquals("page,background,0", sent.get(sent.size() - 1));
        // Clearing sends eight commands, starting with "clear" and ending by resending background
        // 0.
        assertEquals(8, sent.size());
    }

    @Test
    public void pagesAreAddedDuplicatedDeletedAndBrowsed() throws Exception {
        App app = App.start();
        Project project = app.activity.screen.getProject();
        // A new page becomes the current one, so the counter shows 2/2 and the next icon is off on
        // the last page.
        app.menu(R.id.btn_page_add);
        assertEquals(2, project.getPageCount());
        assertEquals("2/2", app.activity.menu.findItem(R.id.btn_counter).getTitle().toString());
        assertEquals(R.mipmap.page_next_off, icon(app, R.id.btn_next));
        app.menu(R.id.btn_prev);
        assertEquals("1/2", app.activity.menu.findItem(R.id.btn_counter).getTitle().toString());
        assertEquals(R.mipmap.page_next, icon(app, R.id.btn_next));
        // The stroke is drawn on page 1, and duplicating it inserts a copy at index 1 that has the
        // same single layer.
        app.stroke(10, 10, 30, 30);
        app.menu(R.id.btn_page_duplicate);
        assertEquals(3, project.getPageCount());
        assertEquals(1, project.getPage(1).getLayers().size());
        app.menu(R.id.btn_next);
        app.menu(R.id.btn_page_delete);
        // Deleting needs a Yes in the confirmation dialog; after it the counter shows 2/2.
        app.click("Delete page", "Yes");
        assertEquals(2, project.getPageCount());
        assertEquals("2/2", app.activity.menu.findItem(R.id.btn_counter).getTitle().toString());
        app.received();
        app.menu(R.id.btn_page_delete);
        app.click("Delete page", "Yes");
        app.menu(R.id.btn_page_delete);
        // The second of these deletes meets a single page and leaves it in place, yet both deletes
        // send "page,delete".
        app.click("Delete page", "Yes");
        assertEquals(1, project.getPageCount());
        assertEquals(List.of("page,delete", "page,delete"), app.received());
    }

    @Test
    public void backgroundDialogChangesTheCurrentPage() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_page_background);
        // The dialog row is the parent of the "Blackboard" text; clicking it sets BG_BLACKBOARD on
        // the current page and sends "page,background,1".
        View row = App.find(app.activity.dialog_page_background.getView(), "Blackboard");
        ((View) row.getParent()).performClick();
        assertEquals(Background.BG_BLACKBOARD, app.activity.screen.getProject().getCurrentPage().getBackground());
        assertEquals(List.of("page,background,1"), app.received());
    }

    static int actionItems(App app) {
        // Counts the items that must be shown as action buttons in the bar rather than in the
        // overflow menu.
        int count = 0;
        for (int i = 0; i < app.activity.menu.size(); i++) {
            count += ((MenuItemImpl) app.activity.menu.getItem(i)).requiresActionButton() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void narrowBarShowsSevenItemsAndTheProjectIconFollowsSaving() throws Exception {
        App app = App.start();
        // With the default narrow screen, seven items go on the bar.
        assertEquals(7, actionItems(app));
        assertEquals(R.mipmap.menu_project, icon(app, R.id.btn_project_menu));
        app.stroke(10, 10, 30, 30);
        // A stroke marks the project unsaved, and the project menu icon changes to show it.
        assertEquals(R.mipmap.menu_project_not_saved, icon(app, R.id.btn_project_menu));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void wideBarShowsThirteenItems() throws Exception {
        // A wide landscape screen of 1280 by 720 dp puts 13 items on the bar.
        assertEquals(13, actionItems(App.start()));
    }
}
