/*
 * Converts products between the plain Product model and ProductRealm, in both directions. Besides
 * copying scalar fields one by one, it nests conversions. The installation service goes through
 * the same single-product method, required and child services go through the list methods, and the
 * progress chain is handed to OrderProgressChainMapper. The Realm-to-model single-product method
 * is private, so callers can reach that direction only through getProductList.
 */
package pl.dorvovio.matrix.model.catalog.mapper;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;

public class ProductRealmMapper {

    /**
     * Builds a new ProductRealm from p, which must not be null. The graph formed by installation,
     * required and child services must be finite and free of cycles, because each nested product
     * is converted by a fresh recursive call that remembers nothing already seen. A product listed
     * twice therefore becomes two separate ProductRealm objects.
     */
    public static ProductRealm getRealmProduct(Product p){
        ProductRealm pr = new ProductRealm();
        pr.setAcceptanceStatus(p.getAcceptanceStatus());
        pr.setActiveStepName(p.getActiveStepName());
        pr.setAddedAsRequired(p.getAddedAsRequired());
        pr.setAllowedForDecision(p.isAllowedForDecision());
        pr.setAmount(p.getAmount());
        pr.setApprovalStatus(p.getApprovalStatus());
        pr.setBookingID(p.getBookingID());
        pr.setCatalogId(p.getCatalogId());
        pr.setCategoryId(p.getCategoryId());
        pr.setChecked(p.isChecked());
        pr.setChildLvl(p.getChildLvl());
        pr.setCombinedServiceType(p.getCombinedServiceType());
        pr.setCreateDate(p.getCreateDate());
        pr.setCurrencyCode(p.getCurrencyCode());
        pr.setCurrencySymbol(p.getCurrencySymbol());
        pr.setCustomFormTypeId(p.getCustomFormTypeId());
        pr.setCustomFormTypeName(p.getCustomFormTypeName());
        pr.setCycleDisplayString(p.getCycleDisplayString());
        pr.setDescription(p.getDescription());
        pr.setDiscriptionHTML(p.getDiscriptionHTML());
        pr.setEnable(p.isEnable());
        pr.setFormIsAllowed(p.getFormIsAllowed());
        pr.setFormObjectId(p.getFormObjectId());
        pr.setFragmentID(p.getFragmentID());
        pr.setGroupName(p.getGroupName());
        pr.setHasDetail(p.isHasDetail());
        pr.setHeight(p.getHeight());
        pr.setId(p.getId());
        pr.setImagePath(p.getImagePath());
        // The installation service is optional. When it is null the setter is skipped and the
        // realm object keeps its default. Otherwise it is converted with the full recursion,
        // including its own services.
        if(p.getInstallationService() != null)
        pr.setInstallationService(getRealmProduct(p.getInstallationService()));
        pr.setInstallationString(p.getInstallationString());
        pr.setInstallPrice(p.getInstallPrice());
        pr.setIsAlternativeSet(p.getIsAlternativeSet());
        pr.setIsGroup(p.getIsGroup());
        pr.setIsMandatory(p.getIsMandatory());
        pr.setIsPreselected(p.getIsPreselected());
        pr.setName(p.getName());
        pr.setObjectId(p.getObjectId());
        pr.setOrderID(p.getOrderID());
        pr.setOrderObjectId(p.getOrderObjectId());
        pr.setOrderState(p.getOrderState());
        pr.setOrderType(p.getOrderType());
        pr.setParentBookindId(p.getParentBookindId());
        pr.setParentID(p.getParentID());
        pr.setPaymentString(p.getPaymentString());
        pr.setPhotoExist(p.isPhotoExist());
        pr.setPrice(p.getPrice());
        pr.setProvisioning(p.getProvisioning());
        pr.setRate(p.getRate());
        pr.setRatingCount(p.getRatingCount());
        pr.setRepairAllowed(p.getRepairAllowed());
        pr.setRequestor(p.getRequestor());
        pr.setRequiredServicesCount(p.getRequiredServicesCount());
        pr.setReturnAllowed(p.getReturnAllowed());
        pr.setServiceNumber(p.getServiceNumber());
        pr.setTargetId(p.getTargetId());
        pr.setTargetType(p.getTargetType());
        pr.setWidth(p.getWidth());
        // The three collections are set even when the source list is null, because the list
        // helpers pass null through. A product with no required-services list stores null, while
        // an empty list stores an empty RealmList.
        pr.setProgressChain(OrderProgressChainMapper.getRealmOrderProgressChainList(p.getProgressChain()));
        pr.setRequiredServices(getRealmProductList(p.getRequiredServices()));
        pr.setChildServices(getRealmProductList(p.getChildServices()));
        return pr;
    }

    /**
     * Reverses getRealmProduct over the same set of fields. It is called only from getProductList
     * and from its own recursion on the installation service. p must not be null.
     */
    private static Product getProduct(ProductRealm p){
        Product pr = new Product();
        pr.setAcceptanceStatus(p.getAcceptanceStatus());
        pr.setActiveStepName(p.getActiveStepName());
        pr.setAddedAsRequired(p.getAddedAsRequired());
        pr.setAllowedForDecision(p.isAllowedForDecision());
        pr.setAmount(p.getAmount());
        pr.setApprovalStatus(p.getApprovalStatus());
        pr.setBookingID(p.getBookingID());
        pr.setCatalogId(p.getCatalogId());
        pr.setCategoryId(p.getCategoryId());
        pr.setChecked(p.isChecked());
        pr.setChildLvl(p.getChildLvl());
        pr.setCombinedServiceType(p.getCombinedServiceType());
        pr.setCreateDate(p.getCreateDate());
        pr.setCurrencyCode(p.getCurrencyCode());
        pr.setCurrencySymbol(p.getCurrencySymbol());
        pr.setCustomFormTypeId(p.getCustomFormTypeId());
        pr.setCustomFormTypeName(p.getCustomFormTypeName());
        pr.setCycleDisplayString(p.getCycleDisplayString());
        pr.setDescription(p.getDescription());
        pr.setDiscriptionHTML(p.getDiscriptionHTML());
        pr.setEnable(p.isEnable());
        pr.setFormIsAllowed(p.getFormIsAllowed());
        pr.setFormObjectId(p.getFormObjectId());
        pr.setFragmentID(p.getFragmentID());
        pr.setGroupName(p.getGroupName());
        pr.setHasDetail(p.isHasDetail());
        pr.setHeight(p.getHeight());
        pr.setId(p.getId());
        pr.setImagePath(p.getImagePath());
        // As in the storage direction, a null installation service leaves the Product's default
        // value in place.
        if(p.getInstallationService() != null)
            pr.setInstallationService(getProduct(p.getInstallationService()));

        pr.setInstallationString(p.getInstallationString());
        pr.setInstallPrice(p.getInstallPrice());
        pr.setIsAlternativeSet(p.getIsAlternativeSet());
        pr.setIsGroup(p.getIsGroup());
        pr.setIsMandatory(p.getIsMandatory());
        pr.setIsPreselected(p.getIsPreselected());
        pr.setName(p.getName());
        pr.setObjectId(p.getObjectId());
        pr.setOrderID(p.getOrderID());
        pr.setOrderObjectId(p.getOrderObjectId());
        pr.setOrderState(p.getOrderState());
        pr.setOrderType(p.getOrderType());
        pr.setParentBookindId(p.getParentBookindId());
        pr.setParentID(p.getParentID());
        pr.setPaymentString(p.getPaymentString());
        pr.setPhotoExist(p.isPhotoExist());
        pr.setPrice(p.getPrice());
        pr.setProvisioning(p.getProvisioning());
        pr.setRate(p.getRate());
        pr.setRatingCount(p.getRatingCount());
        pr.setRepairAllowed(p.getRepairAllowed());
        pr.setRequestor(p.getRequestor());
        pr.setRequiredServicesCount(p.getRequiredServicesCount());
        pr.setReturnAllowed(p.getReturnAllowed());
        pr.setServiceNumber(p.getServiceNumber());
        pr.setTargetId(p.getTargetId());
        pr.setTargetType(p.getTargetType());
        pr.setWidth(p.getWidth());
        // The progress chain and both service lists are rebuilt as new ArrayLists, so adding to or
        // removing from them later does not change the stored Realm lists.
        pr.setProgressChain((OrderProgressChainMapper.getOrderProgressChainList(p.getProgressChain())));
        pr.setRequiredServices(getProductList(p.getRequiredServices()));
        pr.setChildServices(getProductList(p.getChildServices()));
        return pr;
    }


    /**
     * Null gives null and an empty list gives an empty RealmList. Element order is kept: for
     * example, [base, addon] yields two ProductRealm objects in that order, each with its own
     * nested services converted.
     */
    public static RealmList<ProductRealm> getRealmProductList(List<Product> cList) {
        RealmList<ProductRealm> list = null;
        if(cList != null) {
            list = new RealmList<>();
            for (int i =0; i < cList.size(); i ++){
                list.add(getRealmProduct(cList.get(i)));
            }
        }
        return list;
    }

    /**
     * Public entry point for the Realm-to-model direction. It follows the same null, empty and
     * order rules as getRealmProductList and returns an ArrayList.
     */
    public static List<Product> getProductList(RealmList<ProductRealm> cList) {
        List<Product> list = null;
        if(cList != null) {
            list = new ArrayList<>();
            for (int i =0; i < cList.size(); i ++){
                list.add(getProduct(cList.get(i)));
            }
        }
        return list;
    }

}
