/*
 * Writes and reads Java-serialized ints, collections and PNG bitmaps in files inside a given
 * directory. Collections are split into numbered chunk files "0", "1", … of at most 100 items
 * each. DeserializeData reads them back in that numeric order and concatenates them. The int
 * helpers also use the file named "0", so an int and a collection stored in the same directory
 * share that file. Failures are printed rather than thrown, and readers then return 0, an empty
 * list or null.
 */
package pl.dorvovio.matrix.io.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileAccessLayer<T extends Serializable> {
	/**
	 * The chunk size is a double so that the division in SerializeData is done in floating point
	 * and Math.ceil can round a partial chunk up.
	 */
	private double ITEMS_IN_PART = (double)100;
	public void SerializeIntData(File directory, int data) {
		FileOutputStream fos;
		ObjectOutputStream os;

		try {
			String directoryPath = directory.getAbsolutePath();
			File file = new File(directoryPath, "0");
			file.createNewFile();

			fos = new FileOutputStream(file);
			os = new ObjectOutputStream(fos);
			// The int is boxed to an Integer here, which DeserializeIntData later unboxes with its
			// (int) cast.
			os.writeUnshared(data);
			os.close();
			fos.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int DeserializeIntData(File directory) {
		FileInputStream fis;
		ObjectInputStream ois;
		// Stays 0 when file "0" is missing or unreadable, or holds something other than an
		// Integer.
		int data = 0;
		String directoryPath = directory.getAbsolutePath();
		File file = new File(directoryPath, "0");
		if (file.exists()) {

			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				try {
					Object dataFromFile = ois.readUnshared();
					data = (int) dataFromFile;
					ois.close();
					fis.close();
				} catch (ClassCastException ee) {
					ee.printStackTrace();

					ois.close();
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public void SerializeData(File directory, Collection<T> data) {
		FileOutputStream fos;
		ObjectOutputStream os;
		List<T> list = new ArrayList<T>(data);
		int listSize = list.size();
		String directoryPath = directory.getAbsolutePath();
		// Example: 250 items give ceil(2.5) = 3 chunks, covering 0–100, 100–200 and 200–250. An
		// empty collection gives 0 chunks and writes no file.
		int count = (int)Math.ceil(data.size()/ITEMS_IN_PART);
		for(int i = 0 ; i< count; i++){
			try {			
				int startPos = (int) (i*ITEMS_IN_PART);
				int max = (int) ((i+1)*ITEMS_IN_PART);
				// Only the last chunk stops at the list size; earlier ones stop at the next
				// multiple of 100.
				int stopPos = (i != (count-1))?max:listSize;

				File file = new File(directoryPath,i+"");
				file.createNewFile();
				
				fos = new FileOutputStream(file);
				os = new ObjectOutputStream(fos);
				// Each chunk is copied into its own ArrayList, so the file holds a standalone list
				// rather than a view of the whole list.
				os.writeUnshared(new ArrayList(list.subList(startPos, stopPos)));
				os.close();
				fos.close();
			}

			catch (Exception e) {
				e.printStackTrace();
				// A failed chunk ends the loop, so no later chunks are written.
				break;
			}
		}
	
	}

	public Collection<T> DeserializeData(File directory) {
		// This immutable empty list is returned when no file "0" exists. Otherwise it is replaced
		// by the first chunk read, which then receives the following chunks through addAll.
		Collection<T> data = Collections.emptyList();
		FileInputStream fis;
		ObjectInputStream ois;
		try {
			// Chunks are read in their numeric order, starting at "0" and stopping at the first
			// missing number.
			for(int i = 0; new File(directory, i+"").exists(); i++){
			File f = new File(directory, i+"");
			if (f.exists()) {
				fis = new FileInputStream(f);
				ois = new ObjectInputStream(fis);				
				if(data.isEmpty()) {
					data = (Collection<T>) ois.readUnshared();					
				}else{
					data.addAll((Collection<T>) ois.readUnshared());
				}
				ois.close();
				fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public void SerializeImageData(File directory, Bitmap image, String fileName) {
		FileOutputStream fos;

		try {
			String directoryPath = directory.getAbsolutePath();
			File file = new File(directoryPath, fileName);
			file.createNewFile();
			
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap LoadBitmap(File file, String fileName) {
		// The path is built by joining the directory path and the name with "/".
		File f = new File(file.getPath()+"/"+fileName);
		try {

			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				BitmapFactory.Options option = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel and has no alpha channel, so transparency in a
				// saved PNG does not survive loading.
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				option.inDither = true;
				option.inSampleSize = 1;
				Bitmap bitmap =  BitmapFactory.decodeFile(f.getAbsolutePath(), option);
				fis.close();
				return bitmap;

			} else {
				// A missing file is only logged, and the method returns null.
				Log_OC.i("FILES", file + " doesn't exist");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
