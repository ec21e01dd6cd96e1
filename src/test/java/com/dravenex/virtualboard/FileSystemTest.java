/*
 * Tests of FileSystem's project storage: the counter that picks the next id, the zero-padded names
 * of folders and images, loading that falls back to the backup, and filtered listing of folders.
 * Storage is wiped before each test, and the save helper writes a project both as its main file
 * and as its backup.
 */
package com.dravenex.virtualboard;

import static org.junit.Assert.assertEquals;

import com.dravenex.virtualboard.drawing.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {

    @Before
    public void emptyStorage() {
        // Runs before each test so no project from an earlier test changes the counter or the
        // lists.
        FileSystem.deleteFolder(FileSystem.getAppRootPath());
    }

    static void save(int id, String name) {
        Project project = new Project();
        project.setID(id);
        project.setName(name);
        // The false call writes the .vbp file and the true call writes the .bak copy; the fallback
        // test below needs both.
        FileSystem.saveProjectObject(project, false);
        FileSystem.saveProjectObject(project, true);
    }

    @Test
    public void projectCounterTakesTheFirstFreeId() {
        assertEquals(0, FileSystem.readProjectCounter());
        save(0, "a");
        save(1, "b");
        save(3, "d");
        // With ids 0, 1 and 3 taken, the counter returns the first free id, 2; once 2 is saved as
        // well it returns 4.
        assertEquals(2, FileSystem.readProjectCounter());
        save(2, "c");
        assertEquals(4, FileSystem.readProjectCounter());
    }

    @Test
    public void namesArePaddedWithZeros() {
        // Ids are padded to five digits and longer ids are kept whole; image names are padded to
        // four digits before the extension.
        assertEquals("Project00042", FileSystem.getProjectFolder(42));
        assertEquals("Project123456", FileSystem.getProjectFolder(123456));
        assertEquals("0007.png", FileSystem.createFilenameImage(7, ".png"));
    }

    @Test
    public void loadingFallsBackToTheBackupAndAnUnreadableProjectIsLeftOut() throws Exception {
        save(5, "five");
        String vbp = FileSystem.getAppProjectPath(5) + File.separator + "Project00005.vbp";
        // Overwriting the .vbp file with text that is not a project makes loading fall back to the
        // .bak copy.
        try (FileWriter broken = new FileWriter(vbp)) {
            broken.write("not a project");
        }
        assertEquals("five", FileSystem.loadProjectObject(5).getName());
        new File(FileSystem.getAppProjectPath(5) + File.separator + "Project00005.bak").delete();
        // With the backup gone too, loading returns null and the project list leaves the project
        // out.
        assertEquals(null, FileSystem.loadProjectObject(5));
        assertEquals(0, FileSystem.getProjectsList().size());
    }

    @Test
    public void folderListKeepsTheFilteredFilesAndFoldersOnlyWhenAsked() throws Exception {
        save(0, "a");
        String path = FileSystem.getAppProjectPath(0);
        new File(path, "notes.txt").createNewFile();
        new File(path, "page.png").createNewFile();
        List<String> names = new ArrayList<>();
        // Without folders, only files ending in .png or .vbp are kept, so notes.txt and the .bak
        // copy are left out.
        for (File f : FileSystem.getFilesList(path, new String[]{".png", ".vbp"}, false)) names.add(f.getName());
        names.sort(null);
        assertEquals(List.of("Project00000.vbp", "page.png"), names);
        // With folders included, the same folder gives four entries.
        assertEquals(4, FileSystem.getFilesList(path, new String[]{".png", ".vbp"}, true).size());
        // A folder that does not exist gives null rather than an empty list.
        assertEquals(null, FileSystem.getFilesList(path + "/missing", new String[]{".png"}, true));
    }
}
