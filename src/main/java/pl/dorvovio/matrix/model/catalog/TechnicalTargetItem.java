/*
 * Holds a technical target entry with an ID, an expression object ID, a display name and a
 * technical target ID.
 */
package pl.dorvovio.matrix.model.catalog;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.model.supportArea.Constants;

public class TechnicalTargetItem extends Model {

	String ID;
	String ExpresionObjectId;
	String displatName;
	String technicalTargetId;

	/**
	 * Starts technicalTargetId at Constants.EMPTY_ID instead of null, so getTechnicalTargetId
	 * returns that marker until setTechnicalTargetId replaces it.
	 */
	public TechnicalTargetItem() {
		technicalTargetId = Constants.EMPTY_ID;
	}

	public String getTechnicalTargetId() {
		return technicalTargetId;
	}

	public void setTechnicalTargetId(String technicalTargetId) {
		this.technicalTargetId = technicalTargetId;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getExpresionObjectId() {
		return ExpresionObjectId;
	}

	public void setExpresionObjectId(String expresionObjectId) {
		ExpresionObjectId = expresionObjectId;
	}

	public String getDisplatName() {
		return displatName;
	}

	public void setDisplatName(String displatName) {
		this.displatName = displatName;
	}

}
