/*
 * Builds a PDF from a project's page images. createPDF opens a document, loads a TrueType font
 * bundled with pdfbox into the shared font field, and calls createPage once per page. Each
 * createPage call reads that page's PNG from the project's Images folder, sizes a PDF page to the
 * image, draws the image and adds a centred grey footer through createPageFooter. The font field
 * is set only in createPDF, so the other two methods rely on createPDF having run first. The
 * result is saved in the project folder, and the document is closed even when a step throws.
 */
package com.dravenex.virtualboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravenex.virtualboard.drawing.Project;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Export {

    Project project;
    /**
     * Set by createPDF and read by createPageFooter; it stays null until createPDF has loaded it.
     */
    PDFont font;

    public Export( Project new_project ){

        project = new_project;

    }

    public void createPDF() throws IOException {

        // For project ID 7 this resolves to <root>/Project00007/Project00007.pdf.
        String filename = FileSystem.getAppProjectPath( project.getID() )+File.separator+FileSystem.getProjectFolder( project.getID() )+".pdf";

        System.out.println("Create PDF: "+filename);

        PDDocument doc = new PDDocument();

        try
        {

            // Liberation Sans, which pdfbox ships, also writes names that Helvetica's encoding
            // lacks, such as Greek or Cyrillic ones.
            font = PDType0Font.load( doc, PDFBoxResourceLoader.getStream("com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf") );

            // Page numbers start at 1, so the images read are 0001.png, 0002.png and so on; a page
            // count of 0 saves a document with no pages.
            for ( int i = 0; i < project.getPageCount(); i++ ){

                createPage( doc, i+1);
            }

            doc.save(filename);

        }
        finally
        {

            // Sits in finally so the document's resources are released even when a page image
            // fails and save is never reached.
            doc.close();

        }

    }

    public void createPage( PDDocument doc, int page_number ) throws IOException {

        // Page 3 resolves to <project>/Images/0003.png, matching createFilenameImage's four-digit
        // padding.
        String filename = FileSystem.getAppImagesPath( project.getID() )+File.separator+FileSystem.createFilenameImage( page_number, ".png" );

        System.out.println("Add PDF Page: "+filename);

        InputStream in = new FileInputStream(filename);
        float width,height;
        Bitmap image_info = BitmapFactory.decodeFile(filename);
        in.close();

        width = image_info.getWidth();
        height = image_info.getHeight();

        // The page is given the image's pixel size in points, so drawing the image at 0,0 at full
        // width and height covers the page exactly, one pixel per point.
        PDPage page = new PDPage( new PDRectangle( width, height ));

        doc.addPage( page );

        PDImageXObject pdImage = PDImageXObject.createFromFile( filename,doc);
        PDPageContentStream contents = new PDPageContentStream(doc, page);

        contents.drawImage( pdImage, 0, 0, pdImage.getWidth(), pdImage.getHeight() );

        //Page Footer
        String footer_text = project.getName()+" ("+FileSystem.getProjectFolder( project.getID() )+"): "+page_number+"/"+project.getPageCount();

        createPageFooter( contents, footer_text, pdImage.getWidth() );
        
        // The content stream must be closed before the document is saved, or this page's drawing
        // is not written.
        contents.close();
    }

    public void createPageFooter( PDPageContentStream contents, String text, int page_width ) throws IOException {

        // The three integers are 0–255 colour components, so the footer text is drawn in mid grey.
        contents.setNonStrokingColor(100, 100, 100);

        contents.beginText();
        contents.setFont( font, 20 );

        // getStringWidth measures in thousandths of a text-space unit, so dividing by 1000 and
        // multiplying by the font size 20 gives points; a raw width of 5000 becomes 100 points.
        final float width = font.getStringWidth(text) / 1000 * 20;

        // Half the page width minus half the text width centres the text, using integer division
        // for the page half (1001 gives 500); the baseline sits 8 points above the bottom edge.
        contents.newLineAtOffset( (page_width / 2) - (width / 2),8);
        contents.showText(text);
        contents.endText();

    }

}
