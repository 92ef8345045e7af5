/*
 * Copies cost and display fields between the plain Costs model and CostsRealm, creating one new
 * object per call in each direction.
 */
package pl.dorvovio.matrix.model.catalog.mapper;

import pl.dorvovio.matrix.model.catalog.Costs;
import pl.dorvovio.matrix.model.catalog.realmModel.CostsRealm;

public class CostsMapper {

    /**
     * c must not be null. The recurring costs for each period and the totals are copied as given
     * and never recomputed, so a total that disagrees with its parts is stored unchanged.
     */
    public static CostsRealm getRealmCosts(Costs c){
        CostsRealm cr = new CostsRealm();
        cr.setAnnualRecurringCosts(c.getAnnualRecurringCosts());
        cr.setHeight(c.getHeight());
        cr.setId(c.getId());
        cr.setImagePath(c.getImagePath());
        cr.setMonthlyRecurringCosts(c.getMonthlyRecurringCosts());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setQuarterlyRecurringCosts(c.getQuarterlyRecurringCosts());
        cr.setSemiAnnualRecurringCosts(c.getSemiAnnualRecurringCosts());
        cr.setTotalInstallationCosts(c.getTotalInstallationCosts());
        cr.setTotalPurchase(c.getTotalPurchase());
        cr.setTotalRecurringYearCosts(c.getTotalRecurringYearCosts());
        cr.setWidth(c.getWidth());
        return cr;
    }

    public static Costs getCosts(CostsRealm c){
        Costs cr = new Costs();
        // A null source still produces a new Costs with default field values instead of null, so
        // callers never need to null-check the result.
        if (c != null) {
            cr.setAnnualRecurringCosts(c.getAnnualRecurringCosts());
            cr.setHeight(c.getHeight());
            cr.setId(c.getId());
            cr.setImagePath(c.getImagePath());
            cr.setMonthlyRecurringCosts(c.getMonthlyRecurringCosts());
            cr.setObjectId(c.getObjectId());
            cr.setPhotoExist(c.isPhotoExist());
            cr.setQuarterlyRecurringCosts(c.getQuarterlyRecurringCosts());
            cr.setSemiAnnualRecurringCosts(c.getSemiAnnualRecurringCosts());
            cr.setTotalInstallationCosts(c.getTotalInstallationCosts());
            cr.setTotalPurchase(c.getTotalPurchase());
            cr.setTotalRecurringYearCosts(c.getTotalRecurringYearCosts());
            cr.setWidth(c.getWidth());
        }
        return cr;
    }

}
