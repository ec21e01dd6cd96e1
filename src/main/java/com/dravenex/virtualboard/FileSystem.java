/*
 * Maps project IDs to folders and files under a VirtualBoard folder in external storage, and saves
 * and loads Project objects there with Java serialization. Every path helper builds on
 * getAppRootPath, so each project lives in a zero-padded Project folder with Images and
 * Screenshots subfolders. A save writes either the main .vbp file or a .bak copy, and loading
 * falls back to the copy. Listing projects deserializes every project folder, and
 * readProjectCounter uses that list to pick the lowest free ID. A small text file remembers the
 * last project ID, and helpers build timestamped and numbered image filenames.
 */
package com.dravenex.virtualboard;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravenex.virtualboard.drawing.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class FileSystem {

    private static final String app_folder = "VirtualBoard";
    private static final String images_folder = "Images";
    private static final String screenshots_folder = "Screenshots";
    private static final String project_extension = "vbp";
    private static final String project_backup_extension = "bak";
    private static final String project_folder_prefix = "Project";
    private static final String project_last_file = ".project_last";
    private static final String temp_folder = "temp";
    private static final String tmp_share_screenshot_file = "Screenshot.png";

    /**
     * Identifies this storage request in the permission result the activity receives later.
     */
    public static final int REQUEST_READWRITE_STORAGE = 1234;

    public static String getAppStoragePath(){

        // Every path in this class is built on the value of the EXTERNAL_STORAGE environment
        // variable.
        return System.getenv("EXTERNAL_STORAGE");

    }

    public static String getAppRootPath(){

        return getAppStoragePath()+File.separator+app_folder;

    }

    public static String getAppTempPath(){

        return getAppRootPath()+File.separator+temp_folder;

    }

    public static String getAppProjectPath( int project_id){

        return getAppRootPath()+File.separator+getProjectFolder( project_id );

    }

    public static String getAppImagesPath( int project_id){

        return getAppRootPath()+File.separator+getProjectFolder( project_id )+File.separator+images_folder;

    }

    public static String getAppScreenshotsPath( int project_id){

        return getAppRootPath()+File.separator+getProjectFolder( project_id )+File.separator+screenshots_folder;

    }

    /**
     * mkdir creates only the last path level, so this relies on the storage folder already
     * existing; its result is ignored.
     */
    public static void createRootFolder(){

        File directory = new File( getAppRootPath() );

        if( !directory.exists()){

            directory.mkdir();

        }

    }

    public static void createTempFolder(){

        File directory = new File( getAppTempPath() );

        if( !directory.exists()){

            directory.mkdir();

        }

    }

    /**
     * Creates the project folder before Images and Screenshots because mkdir does not create
     * parent folders. Returns false if any mkdir fails, and a folder that already exists counts as
     * success.
     */
    public static boolean createProjectFolders( int project_id){

        boolean ret = true;

        File directory = new File( getAppProjectPath(project_id) );

        if( !directory.exists()){

            ret = directory.mkdir();

        }

        directory = new File( getAppImagesPath(project_id) );

        if( !directory.exists()){

            // mkdir is on the left of && so it still runs after an earlier failure, while that
            // failure is kept in ret.
            ret = directory.mkdir() && ret;

        }

        directory = new File( getAppScreenshotsPath(project_id) );

        if( !directory.exists()){

            ret = directory.mkdir() && ret;

        }

        return ret;
    }

    /**
     * Pads the ID to five digits: 42 becomes Project00042. IDs of five or more digits are left as
     * they are, so 123456 becomes Project123456.
     */
    public static String getProjectFolder( int project_id){

        String folder_ext = ""+project_id;

        int len = folder_ext.length();

        for( int i = 0; i < (5-len); i++ ){

            folder_ext = "0"+folder_ext;

        }

        return project_folder_prefix+folder_ext;

    }

    /**
     * Removes only the direct children of the folder and keeps the folder itself; File.delete
     * fails on non-empty subfolders, so those and their contents remain.
     */
    public static void deleteFiles( String path){

        File directory = new File(path);

        File [] files = directory.listFiles();

        if( files != null ){

            for( int i = 0; i < files.length; i++ ){

                files[i].delete();

            }

        }

    }

    /**
     * Works depth first, emptying each subfolder before deleting it and then the folder itself.
     * For a plain file, listFiles returns null, so only that file is deleted.
     */
    public static void deleteFolder( String path){

        File fileOrDirectory = new File(path);

        File [] files = fileOrDirectory.listFiles();

        if( files != null ){

            for( int i = 0; i < files.length; i++ ){

                if( files[i].isDirectory()){

                    deleteFolder( files[i].getAbsolutePath() );

                }else{

                    files[i].delete();

                }

            }

        }

        fileOrDirectory.delete();

    }

    /**
     * Root and project folders are created first because FileOutputStream does not create parent
     * folders. With backup set, the .bak file is written instead of .vbp. Returns true only after
     * writeObject and close succeed; any IOException, including a non-serializable field, gives
     * false.
     */
    public static boolean saveProjectObject( Project project_object, boolean backup ){

        boolean ret = false;

        FileSystem.createRootFolder();

        // Create folders for project and images
        FileSystem.createProjectFolders(project_object.getID());

        String filename;

        if( backup ){
            filename = FileSystem.getAppProjectPath( project_object.getID() )+File.separator+FileSystem.getProjectFolder( project_object.getID() )+"."+project_backup_extension;
        }else{
            filename = FileSystem.getAppProjectPath( project_object.getID() )+File.separator+FileSystem.getProjectFolder( project_object.getID() )+"."+project_extension;
        }

        System.out.println("FS: save -> "+filename);

        try(FileOutputStream outputstream = new FileOutputStream(filename)){

            ObjectOutputStream oos = new ObjectOutputStream(outputstream);
            oos.writeObject(project_object);

            oos.close();

            ret = true;

        }
        catch (IOException e) {

            System.out.println("FS: Save IO EX");

        }

        return ret;
    }

    /**
     * Reads the .vbp file first and the .bak file only when that read throws or yields null.
     * Returns null when both fail, which getProjectsList treats as "no project here".
     */
    public static Project loadProjectObject( int project_id ){

        String filename = FileSystem.getAppProjectPath( project_id)+File.separator+FileSystem.getProjectFolder( project_id )+"."+project_extension;

        System.out.println("FS: load -> "+filename);

        Project ret = null;

        try (
            FileInputStream inputstream = new FileInputStream(filename);
            ObjectInputStream ois = new ObjectInputStream(inputstream)) {

            ret = (Project) ois.readObject();
            ois.close();

        } catch (IOException e) {

            System.out.println("FS: Load I/O Error "+ret );
            e.printStackTrace();
            ret = null;

        } catch (ClassNotFoundException e) {

            System.out.println("FS: Load Np class found Error "+ret );
            e.printStackTrace();
            ret = null;

        }

        // Fall back to the backup file
        if( ret == null ){

            filename = FileSystem.getAppProjectPath( project_id)+File.separator+FileSystem.getProjectFolder( project_id )+"."+project_backup_extension;

            System.out.println("FS: load -> "+filename);
            try (
                    FileInputStream inputstream = new FileInputStream(filename);
                    ObjectInputStream ois = new ObjectInputStream(inputstream)) {

                ret = (Project) ois.readObject();
                ois.close();

            } catch (IOException e) {

                System.out.println("FS: Load I/O Error "+ret );
                e.printStackTrace();
                return null;

            } catch (ClassNotFoundException e) {

                System.out.println("FS: Load Np class found Error "+ret );
                e.printStackTrace();
                return null;

            }

        }

        return ret;
    }

    /**
     * Returns null when the folder is missing or cannot be listed, otherwise a possibly empty
     * list. Names are matched with a case-sensitive endsWith, and break keeps each file to at most
     * one entry. Directories are checked only inside the extension loop, so an empty extensions
     * array adds nothing, not even folders.
     */
    public static ArrayList<File> getFilesList(String path, String[] extensions, boolean add_dirs ){

        ArrayList<File> mFileList = new ArrayList<File>();

        File directory = new File( path );

        File[] files;

        if( !directory.exists()){

            return null;

        }else{

            files = directory.listFiles();

            if( files == null) {
                return null;
            }

            // Go through files and add to list
            for (File file : files) {

                // Filter for extensions, folders are added if requested
                for( int i = 0; i < extensions.length; i++ ){

                    if( file.getName().endsWith(extensions[i]) || (file.isDirectory() && add_dirs) ){

                        mFileList.add(file);
                        break;

                    }

                }

            }

        }

        return mFileList;

    }

    /**
     * Parses the ID from the name suffix, so Project00042 becomes 42. Non-numeric and negative
     * suffixes are skipped. Each match is fully deserialized, and a folder whose files both fail
     * to load is left out. Returns an empty list when the root cannot be listed.
     */
    public static ArrayList<Project> getProjectsList(){

        File root_dir = new File ( getAppRootPath());

        ArrayList<Project> prj_info_list = new ArrayList<>();

        Project p = null;
        int id;

        File[] files = root_dir.listFiles();

        if( files == null ){

            return prj_info_list;

        }

        for( int i = 0; i < files.length; i++ ){
            // Project Folder
            if( files[i].getName().startsWith(getProjectFolderPrefix())){

                id = -1;

                try{
                    id = Integer.parseInt( files[i].getName().substring( getProjectFolderPrefix().length()));
                }
                catch (Exception e ) {
                    // String is not a Number
                }
                if( id < 0 ){
                    continue;   // Not a valid Projects name
                }

                p = FileSystem.loadProjectObject(id);

                if( p != null ){

                    prj_info_list.add( p );

                }

            }
        }

        return prj_info_list;

    }

    public static String getProjectFolderPrefix(){

        return FileSystem.project_folder_prefix;

    }

    /**
     * Returns the lowest non-negative ID not used by a loaded project. IDs are taken from the
     * deserialized objects, not from folder names.
     */
    public static int readProjectCounter(){

        ArrayList<Project> prj_list = getProjectsList();

        int [] numbers = new int[prj_list.size()];

        // Return if no projects exists
        if( prj_list.size() == 0 ){
            return 0;
        }

        // Write IDs to list
        for( int i = 0; i < prj_list.size(); i++ ){
            numbers[i] = prj_list.get(i).getID();
        }

        Arrays.sort( numbers ); // ASC

        //Find missing ID
        int j = 0;

        // i and j advance together while the sorted IDs match 0, 1, 2 and so on. For {0,1,3}, i=2
        // meets 3 and 2 is returned.
        for( int i = 0; i <= numbers[numbers.length-1]; i++ ){
            if( numbers[j] != i ){

                return i;

            }
            j++;
        }

        // Reached only when 0 to the largest ID are all in use, so {0,1,2} returns 3.
        return numbers[numbers.length-1]+1;

    }

    /**
     * Overwrites the file with the ID as decimal text; any exception makes the result false.
     */
    public static boolean writeLastProjectID( int last_project_id ){

        boolean ret = false;

        FileSystem.createRootFolder();

        File info_file = new File( FileSystem.getAppRootPath()+File.separator+project_last_file);

        try {
            info_file.createNewFile();

            FileWriter fw = new FileWriter( FileSystem.getAppRootPath()+File.separator+project_last_file);  // filename

            fw.write(""+last_project_id);

            fw.close();

            ret = true;

        } catch (Exception e) {

            ret = false;

        }

        return ret;

    }

    /**
     * Reads only the first line. Returns -1 when the file is missing, empty or not an integer.
     */
    public static int readLastProjectID(){

        int ret = -1;

        File info_file = new File( FileSystem.getAppRootPath()+File.separator+project_last_file);

        if( !info_file.exists()){

            return ret;

        }

        Scanner s = null;

        try {

            s = new Scanner(info_file);

            String line = s.nextLine();

            ret = Integer.parseInt(line);

            s.close();

        } catch ( Exception e) {

            ret = -1;

            if( s != null ) s.close();

        }

        return ret;
    }

    /**
     * Requests both permissions when either is missing. The request is asynchronous, and both
     * branches return true, so the return value does not show whether access was granted.
     */
    public static boolean checkPermissions( MainActivity actual_activity ){

        int result_read = ContextCompat.checkSelfPermission( actual_activity, Manifest.permission.READ_EXTERNAL_STORAGE );
        int result_write = ContextCompat.checkSelfPermission( actual_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result_read != PackageManager.PERMISSION_GRANTED || result_write != PackageManager.PERMISSION_GRANTED ) {

            ActivityCompat.requestPermissions(actual_activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READWRITE_STORAGE);

            return true;

        }

        return true;

    }

    public static String getTempShareScreenshotFile(){

        return tmp_share_screenshot_file;

    }

    /**
     * Builds img_ plus a dd-MM-yyyy_(HH-mm-ss) timestamp plus the extension; two calls within the
     * same second give the same name.
     */
    public static String createFilename( String extension ){

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_(HH-mm-ss)");

        return "img_"+sdf.format (new java.util.Date())+extension;

    }

    /**
     * Pads to four digits, so 3 with .png becomes 0003.png; numbers of four or more digits are
     * left as they are. Export reads page images under these names.
     */
    public static String createFilenameImage( int number, String extension ){

        String image_ext = ""+number;

        int len = image_ext.length();

        for( int i = 0; i < (4-len); i++ ){

            image_ext = "0"+image_ext;

        }

        return image_ext+extension;

    }
    
}
