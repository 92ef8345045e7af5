/*
 * Represents a catalog category node with a name, id, parent id, image URL, selection flag and
 * child categories. getAllCategories walks such a tree, writing each node's parent id and
 * flattening the nodes into one list, while setImagePath builds a full URL from the image service
 * address for the current activity.
 */
package pl.dorvovio.matrix.model.catalog;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class Categorie extends Model implements Serializable, Cloneable {
	private List<Categorie>		childCategories	= null;
	private String				name			= null;
	private String				imagePath		= null;
	private String				idCategorie		= null;
	private String				parentId		= null;
	private boolean				selected		= false;
	/**
	 * Transient, so the thumbnail is left out of serialization and reads back as null after
	 * deserialization.
	 */
	transient Bitmap			bitmapThumb;

	public Categorie() {
		this.childCategories = new ArrayList<Categorie>();
	}

	/**
	 * Unlike the no-argument constructor, this leaves childCategories null, so
	 * getChildrenCategorie returns null and getAllCategories skips this node's children.
	 */
	public Categorie(String name, String idCategorie) {
		this.name = name;
		this.idCategorie = idCategorie;
	}

	/**
	 * @return the parentId
	 */
	public String getParentId() {
		return this.parentId;
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public Bitmap getBitmapThumb() {
		return this.bitmapThumb;
	}

	@Override
	public void setBitmapThumb(Bitmap bitmapThumb) {
		this.bitmapThumb = bitmapThumb;
	}

	public void addChildCategorie(List<Categorie> child) {
		this.childCategories.addAll(child);
	}

	public List<Categorie> getChildrenCategorie() {
		return this.childCategories;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;

	}

	@Override
	public String getImagePath() {
		return this.imagePath;
	}

	@Override
	public void setImagePath(String imagePath) {
		String imgServiceUrl = ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity());
		// The stored value is the service URL plus the argument, so the argument should be a
		// relative path; passing getImagePath's result back in would add the prefix twice.
		this.imagePath = imgServiceUrl + imagePath;

	}

	public String getIdCategorie() {
		return this.idCategorie;
	}

	public void setIdCategorie(String idCategorie) {
		this.idCategorie = idCategorie;
	}

	/**
	 * Mutates and returns finalList: it sets parentId on each original entry, then appends that
	 * entry's flattened descendants. size is read before the loop, so appended nodes are not
	 * visited again here; they already got their parentId in the recursive call. Example: [A with
	 * children B, C] and parent null gives [A, B, C], with B and C pointing to A's id.
	 */
	public static List<Categorie> getAllCategories(List<Categorie> finalList, String parent) {

		int size = finalList.size();

		for (int i = 0; i < size; i++) {

			finalList.get(i).setParentId(parent);

			if (finalList.get(i).getChildrenCategorie() != null) {
				// Recursing on a copy keeps the appended results from growing the child's own
				// list.
				List<Categorie> child = getAllCategories(new ArrayList<Categorie>(finalList.get(i).getChildrenCategorie()), finalList.get(i)
						.getIdCategorie());
				finalList.addAll(child);
			}
		}

		return finalList;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public Categorie clone() throws CloneNotSupportedException {
		return (Categorie)super.clone();
	}


}
