/*
 * Drives the app under Robolectric with native graphics against stub Service Store and Box
 * servers. It signs in to Box, annotates sketch.png with several tools and then draws a new
 * picture. Results are read from decoded images: pixel takes the centre of a cell in a 3 by 3 grid
 * over the drawing view, and column counts matching pixels down one x. localCopy finds the saved
 * file through the Item record in Realm, and the stub's copy, read before and after, shows the
 * server file untouched.
 */
package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntPredicate;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.WebForm;
import stubs.servers.box.BoxServer;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * On Box: a picture is annotated with the pen, the arrow, the rectangle, the eraser and a text, and overwrites
 * its local copy only, the arrow and rectangle in the colour and thickness chosen; a new picture is drawn on the
 * background chosen, refused under a blank name and uploaded as jpg under the name given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotatePictureTest {

    /**
     * Opaque ARGB values compared exactly with decoded pixels; GREEN is the value tapped in the
     * colour dialog as "#FF43A047".
     */
    private static final int YELLOW = 0xFFFFF59D;
    private static final int GREEN = 0xFF43A047;

    private ServiceStoreServer server;
    private BoxServer box;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        // Resets static app state left by earlier tests in the same process before any server or
        // screen starts.
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        box = new BoxServer().start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        box.stop();
        server.stop();
    }

    /** The pixel of the saved picture at the centre of a cell of AppScreen.draw's grid over the view. */
    private static int pixel(Bitmap picture, View view, int cell) {
        float side = Math.min(view.getWidth(), view.getHeight());
        // Cells are numbered 1 to 9 row by row over the largest square centred in the view. For a
        // 300 by 600 view, cell 5 gives x = 150 and y = 150 + 300 * 3 / 6 = 300. The saved bitmap
        // is assumed to have the view's pixel size.
        float x = (view.getWidth() - side) / 2 + side * ((cell - 1) % 3 * 2 + 1) / 6f;
        float y = (view.getHeight() - side) / 2 + side * ((cell - 1) / 3 * 2 + 1) / 6f;
        return picture.getPixel((int) x, (int) y);
    }

    /** How many pixels of the picture's column x pass the test. */
    private static int column(Bitmap picture, int x, IntPredicate test) {
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            if (test.test(picture.getPixel(x, y))) count++;
        }
        return count;
    }

    /** The local copy of an item, where the app keeps it: under the local root at the item's id. */
    private File localCopy(String name) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(screen.activity()));
        try {
            Item item = realm.where(Item.class).equalTo("name", name).findFirst();
            // Backslashes in the item id become slashes, so the id forms a path below the local
            // root.
            return new File(Tools.getLocalRootFolder() + item.getId().replace("\\", "/"));
        } finally {
            realm.close();
        }
    }

    @Test
    public void aPictureIsAnnotatedLocallyAndANewOneIsUploadedUnderItsName() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        screen.tap("Add source").tap("Box").type("source_name_et", "Work box").tap("done_button").tap("Work box");
        WebForm.open(screen);
        WebForm.submit(screen, "login=anna@example.com&password=box-secret");
        // Read before any change, to show at the end that the server's file was never replaced.
        byte[] original = box.find("Projects/sketch.png").getContent();

        // Pen along the top row, then erased on its left half; in the colour and thickness chosen in the toolbar's
        // dialogs an arrow down the left column, a rectangle and, after the eraser, a text.
        screen.tap("Projects").tap("sketch.png").tap("Allow").draw("view", "123").tap("menu_arrow_item");
        // The thickness is raised by dragging across the seek bar from grid cell 4 to cell 6.
        screen.tap("Colour").tap("#FF43A047").tap("Thickness").draw("seekBar_thickness", "46").tap("done_button");
        // The arrow runs from cell 4 to cell 7, and the rectangle from cell 5 to cell 9 as
        // opposite corners.
        screen.draw("view", "47").tap("menu_rectangle_item").draw("view", "59");
        // The eraser clears the pen stroke from cell 1 to cell 2, so cell 1 shows YELLOW again
        // while cell 3 keeps red.
        screen.tap("menu_eraser_item").draw("view", "12");
        screen.tap("menu_enter_text_item").type("annotate_text_et", "Check").tap("done_button");
        View view = screen.activity().findViewById(com.cyravia.mcm.R.id.view);
        screen.back().tap("Yes");

        // The picture is written once, as PNG like the original.
        byte[] saved = Files.readAllBytes(localCopy("sketch.png").toPath());
        // The PNG signature occurs only at offset 0, so the file is not two images written one
        // after the other.
        assertEquals(0, new String(saved, StandardCharsets.ISO_8859_1).lastIndexOf("\u0089PNG"));
        Bitmap annotated = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(YELLOW, pixel(annotated, view, 1));
        assertEquals(Color.RED, pixel(annotated, view, 3));
        assertEquals(GREEN, pixel(annotated, view, 7));
        assertEquals(GREEN, pixel(annotated, view, 9));
        // Between cells 5 and 6 the rectangle's two edges are each more than thrice as thick as the pen's stroke.
        int between = view.getWidth() / 2 + Math.min(view.getWidth(), view.getHeight()) / 6;
        int pen = column(annotated, between, pixel -> pixel == Color.RED);
        assertTrue(pen + " pen pixels", pen > 2 && column(annotated, between, pixel -> pixel == GREEN) > 6 * pen);
        int textPixels = 0;
        // A 28 by 30 pixel box just left of the view's centre, where the text is expected; more
        // than 20 non-YELLOW pixels there count as drawn text.
        for (int x = view.getWidth() / 2 - 30; x < view.getWidth() / 2 - 2; x++) {
            for (int y = view.getHeight() / 2 - 15; y < view.getHeight() / 2 + 15; y++) {
                if (annotated.getPixel(x, y) != YELLOW) textPixels++;
            }
        }
        assertTrue("no text drawn", textPixels > 20);
        assertTrue(screen.text(), screen.shows("downloaded_label: Downloaded"));
        assertArrayEquals(original, box.find("Projects/sketch.png").getContent());

        // A new picture on a blue ruled page: a blank name is refused, then it is saved as jpg and uploaded into the
        // open folder.
        screen.back().tap("sources_fab").tap("New picture").tap("Background colour").tap("#FF1E88E5");
        // The stroke through cells 1, 5 and 9 on the new page is what cell 5 is later checked for,
        // while cell 3 keeps the background.
        screen.tap("Background style").draw("view", "159");
        view = screen.activity().findViewById(com.cyravia.mcm.R.id.view);
        // A name of spaces only counts as blank: the dialog titled File name stays, and Projects
        // keeps its two files.
        screen.back().tap("Yes").type("file_name_et", "  ").tap("Save");
        assertTrue(screen.text(), screen.shows("alertTitle: File name"));
        assertEquals(Arrays.asList("plan.txt", "sketch.png"), box.list("Projects"));
        screen.type("file_name_et", "drawing").tap("Save");
        assertTrue(screen.text(), screen.shows("The file was uploaded"));
        assertTrue(screen.text(), screen.shows("directory_name: drawing.jpg"));
        byte[] uploaded = box.find("Projects/drawing.jpg").getContent();
        // The bytes 0xFF 0xD8 start every JPEG file, so the drawing was encoded as JPEG and not
        // only named so.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
        Bitmap drawing = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertTrue(Color.blue(pixel(drawing, view, 5)) < 64);
        // Cell 3 is the chosen background #FF1E88E5, with blue above 192 and red below 64.
        assertTrue(Color.blue(pixel(drawing, view, 3)) > 192 && Color.red(pixel(drawing, view, 3)) < 64);
        // The column next to the right edge misses the diagonal stroke, so pixels with red above
        // 64 there belong to the page's lines. A count between a 64th and a quarter of the height
        // means lines exist but do not fill the page.
        int lines = column(drawing, view.getWidth() - 2, pixel -> Color.red(pixel) > 64);
        assertTrue(lines + " pixels of lines", lines > view.getHeight() / 64 && lines < view.getHeight() / 4);
    }
}
