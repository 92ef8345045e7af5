/*
 * Wraps FileAccessLayer with a directory that DataPathGenerator computes from a section, a data
 * type and an optional extra name. Object lists are written by emptying the directory and
 * serializing into it, and they are read back only when the directory exists. Images and ints go
 * to the same directory without clearing it. Each call creates a new FileAccessLayer, so the
 * serializer itself holds only the three path parts.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.File;
import java.util.Collection;

import pl.dorvovio.matrix.io.files.DataPathGenerator;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.io.files.FileAccessLayer;
import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.model.SectionType;

/**
 * Reads and writes objects, images and ints in the directory generated for a section,
 * data type and optional extra directory name.
 * @param <T> type of the objects to be serialized
 */
public class FileSerializer<T extends Model> {

    private final SectionType section;
    private DataType data;
    /**
     * Null when the two-argument constructor is used, and passed to DataPathGenerator as is.
     */
    private String extraDirName;

    public FileSerializer(SectionType type, DataType data) {
        this.section = type;
        this.data=data;
    }

    public FileSerializer(SectionType section, DataType data, String spec) {
        this.section=section;
        this.data=data;
        extraDirName=spec;
    }

    /**
     * Redirects every later read and write, because getFile recomputes the path on each call.
     */
    public void setExtraDirName(String extraDirName) {
        this.extraDirName = extraDirName;
    }

    /**
     * Returns the directory, not a single file.
     */
    public File getFile() {
        return DataPathGenerator.generateDirectoryLocation(this.section, data,extraDirName);
    }
    public void writeToFile(Context context, Collection<T> obiekts){
        File directory=getFile();
        // Deleting first keeps old files from mixing with the new list. As a result, two
        // serializers on the same section, type and name would erase each other's data.
        removeFilesFromDirectory(directory);
        FileAccessLayer<T> serializer=new FileAccessLayer<T>();
        serializer.SerializeData(directory, obiekts);
    }

    public void writeImageToFile(Context context, Bitmap image,String fileName){
        File directory=getFile();
        FileAccessLayer<T> serializer=new FileAccessLayer<T>();
        serializer.SerializeImageData(directory, image,fileName);
    }

    public Bitmap readImageFromFile(Context context,String imgPath) {
        FileAccessLayer<T> serializer=new FileAccessLayer<T>();
        return serializer.LoadBitmap(getFile(), imgPath);
    }

    public void writeIntToFile(Context context, int obiekts){
        FileAccessLayer<T> serializer=new FileAccessLayer<T>();
        serializer.SerializeIntData(getFile(), obiekts);
    }
    public Collection<T> readFromFile(Context context) {
        // Null when the directory is missing; the services treat that as nothing saved.
        Collection<T> read=null;
        FileAccessLayer<T> serializer=new FileAccessLayer<T>();
        File dir=getFile();
        if(dir.exists()) {
            read = serializer.DeserializeData(getFile());
        }else{
            Log_OC.i("FILES",dir + " doesn't exists");
        }
        return read;

    }
    public int readIntFromFile(Context context) {
        // Zero when the directory is missing, so that case can't be told apart from a stored zero.
        int read=0;
        FileAccessLayer<Integer> serializer=new FileAccessLayer<Integer>();
        File dir=getFile();
        if(dir.exists()) {
            read = serializer.DeserializeIntData(getFile());
        }else{
            Log_OC.i("FILES",dir + " doesn't exists");
        }
        return read;

    }

    /**
     * listFiles returns null when dir is not a directory or can't be read, and that case is
     * skipped. Only direct children are deleted, and a non-empty subdirectory stays because
     * File.delete fails on it.
     */
    public void removeFilesFromDirectory(File dir){
        if(dir.listFiles()!=null) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }
}
