/*
 * Plain unit tests of how a path GraphicObject draws in each hand drawing mode and of how Project
 * deletes pages. Drawing goes into an in-memory bitmap, and the test checks which of two sample
 * pixels were painted.
 */
package com.dravenex.virtualboard;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dravenex.virtualboard.drawing.GraphicObject;
import com.dravenex.virtualboard.drawing.PensHolder;
import com.dravenex.virtualboard.drawing.Project;
import com.dravenex.virtualboard.drawing.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /** Draws the path (20,20) (150,20) (150,150) and returns its pixels at the corner and near the start. */
    static String drawPath(int mode) {
        // A fresh ARGB bitmap is all transparent, so any nonzero pixel has been painted.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new GraphicObject(GraphicObject.PATH, new float[]{20, 150, 150}, new float[]{20, 20, 150}, 0, 4,
                0xFF000000, PensHolder.PEN_BASIC, mode).Draw(new Canvas(bitmap), new Paint(), null);
        // The pixel (149,21) lies just inside the corner at (150,20), and (44,20) lies on the
        // first segment.
        return (bitmap.getPixel(149, 21) != 0) + " " + (bitmap.getPixel(44, 20) != 0);
    }

    @Test
    public void normalModeFollowsThePointsAidedModeSmoothsTheCornerOtherModesDrawNothing() {
        assertEquals("true true", drawPath(Screen.HAND_DRAWING_MODE_NORMAL));
        // Aided mode leaves the corner pixel unpainted but still covers the first segment.
        assertEquals("false true", drawPath(Screen.HAND_DRAWING_MODE_AIDED));
        // Mode 2 paints neither pixel.
        assertEquals("false false", drawPath(2));
    }

    @Test
    public void theLastPageIsNeverDeletedAndDeletingTheLastIndexStepsBack() {
        Project project = new Project();
        // Deleting the only page leaves it in place.
        project.deletePage();
        assertEquals(1, project.getPageCount());
        project.addPage(1);
        project.addPage(2);
        // With the current index at the last page, deleting it makes index 1 current, the page
        // added with background 1.
        project.deletePage();
        assertEquals(1, project.getCurrentPageIndex());
        assertEquals(1, project.getCurrentPage().getBackground());
    }
}
