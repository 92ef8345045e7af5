/*
 * Holds the cost figures for a catalog item as strings, covering total purchase, total
 * installation, and recurring costs per month, quarter, half-year and year, plus a yearly
 * recurring total and an int id. The accessors store and return values as given, with no parsing
 * or arithmetic, so no figure here is computed from another.
 */
package pl.dorvovio.matrix.model.catalog;

import java.io.Serializable;

import pl.dorvovio.matrix.model.Model;

public class Costs extends Model implements Serializable {

	/**
	 * Amounts are kept as String, so any number parsing, rounding or currency formatting happens
	 * outside this class.
	 */
	private String	annualRecurringCosts;
	private String	monthlyRecurringCosts;
	private String	quarterlyRecurringCosts;
	private String	semiAnnualRecurringCosts;
	private String	totalInstallationCosts;
	private String	totalPurchase;
	private String	totalRecurringYearCosts;
	/**
	 * Starts at -1 until setId assigns a value; as a primitive int it can never be null.
	 */
	private int     id = -1;

	public String getAnnualRecurringCosts() {
		return this.annualRecurringCosts;
	}

	public void setAnnualRecurringCosts(String annualRecurringCosts) {
		this.annualRecurringCosts = annualRecurringCosts;
	}

	public String getMonthlyRecurringCosts() {
		return this.monthlyRecurringCosts;
	}

	public void setMonthlyRecurringCosts(String monthlyRecurringCosts) {
		this.monthlyRecurringCosts = monthlyRecurringCosts;
	}

	public String getTotalRecurringYearCosts() {
		return this.totalRecurringYearCosts;
	}

	public void setTotalRecurringYearCosts(String totalRecurringYearCosts) {
		this.totalRecurringYearCosts = totalRecurringYearCosts;
	}

	public String getQuarterlyRecurringCosts() {
		return this.quarterlyRecurringCosts;
	}

	public void setQuarterlyRecurringCosts(String quarterlyRecurringCosts) {
		this.quarterlyRecurringCosts = quarterlyRecurringCosts;
	}

	public String getSemiAnnualRecurringCosts() {
		return this.semiAnnualRecurringCosts;
	}

	public void setSemiAnnualRecurringCosts(String semiAnnualRecurringCosts) {
		this.semiAnnualRecurringCosts = semiAnnualRecurringCosts;
	}

	public String getTotalInstallationCosts() {
		return this.totalInstallationCosts;
	}

	public void setTotalInstallationCosts(String totalInstallationCosts) {
		this.totalInstallationCosts = totalInstallationCosts;
	}

	public String getTotalPurchase() {
		return this.totalPurchase;
	}

	public void setTotalPurchase(String totalPurchase) {
		this.totalPurchase = totalPurchase;
	}

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
