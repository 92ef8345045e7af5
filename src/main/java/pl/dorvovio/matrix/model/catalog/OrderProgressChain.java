/*
 * Holds one step of an order's progress display: a title, two text lines, a created-date string, a
 * skin id, an active flag, an id and an optional list of child steps. setImagePath turns a server
 * image path into a full URL by removing a fixed path segment and prefixing the image service
 * address, and toString gives a short title-and-active summary.
 */
package pl.dorvovio.matrix.model.catalog;

import java.io.Serializable;
import java.util.List;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class OrderProgressChain extends Model implements Serializable{

	private String		createdDate;
	private boolean		activeStep;
	private String		imageSkinId;
	private String		line1;
	private String		line2;
	private String		title;
	/**
	 * Defaults to 0 here, while Costs and Order start their ids at -1.
	 */
	private int id;
	
	/**
	 * Null until setChild is called; no empty list is created for it.
	 */
	List<OrderProgressChain> child = null;

	@Override
	public String getImagePath() {
		// imagePath is not declared in this class; the field is inherited through Model.
		return this.imagePath;
	}

	@Override
	public void setImagePath(String imagePath) {
		String imgServiceUrl = ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity());
		// Removes every occurrence of the segment, not only a leading one, and needs a non-null
		// argument because replace is called on it. Example: "/SPS/Images/step.png" becomes
		// "step.png" before the service URL is added in front.
		imagePath = imagePath.replace("/SPS/Images/", "");
		this.imagePath = imgServiceUrl + imagePath;

	}

	public String getCreatedDate() {
		return this.createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public boolean isActiveStep() {
		return this.activeStep;
	}

	public void setActiveStep(boolean activeStep) {
		this.activeStep = activeStep;
	}


	public String getImageSkinId() {
		return this.imageSkinId;
	}

	public void setImageSkinId(String imageSkinId) {
		this.imageSkinId = imageSkinId;
	}

	public String getLine1() {
		return this.line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine2() {
		return this.line2;
	}


	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<OrderProgressChain> getChild() {
		return this.child;
	}

	public void setChild(List<OrderProgressChain> child) {
		this.child = child;
	}

	@Override
	public String toString() {
		// Example: title "Approved" with activeStep true gives "Approved, active:true"; a null
		// title prints as "null".
		return this.title + ", active:" + this.activeStep;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
}
